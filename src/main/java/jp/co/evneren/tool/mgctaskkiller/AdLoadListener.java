package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for ad events that also releases the ad view on failure.
 */
class AdLoadListener extends AdListener {
    /** Reference to the ad controller */
    final AdController owner;

    /**
     * Constructor.
     * 
     * @param owner The AdController instance to control
     */
    AdLoadListener(AdController owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        // No implementation
    }

    /**
     * Called when an ad fails to load.
     * 
     * Hides the ad and schedules loading of the next ad.
     * 
     * @param errorCode Error code from the ad SDK
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Acts only while an ad is shown and before onAdLoaded() has set admobLoaded. Message 1
        // makes AdHandler call rotateAd.
        if (owner.admobShown && !owner.admobLoaded) {
            // Clean up current ad
            owner.admobView.pause();
            owner.admobView.setVisibility(View.GONE);
            owner.admobView.destroy();
            owner.admobShown = false;
            
            // Schedule next ad
            owner.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onAdLeftApplication() {
        // No implementation
    }

    @Override
    public void onAdOpened() {
        // No implementation
    }

    /**
     * Puts the ad view into the ad container.
     */
    @Override
    public void onAdLoaded() {
        if (owner.admobShown && !owner.admobLoaded) {
            owner.adContainer.removeAllViews();
            owner.adContainer.addView(owner.admobView);
            // Setting admobLoaded makes later calls to both onAdFailedToLoad and onAdLoaded do
            // nothing.
            owner.admobLoaded = true;
        }
    }
}
