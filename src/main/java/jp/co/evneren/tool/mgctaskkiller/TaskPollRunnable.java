package jp.co.evneren.tool.mgctaskkiller;

/**
 * Background loop that keeps notifying the UI handler while monitoring is active.
 */
class TaskPollRunnable implements Runnable {
    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config The MgcTaskKillerConfig instance
     */
    TaskPollRunnable(MgcTaskKillerConfig config) {
        this.config = config;
    }

    /**
     * Main execution method for the task.
     * Implements a loop that runs until the monitor is stopped.
     */
    @Override
    public void run() {
        // Loop until monitor mode is deactivated
        while (config.monitorActive) {
            // The loop re-checks monitorActive after this call, so animStepMessage is sent only
            // while monitoring is still on after it returns.
            config.waitForTick();
            
            // If monitoring is still enabled, notify the UI handler
            if (config.monitorActive) {
                // No message is sent if monitorActive went false during the call above.
                MgcTaskKillerConfig.uiHandler.sendEmptyMessage(MgcTaskKillerConfig.animStepMessage);
            }
        }
    }
}
