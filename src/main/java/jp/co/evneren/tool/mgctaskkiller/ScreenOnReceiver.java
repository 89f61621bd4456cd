package jp.co.evneren.tool.mgctaskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that handles the screen on event.
 */
class ScreenOnReceiver extends BroadcastReceiver {
    /** Reference to the service instance */
    final MgcTaskKillerService service;

    /**
     * Constructor.
     * 
     * @param service The MgcTaskKillerService instance
     */
    ScreenOnReceiver(MgcTaskKillerService service) {
        super();
        this.service = service;
    }

    /**
     * Called when a broadcast is received.
     * 
     * This method:
     * - Clears the screen-off flag
     * - Starts the shake detector if the sensors are available
     * - Kills apps if the screen-on option is enabled
     * - Refreshes the service state
     * 
     * @param context The context in which the receiver is running
     * @param intent The intent being received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only handle screen on events
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Update screen state
            AppSettings.setOffFlag(service, false);
            
            // Initialize shake detection
            if (ShakeDetector.init(service)) {
                // The detector starts only when init finds both an accelerometer and a
                // magnetometer.
                ShakeDetector.start(service);
            }
            
            // Auto-kill if enabled
            if (AppSettings.isAutoOn(service)) {
                // Kills only when the screen-on option is set, and this happens after the off flag
                // is cleared.
                service.killAll(false);
            }
            
            // refreshAll runs on every screen-on broadcast, whether or not a kill happened.
            service.refreshAll();
        }
    }
}
