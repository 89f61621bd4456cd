/*
 * Drives the main screen and the settings screen through their controls with three running apps.
 * Music is set as excluded before the screen opens, so only mail and camera are listed. The tests
 * cover the list and memory display, the menu, the settings summaries, the border icon list, the
 * refresh timer, the frame colour, pinning, the kill button, the gesture pager, the option
 * toggles, the device-admin flow and the exclude dialog.
 */
package jp.co.evneren.tool.mgctaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.evneren.tool.mgctaskkiller.admin.AdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String MAIL = "com.example.mail", CAMERA = "com.example.camera", MUSIC = "com.example.music";
	private MgcTaskKillerConfig config;
	private ListView list;

	@Before
	public void open() {
		Device.play(MAIL, CAMERA, MUSIC);
		// Flag 2 excludes music, so the first load leaves it out.
		AppSettings.setIntSetting(Device.app(), MUSIC, 2);
		config = Device.open();
		list = (ListView) config.findViewById(R.id.main_list);
	}

	@After
	public void close() {
		config.monitorActive = false;
	}

	private String text(int id) {
		return ((TextView) config.findViewById(id)).getText().toString();
	}

	private static int background(View v) {
		// Returns the drawable resource a view's background was made from, for comparing with
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensWithRunningAppsAndFreeMemory() {
		// Three apps run but music is excluded, which leaves two rows in process order.
		assertEquals(2, list.getCount());
		assertEquals("mail", ((TextView) list.getChildAt(0).findViewById(R.id.task_text)).getText());
		assertEquals("camera", ((TextView) list.getChildAt(1).findViewById(R.id.task_text)).getText());
		// The text comes from Device.AVAIL_MEM.
		assertEquals("117.7M", text(R.id.mem_text));
	}

	@Test
	public void menuOpensSettingsExcludeListHelpStoreAndExits() {
		shadowOf(config).clickMenuItem(R.id.menu_settings);
		assertEquals(AppSettings.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());

		shadowOf(config).clickMenuItem(R.id.menu_exclude);
		// The dialog is held in a static field, so the test can reach and dismiss it.
		assertTrue(ExcludeListDialog.dialog.isShowing());
		ExcludeListDialog.dialog.dismiss();

		shadowOf(config).clickMenuItem(R.id.menu_help);
		View help = config.findViewById(R.id.help_layout);
		assertTrue(help.isAttachedToWindow());
		config.findViewById(R.id.btn_help_close).performClick();
		// Closing removes the help layout from the view tree rather than only hiding it.
		assertNull(config.findViewById(R.id.help_layout));

		shadowOf(config).clickMenuItem(R.id.menu_more);
		Intent market = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());

		shadowOf(config).clickMenuItem(R.id.menu_exit);
		assertTrue(config.isFinishing());
	}

	@Test
	public void settingsScreenShowsAndUpdatesSummaries() {
		AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
		ListPreference border = (ListPreference) settings.findPreference("wdgt_border");
		ListPreference frame = (ListPreference) settings.findPreference("frm_col");
		// Each summary shows the stored choice in brackets. Here the defaults are Orange for the
		// border and Green for the frame.
		assertEquals("( Orange )", border.getSummary());
		assertEquals("( Green )", frame.getSummary());

		// The listener returns true so the value is saved, and it sets the summary from the new
		// value: frame 3 is Red and border 0 is Random.
		assertTrue(frame.getOnPreferenceChangeListener().onPreferenceChange(frame, "3"));
		assertEquals("( Red )", frame.getSummary());
		assertTrue(border.getOnPreferenceChangeListener().onPreferenceChange(border, "0"));
		assertEquals("( Random )", border.getSummary());
	}

	private static ListView openIconList(AppSettings settings) {
		ListView prefs = settings.getListView();
		Device.idle();
		// Clicking preference row 0 opens the wdgt_border dialog. Idling lets the dialog show
		// before its list is read.
		prefs.performItemClick(prefs.getChildAt(0), 0, 0);
		Device.idle();
		return ((AlertDialog) ((ListPreference) settings.findPreference("wdgt_border")).getDialog()).getListView();
	}

	@Test
	public void widgetBorderIsChosenFromAnIconList() {
		AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
		ListView icons = openIconList(settings);
		View first = icons.getAdapter().getView(0, null, icons);
		// Row 0's image uses wdgt_border0, and row 2, the default choice, starts checked.
		assertEquals(R.drawable.wdgt_border0, background(first.findViewById(R.id.image)));
		assertTrue(((CheckedTextView) icons.getAdapter().getView(2, null, icons).findViewById(R.id.check)).isChecked());

		icons.performItemClick(icons.getChildAt(3), 3, 3);
		Device.idle();
		// Choosing row 3 stores border 3, and the summary becomes Blue.
		assertEquals(3, AppSettings.getWidgetBorder(settings));
		assertEquals("( Blue )", settings.findPreference("wdgt_border").getSummary());
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void iconListOpensAtTheChoiceAndStaysWhereItIsScrolled() {
		// On a screen 300dp high, a stored 4 sits too far down the list to be visible without
		// scrolling.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("wdgt_border", "4").commit();
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		ListView icons = openIconList(Robolectric.buildActivity(AppSettings.class).setup().get());
		assertEquals(4, icons.getLastVisiblePosition());
		assertTrue(icons.getFirstVisiblePosition() > 0);
		// Twenty steps of 20 pixels up reach the top. requestLayout then checks that a new layout
		// does not scroll back to the choice.
		for (int i = 0; i < 20; i++) icons.scrollListBy(-20);
		icons.requestLayout();
		Device.idle();
		assertEquals(0, icons.getFirstVisiblePosition());
	}

	@Test
	public void pausingStopsTheRefreshTimer() throws InterruptedException {
		// The screen opened in setup is stopped first, so only the paused screen could clear the
		// flag.
		config.monitorActive = false;
		config = Robolectric.buildActivity(MgcTaskKillerConfig.class).setup().pause().get();
		Thread.sleep(50);
		// Once the flag is set by hand, it stays true 200 ms later only if no tick arrives, which
		// shows the paused screen's timer is not running.
		config.waitingForTick = true;
		Thread.sleep(200);
		assertTrue(config.waitingForTick);
	}

	@Test
	public void frameColourThemesTheScreen() {
		// Frame colour 2 gives block_corners3 and col_3_blue, so the drawables are numbered from 1
		// while the setting counts from 0.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("frm_col", "2").commit();
		config.monitorActive = false;
		// The screen is reopened so it reads the new setting as it starts.
		config = Device.open();
		assertEquals(R.drawable.block_corners3, background(config.findViewById(R.id.mem_layout)));
		assertEquals(config.getResources().getColor(R.color.col_3_blue),
				((TextView) config.findViewById(R.id.mem_label)).getCurrentTextColor());
	}

	@Test
	public void tapOnRowPinsAndUnpinsTheApp() {
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		// A tap sets flag 1 both in memory and in the stored settings, and it swaps the row's pin
		// icon.
		assertEquals(1, (int) MgcTaskKillerService.packageFlags.get(MAIL));
		assertEquals(1, AppSettings.getIntSetting(config, MAIL, 0));
		assertEquals(R.drawable.thumbtacks_icon, background(row.findViewById(R.id.t_pin)));

		list.performItemClick(row, 0, 0);
		// The default of -1 proves a 0 was stored, not that the key is missing.
		assertEquals(0, AppSettings.getIntSetting(config, MAIL, -1));
		assertEquals(R.drawable.thumbtacks_icon_blank, background(row.findViewById(R.id.t_pin)));
	}

	@Test
	public void killButtonKillsEveryAppThatIsNotPinned() {
		// This pins camera, which is row 1.
		list.performItemClick(list.getChildAt(1), 1, 0);
		config.findViewById(R.id.btn_kill).performClick();
		// Only mail is killed, so camera is the one row left.
		assertEquals(MAIL, shadowOf(Device.activityManager()).getBackgroundPackage());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(CAMERA, MgcTaskKillerService.packageNames.get(0));
		assertEquals("117.7M", text(R.id.mem_text));
	}

	/**
	 * The x distance between the down and the up decides how many pages the pager moves.
	 */
	private void swipe(float from, float to) {
		View pager = config.findViewById(R.id.act_scrl);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pagerStoresTheGesturePage() {
		int page = config.pageWidth;
		// The pager starts on page 3, Tilt down, and moves to 4 with the swipe below.
		assertEquals("Tilt down", text(R.id.act_label));
		// pageDelta 3: a swipe of a third of a page left moves one page on.
		swipe(200, 200 - page / 3f);
		assertEquals(4, AppSettings.getUpperCount(config));
		assertEquals("Tilt left", text(R.id.act_label));
		// The top-right button is hidden on page 4 and shown on page 6.
		assertEquals(View.GONE, config.findViewById(R.id.top_right_btn).getVisibility());

		// the host draws no frames, so the pager's smooth scroll stands where it began
		swipe(200, 200 - (6 * page - config.actScroll.getScrollX()) / 3f);
		assertEquals(6, AppSettings.getUpperCount(config));
		assertEquals("Face down", text(R.id.act_label));
		assertEquals(View.VISIBLE, config.findViewById(R.id.top_right_btn).getVisibility());
		assertEquals(View.GONE, config.findViewById(R.id.top_right_off).getVisibility());

		// past the first page it stops at page 0
		swipe(0, 10 * page);
		// A swipe of ten pages to the right stops at page 0, which turns gesture kills off.
		assertEquals(0, AppSettings.getUpperCount(config));
	}

	@Test
	public void optionTogglesFlipTheirSettings() {
		// Each toggle flips one setting and switches its box drawable between the en and dis
		// versions.
		int[] ids = {R.id.auto_on, R.id.auto_off, R.id.auto_batt};
		for (int id : ids) {
			View v = config.findViewById(id);
			v.performClick();
			assertEquals(R.drawable.selector_optbox_en, background(v));
		}
		assertTrue(AppSettings.isAutoOn(config) && AppSettings.isAutoOff(config) && AppSettings.isAutoBatt(config));
		for (int id : ids) {
			View v = config.findViewById(id);
			v.performClick();
			assertEquals(R.drawable.selector_optbox_dis, background(v));
		}
		assertFalse(AppSettings.isAutoOn(config) || AppSettings.isAutoOff(config) || AppSettings.isAutoBatt(config));
	}

	@Test
	public void screenOffOptionAsksForAndDropsTheAdminRight() {
		View scrOff = config.findViewById(R.id.scr_off);
		// Enabling first shows a dialog, and its positive button asks the system for the
		// device-admin right.
		scrOff.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent request = shadowOf(config).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

		ComponentName admin = new ComponentName(config, AdminReceiver.class);
		DevicePolicyManager dpm = config.getSystemService(DevicePolicyManager.class);
		// With the right active, a second click gives it up and shows the option as off.
		shadowOf(dpm).setActiveAdmin(admin);
		scrOff.performClick();
		assertFalse(dpm.isAdminActive(admin));
		assertEquals(R.drawable.selector_optbox_dis, background(scrOff));
	}

	@Test
	public void excludeListPutsRemovedAppsBackInTheList() {
		ExcludeListDialog.show(config);
		Device.idle();
		ListView excluded = ExcludeListDialog.listView;
		// Only music is excluded, so the dialog lists one app. The remove button stays unclickable
		// until an entry is checked.
		assertEquals(1, excluded.getCount());
		View remove = ExcludeListDialog.dialog.findViewById(R.id.excl_remove);
		assertFalse(remove.isClickable());

		excluded.performItemClick(excluded.getChildAt(0), 0, 0);
		assertTrue(remove.isClickable());
		// Removing sets the flag to 0 and reloads the main list, which grows back to three rows.
		remove.performClick();
		assertFalse(ExcludeListDialog.dialog.isShowing());
		assertEquals(0, AppSettings.getIntSetting(config, MUSIC, -1));
		assertTrue(MgcTaskKillerService.packageNames.contains(MUSIC));
		assertEquals(3, ((ListView) config.findViewById(R.id.main_list)).getAdapter().getCount());
	}

	@Test
	public void excludeListDropsTheSettingOfAnAppNoLongerInstalled() {
		// Flag 3 includes the exclude bit 2, so this uninstalled package is listed next to music.
		AppSettings.setIntSetting(config, "com.example.gone", 3);
		config.reloadTasks();
		ExcludeListDialog.show(config);
		Device.idle();
		// all_check selects every entry, so one remove clears both: the uninstalled package's key
		// is deleted outright, while music is set to 0.
		ExcludeListDialog.dialog.findViewById(R.id.all_check).performClick();
		ExcludeListDialog.dialog.findViewById(R.id.excl_remove).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(config).contains("com.example.gone"));
		assertEquals(0, AppSettings.getIntSetting(config, MUSIC, -1));
	}
}
