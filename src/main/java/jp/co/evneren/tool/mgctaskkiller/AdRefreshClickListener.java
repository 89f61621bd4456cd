package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

/**
 * Listener for clicks on the ad area.
 */
class AdRefreshClickListener implements View.OnClickListener {
    /** Reference to the ad controller */
    final AdController owner;

    /**
     * Constructor.
     * 
     * @param owner The AdController instance to control
     */
    AdRefreshClickListener(AdController owner) {
        this.owner = owner;
    }

    /**
     * Handle clicks on the ad area.
     * Opens the URL at the current index.
     * 
     * @param view The clicked view
     */
    @Override
    public void onClick(View view) {
        // appIndex must be a valid index into appUrls when the click arrives.
        owner.openUrl(owner.appUrls[owner.appIndex]);
    }
}
