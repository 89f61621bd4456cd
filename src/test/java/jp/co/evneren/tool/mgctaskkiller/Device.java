/*
 * Sets up the Robolectric device the app tests run against. play() resets the app's static state,
 * then installs each given package, gives it a launcher activity and a running process, and sets
 * the free memory. open() starts the main screen and drains its looper. runStartedService() does
 * the system's part in starting the service. play must come before open, because the screen reads
 * the running apps when it starts.
 */
package jp.co.evneren.tool.mgctaskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Plays the device for the app: installed and running apps, free memory, the service. */
final class Device {
	static final long AVAIL_MEM = 123456789L; // shows as 117.7M

	private Device() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs and runs the given packages (each with a launcher activity), sets the free memory. */
	static void play(String... packages) {
		Application app = app();
		// The app keeps its lists in static fields, which outlive one test's application.
		MgcTaskKillerService.activityManager = null;
		MgcTaskKillerService.packageFlags.clear();
		MgcTaskKillerService.packageNames.clear();
		MgcTaskKillerService.appInfos.clear();
		// These fields are private, so they are cleared through reflection. A leftover instance
		// would let an earlier test's service answer widget calls.
		forget(MgcTaskKillerService.class, "instance");
		forget(ShakeDetector.class, "sensorManager");
		List<RunningAppProcessInfo> procs = new ArrayList<RunningAppProcessInfo>();
		for (String pn : packages) {
			ApplicationInfo ai = new ApplicationInfo();
			ai.packageName = pn;
			// The label is the last dotted part, so com.example.mail is shown as mail on the main
			// screen.
			ai.nonLocalizedLabel = pn.substring(pn.lastIndexOf('.') + 1);
			PackageInfo pi = new PackageInfo();
			pi.packageName = pn;
			pi.applicationInfo = ai;
			shadowOf(app.getPackageManager()).installPackage(pi);
			// Registers an activity for the launcher query, so getLaunchIntentForPackage returns
			// an intent for these packages.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pn);
			ResolveInfo ri = new ResolveInfo();
			ri.activityInfo = new android.content.pm.ActivityInfo();
			ri.activityInfo.packageName = pn;
			ri.activityInfo.name = pn + ".Main";
			ri.activityInfo.applicationInfo = ai;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
			// Each process gets pid 100, 101 and so on, and holds only its own package.
			procs.add(new RunningAppProcessInfo(pn, procs.size() + 100, new String[] {pn}));
		}
		ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
		shadowOf(am).setProcesses(procs);
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		mem.availMem = AVAIL_MEM;
		shadowOf(am).setMemoryInfo(mem);
	}

	private static void forget(Class<?> owner, String field) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			// A null target sets the static field.
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A renamed field fails the test at once rather than leaving stale state behind.
			throw new AssertionError(e);
		}
	}

	/** Opens the main screen as the launcher does and lets its first frames run. */
	static MgcTaskKillerConfig open() {
		MgcTaskKillerConfig config = Robolectric.buildActivity(MgcTaskKillerConfig.class).setup().get();
		idle();
		return config;
	}

	static ActivityManager activityManager() {
		return (ActivityManager) app().getSystemService(ActivityManager.class);
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Runs the service for the next intent that the app started for it, as the system would. */
	static ServiceController<MgcTaskKillerService> runStartedService() {
		Intent i = shadowOf(app()).getNextStartedService();
		// create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
		// id 1, in the order the system would.
		return Robolectric.buildService(MgcTaskKillerService.class, i).create().startCommand(0, 1);
	}
}
