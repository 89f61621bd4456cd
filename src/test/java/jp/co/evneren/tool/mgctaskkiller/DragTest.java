/*
 * Tests drag and drop on the main screen's app list with two running apps, mail first. Each test
 * holds the first row for a second so the drop targets appear, then moves and releases over a
 * target or over a point outside them. It then steps the drop animation by hand and checks the
 * outcome: dd_1 kills, dd_2 excludes, dd_0 launches, dd_3 opens the app's details, and no target
 * returns the row.
 */
package jp.co.evneren.tool.mgctaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Holding a row of the main screen and dropping it on one of the four targets. */
@RunWith(RobolectricTestRunner.class)
public class DragTest {
	static final String MAIL = "com.example.mail", CAMERA = "com.example.camera";
	private MgcTaskKillerConfig config;
	private ListView list;

	@Before
	public void open() {
		Device.play(MAIL, CAMERA);
		config = Device.open();
		list = (ListView) config.findViewById(R.id.main_list);
	}

	@After
	public void close() {
		config.monitorActive = false;
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Sent to the decor view so the event is routed by screen position, as a finger's would
		// be.
		config.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Holds row 0 until the drop targets show, then lets it go on the target (0 for none). */
	private void dragFirstRowTo(int targetId) {
		Rect row = new Rect();
		list.getChildAt(0).getGlobalVisibleRect(row);
		touch(MotionEvent.ACTION_DOWN, row.centerX(), row.centerY());
		// One second of looper time is long enough for the hold to start the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, config.findViewById(R.id.dd_layout).getVisibility());
		// The rect at 1,1 gives a drop point outside every target when targetId is 0.
		Rect target = new Rect(1, 1, 1, 1);
		if (targetId != 0)
			config.findViewById(targetId).getGlobalVisibleRect(target);
		touch(MotionEvent.ACTION_MOVE, target.centerX(), target.centerY());
		touch(MotionEvent.ACTION_UP, target.centerX(), target.centerY());
		// the ticks that the screen's monitor thread sends as message 99
		for (int i = 0; i < 40; i++)
			config.runAnimStep();
		// Forty steps are enough for the drop animation to finish and hide the targets again.
		assertEquals(View.GONE, config.findViewById(R.id.dd_layout).getVisibility());
	}

	@Test
	public void dropOnKillKillsTheAppAndRemovesItsRow() {
		dragFirstRowTo(R.id.dd_1);
		// getBackgroundPackage reports the last package given to killBackgroundProcesses.
		assertEquals(MAIL, shadowOf(Device.activityManager()).getBackgroundPackage());
		assertEquals(1, list.getAdapter().getCount());
		// Mail's row was removed, so both parallel lists now hold camera alone.
		assertEquals(CAMERA, MgcTaskKillerService.packageNames.get(0));
		assertEquals(1, MgcTaskKillerService.appInfos.size());
	}

	@Test
	public void dropOnExcludeHidesTheAppFromNowOn() {
		dragFirstRowTo(R.id.dd_2);
		assertNull(shadowOf(Device.activityManager()).getBackgroundPackage());
		// 2 is the exclude flag, stored under the package name.
		assertEquals(2, AppSettings.getIntSetting(config, MAIL, 0));
		assertEquals(1, list.getAdapter().getCount());
		// reloadTasks reads the flags again and rebuilds the list, so mail stays out even though
		// it still runs.
		config.reloadTasks();
		assertEquals(1, MgcTaskKillerService.packageNames.size());
		assertEquals(CAMERA, MgcTaskKillerService.packageNames.get(0));
	}

	@Test
	public void dropOnLaunchStartsTheApp() {
		dragFirstRowTo(R.id.dd_0);
		Intent launch = shadowOf(config).getNextStartedActivity();
		assertEquals(MAIL, launch.getPackage());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Launching leaves the list as it was, and the dragged row is visible again.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
	}

	@Test
	public void dropOnDetailsOpensTheAppsSettings() {
		dragFirstRowTo(R.id.dd_3);
		Intent details = shadowOf(config).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + MAIL, details.getDataString());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void dropBesideTheTargetsReturnsTheRow() {
		dragFirstRowTo(0);
		assertNull(shadowOf(config).getNextStartedActivity());
		// Nothing is killed and nothing is started.
		assertNull(shadowOf(Device.activityManager()).getBackgroundPackage());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
	}
}
