/*
 * Runs the ad area of the main screen. refresh() asks the SDK view for an ad, and AdLoadListener,
 * which holds this controller, reacts to the result. The house-ad rotation puts one text row in
 * the container and queues message 1 on the handler every rotatePeriod milliseconds. pause() and
 * destroy() remove that message, and destroy() also releases the ad view.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Shows an ad from the ad SDK in the main screen and, when none loads, rotates the house ads
 * (links in app_urls).
 */
class AdController {
	private static final int rotatePeriod = 30000;
	final Activity activity;
	String[] appUrls;
	/**
	 * Starts at 0, but rotateAd moves the index on before showing, so the first house ad shown is
	 * appUrls[1] when there are two or more entries.
	 */
	int appIndex = 0;
	boolean admobShown = false;
	boolean admobLoaded = false;
	AdView admobView;
	AdHandler handler;
	LinearLayout adContainer;

	AdController(Activity activity) {
		this.activity = activity;
		appUrls = activity.getResources().getStringArray(R.array.app_urls);
		adContainer = (LinearLayout) activity.findViewById(R.id.ad_container);
		handler = new AdHandler(this);
		admobView = new AdView(activity);
		admobView.setAdListener(new AdLoadListener(this));
	}

	/**
	 * Shows the next house ad, then schedules the one after it.
	 */
	void rotateAd() {
		// Wraps to 0 after the last entry. With three urls the index runs 1, 2, 0, 1. An empty
		// app_urls array would make this modulo throw ArithmeticException.
		appIndex = (appIndex + 1) % appUrls.length;
		TextView ad = new TextView(activity);
		ad.setText(appUrls[appIndex]);
		ad.setPadding(8, 8, 8, 8);
		ad.setOnClickListener(new AdRefreshClickListener(this));
		// Clearing first keeps exactly one child in the container, whether that child was the ad
		// view or an earlier house ad.
		adContainer.removeAllViews();
		adContainer.addView(ad);
		// pause() and destroy() remove message 1, and that is how the rotation is stopped.
		handler.sendEmptyMessageDelayed(1, rotatePeriod);
	}

	void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Without an app that handles the link, the click does nothing.
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Asks the ad view for an ad; its listener shows it or falls back to the house ads.
	 */
	void refresh() {
		admobShown = true;
		admobLoaded = false;
		admobView.setVisibility(View.VISIBLE);
		admobView.loadAd();
	}

	void pause() {
		handler.removeMessages(1);
	}

	void onIdle() {
		admobView.pause();
	}

	void destroy() {
		handler.removeMessages(1);
		admobView.destroy();
	}
}
