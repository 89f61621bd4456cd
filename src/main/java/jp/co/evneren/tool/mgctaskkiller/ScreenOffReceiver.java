/*
 * Handles the two broadcasts the service registers it for. On screen off it sets the off flag,
 * stops the shake detector, and kills apps if auto-off is set. Any other action kills when
 * auto-battery is set. Either way it then refreshes the widget. Its kills pass lock false, so they
 * never lock the screen.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that handles the screen off and battery low events.
 */
class ScreenOffReceiver extends BroadcastReceiver {
    /** Reference to the service instance */
    final MgcTaskKillerService service;

    ScreenOffReceiver(MgcTaskKillerService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppSettings.setOffFlag(service, true);
            ShakeDetector.stop();
            if (AppSettings.isAutoOff(service)) {
                service.killAll(false);
            }
        } else if (AppSettings.isAutoBatt(service)) {
            service.killAll(false);
        }
        service.refreshAll();
    }
}
