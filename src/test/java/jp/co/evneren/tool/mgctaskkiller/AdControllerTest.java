/*
 * Checks the ad area under Robolectric, where the ad SDK returns no ad. The tests cover three
 * things: the main screen's own controller falling back to a house ad, rotateAd cycling and
 * wrapping the index, and the load listener putting a loaded ad view in the container only once
 * without starting the rotation.
 */
package jp.co.evneren.tool.mgctaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
	private MgcTaskKillerConfig config;
	private LinearLayout container;
	private String[] urls;

	@Before
	public void open() {
		Device.play("com.example.mail");
		config = Device.open();
		container = (LinearLayout) config.findViewById(R.id.ad_container);
		urls = config.getResources().getStringArray(R.array.app_urls);
	}

	@After
	public void close() {
		// Stops the screen's monitor thread so it does not keep running into the next test.
		config.monitorActive = false;
	}

	@Test
	public void houseAdShowsAfterTheFailedLoadAndOpensItsLink() {
		// the screen asked for an ad on resume; the ad service had none
		assertEquals(1, container.getChildCount());
		container.getChildAt(0).performClick();
		Intent open = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The expected link is urls[1], not urls[0], because rotateAd moves the index on before
		// showing.
		assertEquals(urls[1], open.getDataString());
	}

	@Test
	public void houseAdsRotateAndWrapUntilPaused() {
		AdController ads = new AdController(config);
		for (int i = 1; i <= urls.length; i++) {
			ads.rotateAd();
			// urls.length steps end back at index 0. With three urls the sequence is 1, 2, 0.
			assertEquals(i % urls.length, ads.appIndex);
			assertTrue(ads.handler.hasMessages(1));
		}
		assertEquals(1, container.getChildCount());
		ads.pause();
		assertFalse(ads.handler.hasMessages(1));
	}

	@Test
	public void loadedAdIsPutInTheContainerOnce() {
		AdController ads = new AdController(config);
		ads.admobShown = true;
		AdLoadListener listener = new AdLoadListener(ads);
		listener.onAdLoaded();
		listener.onAdLoaded();
		// A failure that arrives after a success must neither replace the shown ad view nor queue
		// rotation message 1.
		listener.onAdFailedToLoad(3);
		assertEquals(1, container.getChildCount());
		assertSame(ads.admobView, container.getChildAt(0));
		assertFalse(ads.handler.hasMessages(1));
	}
}
