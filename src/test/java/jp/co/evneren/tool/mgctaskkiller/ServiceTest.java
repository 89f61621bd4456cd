/*
 * Robolectric tests that drive the task-killer service from each of its triggers (home-screen
 * widget, admin receiver, system broadcasts, sensor events) and check the running-app list it
 * keeps and the packages it kills. Before each test, Device.play sets up three fake packages and
 * AppSettings gives the camera package flag 1; the tests expect that flag to keep it in
 * packageNames after a kill. killed() reads the last package the shadow ActivityManager was asked
 * to kill. Tests that need the service store its controller in the service field, so the @After
 * method can destroy it and the next test starts without a running service.
 */
package jp.co.evneren.tool.mgctaskkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import jp.co.evneren.tool.mgctaskkiller.admin.AdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * After a kill the tests expect only CAMERA (flag 1) to stay listed, with MAIL reported as the
	 * killed package.
	 */
	static final String MAIL = "com.example.mail", CAMERA = "com.example.camera", MUSIC = "com.example.music";
	private ServiceController<MgcTaskKillerService> service;

	@Before
	public void play() {
		Device.play(MAIL, CAMERA, MUSIC);
		AppSettings.setIntSetting(Device.app(), CAMERA, 1);
	}

	@After
	public void stop() {
		// Stays null in tests that never start the service, such as the list tests, so destroy
		// runs only on a controller that was built.
		if (service != null)
			service.destroy();
	}

	private void startService() {
		// initServices issues the start intent, with extra_init set to 1 as the init test checks,
		// before the controller is run; this is the same order the app uses when it starts the
		// service itself.
		MgcTaskKillerConfig.initServices(Device.app());
		service = Device.runStartedService();
	}

	private String killed() {
		// Returns null while no kill has happened, which is what the assertNull checks rely on.
		return shadowOf(Device.activityManager()).getBackgroundPackage();
	}

	@Test
	public void placedWidgetShowsFreeMemoryAndItsTapKillsUnpinnedApps() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
		// The widget is placed before the service starts, so the first render already has a view
		// to fill in.
		int id = widgets.createWidget(MgcTaskKiller.class, R.layout.widget);
		service = Device.runStartedService();
		View widget = widgets.getViewFor(id);
		assertEquals("117.7M", ((TextView) widget.findViewById(R.id.widget_text)).getText());
		// With no border setting stored, the test expects the second border drawable.
		assertEquals(R.drawable.wdgt_border2, shadowOf(widget.getBackground()).getCreatedFromResId());

		// Robolectric records the widget's click intent as a started service without delivering
		// it, so the test passes that intent to the running controller itself, with startId 2
		// because the first start used 1.
		widget.performClick();
		service.withIntent(shadowOf(Device.app()).getNextStartedService()).startCommand(0, 2);
		assertEquals(Arrays.asList(CAMERA), MgcTaskKillerService.packageNames);
		assertEquals(MAIL, killed());
		// The same free-memory text is expected after the kill as before it.
		assertEquals("117.7M", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText());
	}

	@Test
	public void removingTheLastWidgetDropsTheAdminRightAndStopsTheService() {
		ComponentName admin = new ComponentName(Device.app(), AdminReceiver.class);
		DevicePolicyManager dpm = Device.app().getSystemService(DevicePolicyManager.class);
		shadowOf(dpm).setActiveAdmin(admin);
		new AdminReceiver().onEnabled(Device.app(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		// Enabling the admin receiver must also show this toast.
		assertEquals("[ Task Killer ]\nScreen off enabled", ShadowToast.getTextOfLatestToast());

		// onDisabled on the widget provider runs when the last widget goes away; the test expects
		// it both to drop the admin right and to stop the service.
		new MgcTaskKiller().onDisabled(Device.app());
		assertFalse(dpm.isAdminActive(admin));
		assertEquals(MgcTaskKillerService.class.getName(),
				shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void initServicesStartsTheServiceOnlyWhenNoneRuns() {
		MgcTaskKillerConfig.initServices(Device.app());
		Intent start = shadowOf(Device.app()).getNextStartedService();
		assertEquals(1, start.getIntExtra("extra_init", 0));
		service = Device.runStartedService();

		// With the service now running, a second call must not start it again, so no start intent
		// is queued.
		MgcTaskKillerConfig.initServices(Device.app());
		assertNull(shadowOf(Device.app()).getNextStartedService());
	}

	@Test
	public void randomWidgetBorderDiffersFromTheLastOne() {
		// Border value "0" is expected to switch on the random border, which each initServices
		// call redraws.
		AppSettings.setStringSetting(Device.app(), "wdgt_border", "0");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));
		int id = widgets.createWidget(MgcTaskKiller.class, R.layout.widget);
		service = Device.runStartedService();
		// Entry 0 only fills the index, so res[border] maps the stored values 1 to 4 straight to
		// their drawables.
		int[] res = {0, R.drawable.wdgt_border1, R.drawable.wdgt_border2, R.drawable.wdgt_border3, R.drawable.wdgt_border4};
		int last = AppSettings.getIntSetting(Device.app(), "wdgt_rnd_border", -1);
		// Thirty rounds make a repeat likely if the random pick did not exclude the previous
		// value; for example a 2 must be followed by 1, 3 or 4.
		for (int i = 0; i < 30; i++) {
			MgcTaskKillerConfig.initServices(Device.app());
			int border = AppSettings.getIntSetting(Device.app(), "wdgt_rnd_border", -1);
			assertTrue(border >= 1 && border <= 4);
			assertNotEquals(last, border);
			assertEquals(res[border], shadowOf(widgets.getViewFor(id).getBackground()).getCreatedFromResId());
			last = border;
		}
	}

	/** Starts the service; the broadcast kills the unpinned apps only once the option is on. */
	private void broadcastKillsOnlyWith(String action, String option) {
		startService();
		Device.app().sendBroadcast(new Intent(action));
		// Runs the main looper, so the service's receiver handles the broadcast before the
		// assertion.
		Device.idle();
		assertNull(killed());

		AppSettings.setBooleanSetting(Device.app(), option, true);
		Device.app().sendBroadcast(new Intent(action));
		Device.idle();
		assertEquals(Arrays.asList(CAMERA), MgcTaskKillerService.packageNames);
	}

	@Test
	public void screenOffKillsOnlyWithItsOption() {
		broadcastKillsOnlyWith(Intent.ACTION_SCREEN_OFF, "opt_auto_off");
		// Screen off must also set the stored off flag.
		assertTrue(AppSettings.isOffFlag(Device.app()));
	}

	@Test
	public void screenOnKillsOnlyWithItsOption() {
		// The flag is set first so that the test can see screen-on clear it.
		AppSettings.setOffFlag(Device.app(), true);
		broadcastKillsOnlyWith(Intent.ACTION_SCREEN_ON, "opt_auto_on");
		assertFalse(AppSettings.isOffFlag(Device.app()));
	}

	@Test
	public void lowBatteryKillsOnlyWithItsOption() {
		broadcastKillsOnlyWith(Intent.ACTION_BATTERY_LOW, "opt_auto_batt");
	}

	/** Gives the device both sensors, starts the service and shakes the device. */
	private void shake() {
		SensorManager sm = (SensorManager) Device.app().getSystemService(SensorManager.class);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(accel);
		shadowOf(sm).addSensor(magnet);
		startService();
		// One magnetic reading, then an accelerometer reading at rest (9.8 on z) followed by 40 on
		// every axis; the test treats that jump as the shake, and timestamps 0 to 2 keep the
		// events in order.
		float[][] readings = {{0f, 20f, -40f}, {0f, 0f, 9.8f}, {40f, 40f, 40f}};
		Sensor[] sensors = {magnet, accel, accel};
		for (int i = 0; i < readings.length; i++)
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors[i]).setValues(readings[i]).setTimestamp(i).build());
	}

	@Test
	public void shakeKillsAndLocksWhenItIsTheChosenGesture() {
		// Value 1 for opt_upper_nb makes shaking the chosen gesture.
		AppSettings.setIntSetting(Device.app(), "opt_upper_nb", 1);
		DevicePolicyManager dpm = Device.app().getSystemService(DevicePolicyManager.class);
		// The admin is made active so that the service may lock the screen, which the keyguard
		// check then confirms.
		shadowOf(dpm).setActiveAdmin(new ComponentName(Device.app(), AdminReceiver.class));
		shake();
		assertEquals(Arrays.asList(CAMERA), MgcTaskKillerService.packageNames);
		assertTrue(Device.app().getSystemService(KeyguardManager.class).isKeyguardLocked());
	}

	@Test
	public void shakeDoesNothingOnAnotherPage() {
		AppSettings.setIntSetting(Device.app(), "opt_upper_nb", 0);
		shake();
		assertNull(killed());
		// All three packages stay listed, so the shake changed nothing.
		assertEquals(3, MgcTaskKillerService.packageNames.size());
	}

	@Test
	public void listSkipsThisAppExcludedUnknownAndRepeatedPackages() {
		// Flag 2 marks MUSIC as excluded from the list.
		AppSettings.setIntSetting(Device.app(), MUSIC, 2);
		String self = Device.app().getPackageName();
		// The processes cover each skip case: this app itself, a second package name in the mail
		// process that is not installed, the excluded MUSIC, and a ":remote" process that repeats
		// MAIL; only MAIL and CAMERA should be listed.
		shadowOf(Device.activityManager()).setProcesses(Arrays.asList(
				new RunningAppProcessInfo(self, 1, new String[] {self}),
				new RunningAppProcessInfo(MAIL, 2, new String[] {MAIL, "com.example.gone"}),
				new RunningAppProcessInfo(MUSIC, 3, new String[] {MUSIC}),
				new RunningAppProcessInfo(MAIL + ":remote", 4, new String[] {MAIL}),
				new RunningAppProcessInfo(CAMERA, 5, new String[] {CAMERA})));
		MgcTaskKillerService.refreshRunningApps(Device.app(), true);
		assertEquals(Arrays.asList(MAIL, CAMERA), MgcTaskKillerService.packageNames);
		// appInfos runs in the same order as packageNames, so index 1 is CAMERA.
		assertEquals(CAMERA, MgcTaskKillerService.appInfos.get(1).packageName);
	}

	@Test
	public void reloadReadsTheStoredFlagsAnew() {
		MgcTaskKillerService.refreshRunningApps(Device.app(), true);
		AppSettings.setIntSetting(Device.app(), MAIL, 2);
		// With false, the flags already loaded are kept, so MAIL's new flag 2 has no effect yet.
		MgcTaskKillerService.refreshRunningApps(Device.app(), false);
		assertTrue(MgcTaskKillerService.packageNames.contains(MAIL));
		// With true, the flags are read again, so MAIL drops out of the three packages and CAMERA
		// and MUSIC remain.
		MgcTaskKillerService.refreshRunningApps(Device.app(), true);
		assertEquals(Arrays.asList(CAMERA, MUSIC), MgcTaskKillerService.packageNames);
		assertEquals(1, (int) MgcTaskKillerService.packageFlags.get(CAMERA));
	}
}
