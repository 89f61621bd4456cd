package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

import jp.co.evneren.tool.mgctaskkiller.admin.AdminUtils;

/**
 * Listener for the device admin toggle.
 * 
 * Handles activation and deactivation of device admin permissions.
 */
class AdminToggleClickListener implements View.OnClickListener {
    /** Reference to the main configuration/activity instance */
    final MgcTaskKillerConfig config;

    /**
     * Constructor.
     * 
     * @param config The MgcTaskKillerConfig instance
     */
    AdminToggleClickListener(MgcTaskKillerConfig config) {
        this.config = config;
    }

    /**
     * Handle clicks on the admin toggle.
     * 
     * This method:
     * - Removes admin privileges if currently active
     * - Shows activation dialog if admin privileges are not active
     * 
     * @param v The clicked view
     */
    @Override
    public void onClick(View v) {
        // Revoking updates the button at once. Activation only opens dialog 1 and leaves the
        // button background unchanged here.
        if (AdminUtils.isAdminActive(config)) {
            // Remove admin privileges
            AdminUtils.removeAdmin(config);
            // false styles the option as off once admin has been removed.
            config.setOptionBackground(v, false);
        } else {
            // Show activation dialog
            config.showDialog(1);
        }
    }
}
