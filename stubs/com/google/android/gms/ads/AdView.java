/*
 * Stand-in for the ad SDK's ad view (the ad service is not rebuilt here): an empty view. There is
 * no ad network, so every request for an ad fails through its listener's onAdFailedToLoad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/** Error code for a request that no ad answered. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		// The failure callback runs at once, inside loadAd; the real SDK reports load results only
		// after loadAd returns.
		if (listener != null)
			listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	// Releases the view: no further callbacks.
	public void destroy() {
		listener = null;
	}

	// Stops loading: there is no request in flight to stop.
	public void pause() {
	}
}
