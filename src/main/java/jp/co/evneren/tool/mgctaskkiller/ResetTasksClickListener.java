package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

/**
 * Listener for the Reset Tasks button.
 */
class ResetTasksClickListener implements View.OnClickListener {
    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config The MgcTaskKillerConfig instance
     */
    ResetTasksClickListener(MgcTaskKillerConfig config) {
        this.config = config;
    }

    /**
     * Handle clicks on the Reset Tasks button.
     * 
     * This method:
     * - Asks the service to kill the unlisted applications
     * - Updates the UI
     * - Refreshes the memory display
     * 
     * @param v The clicked view
     */
    @Override
    public void onClick(View v) {
        // Kill any unlisted applications
        MgcTaskKillerService.killUnlisted(config);
        
        // Update UI
        config.listAdapter.notifyDataSetChanged();
        // Runs after the kill call and the list refresh, so the memory figure is read only once
        // the kill has been requested.
        config.updateMemory();
    }
}
