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
    public void a() {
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
    public void a(int errorCode) {
        // Acts only while an ad is shown and before d() has set admobFallback. Message 1 makes
        // AdHandler call rotateAd.
        if (owner.admobShown && !owner.admobFallback) {
            // Clean up current ad
            owner.admobView.b();
            owner.admobView.setVisibility(View.GONE);
            owner.admobView.a();
            owner.admobShown = false;
            
            // Schedule next ad
            owner.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void b() {
        // No implementation
    }

    @Override
    public void c() {
        // No implementation
    }

    /**
     * Puts the ad view into the ad container.
     */
    @Override
    public void d() {
        if (owner.admobShown && !owner.admobFallback) {
            owner.adContainer.removeAllViews();
            owner.adContainer.addView(owner.admobView);
            // Setting admobFallback makes later calls to both a(int) and d() do nothing.
            owner.admobFallback = true;
        }
    }
}
