/*
 * Stand-in for the ad SDK's listener (the ad service is not rebuilt here): only the callbacks
 * that the app overrides, each doing nothing until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	// Called when an ad could not be loaded.
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	// Called when an ad has been loaded.
	public void onAdLoaded() {
	}
}
