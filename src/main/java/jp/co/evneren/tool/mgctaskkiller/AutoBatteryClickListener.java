package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

/**
 * Listener for the auto-battery optimization option toggle.
 * 
 * Flips the "auto battery optimization" setting and updates the option button appearance.
 */
class AutoBatteryClickListener implements View.OnClickListener {
    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config The MgcTaskKillerConfig instance
     */
    AutoBatteryClickListener(MgcTaskKillerConfig config) {
        this.config = config;
    }

    /**
     * Handle clicks on the auto-battery optimization option.
     * 
     * This method:
     * - Toggles the "opt_auto_batt" setting
     * - Updates the button's visual appearance
     * 
     * @param v The clicked view
     */
    @Override
    public void onClick(View v) {
        // Reads the stored value and saves its inverse, then styles the button from that same new
        // value, so the button always matches what was saved.
        boolean newState = !(AppSettings.isAutoBatt(config));
        AppSettings.setBooleanSetting(config, "opt_auto_batt", newState);
        config.setOptionBackground(v, newState);
    }
}
