/*
 * Keeps the process-wide list of running apps, kills the apps on it, and drives the home-screen
 * widget. refreshRunningApps fills the static parallel lists from the ActivityManager, and
 * killUnlisted walks those lists and removes whatever it kills. The widget methods reach the live
 * service through the static instance that onCreate sets, and initWidget must have built the
 * RemoteViews before updateWidget reuses them. Kills start from a widget tap (extra_kill), from
 * the screen-off receiver, or from a shake or tilt that matches the stored gesture page.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.evneren.tool.mgctaskkiller.admin.AdminUtils;

/**
 * Keeps the running-app list that the main screen shows, kills apps and fills the widget.
 * The running instance is kept in a static field; the widget methods throw
 * NullPointerException when no service runs.
 */
public class MgcTaskKillerService extends Service implements ShakeListener {
	/**
	 * Fetched on the first refresh and kept for all later calls. killProcess uses it directly, so
	 * a refresh must have run before any kill.
	 */
	static ActivityManager activityManager;
	// packageNames and appInfos are parallel lists in the same order.
	static List<String> packageNames = new ArrayList<String>();
	static List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>();
	// 0x1 pinned, 0x2 excluded, 0x80 not installed
	static Map<String, Integer> packageFlags = new HashMap<String, Integer>();

	private static MgcTaskKillerService instance;
	// Widget border by index of wdgt_col_entries; 0 is "random" and has no drawable of its own.
	private static final int[] borderRes = new int[]{
		R.drawable.wdgt_border0,
		R.drawable.wdgt_border1,
		R.drawable.wdgt_border2,
		R.drawable.wdgt_border3,
		R.drawable.wdgt_border4,
	};

	private RemoteViews widgetViews;
	// The border last shown; -1 makes the next update read the settings anew.
	private int shownBorder = -1;
	private ScreenOnReceiver screenOnReceiver;
	private ScreenOffReceiver screenOffReceiver;

	/**
	 * With reload true, the per-package flags are read again from AppSettings. With reload false,
	 * the flags already held in memory decide what is skipped.
	 */
	static void refreshRunningApps(Context con, boolean reload){
		if(activityManager == null)
			activityManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		if(reload){
			packageFlags.clear();
			packageFlags.putAll(AppSettings.getOptionMap(con));
		}
		// The lists are refilled in place, since the main screen's adapter holds packageNames.
		packageNames.clear();
		appInfos.clear();
		PackageManager pm = con.getPackageManager();
		for(RunningAppProcessInfo proc : activityManager.getRunningAppProcesses()){
			for(String pn : proc.pkgList){
				// A package that appears in several processes is listed once. This app and any
				// package with the exclude bit 2 are skipped. Example: with flags {camera: 2} and
				// processes mail and camera, only mail is listed.
				if(packageNames.contains(pn) || pn.equals(con.getPackageName())
						|| (packageFlags.getOrDefault(pn, 0) & 2) != 0)
					continue;
				// getApplicationInfo runs before the add to packageNames. A package it cannot find
				// is therefore dropped from both lists, and the lists stay aligned.
				try{
					appInfos.add(pm.getApplicationInfo(pn, 0));
					packageNames.add(pn);
				}catch(PackageManager.NameNotFoundException e){
				}
			}
		}
	}

	/**
	 * index is a position in packageNames. A package with no launcher entry gives a null intent
	 * and nothing is started. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start
	 * it.
	 */
	static void launchTask(Context con, int index){
		Intent i = con.getPackageManager().getLaunchIntentForPackage(packageNames.get(index));
		if(i != null){
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			con.startActivity(i);
		}
	}

	/**
	 * Only asks the system to kill the package's background processes. The lists are left
	 * unchanged here.
	 */
	static void killProcess(Context con, int index){
		activityManager.killBackgroundProcesses(packageNames.get(index));
	}

	// Kills every listed app that is not pinned and takes it out of both lists.
	static void killUnlisted(Context con){
		// Walking from the end keeps the indexes of entries not yet visited valid while entries
		// are removed. With [mail, camera, music] and camera pinned, music and then mail are
		// killed, leaving [camera].
		for(int i = packageNames.size() - 1; i >= 0; i--){
			if((packageFlags.getOrDefault(packageNames.get(i), 0) & 1) == 0){
				killProcess(con, i);
				packageNames.remove(i);
				appInfos.remove(i);
			}
		}
	}

	/**
	 * Refreshes without reloading flags, so the pins held in memory decide what is killed. The
	 * screen is locked only when lock is set and the device-admin right is active.
	 */
	void killAll(boolean lock){
		refreshRunningApps(this, false);
		killUnlisted(this);
		if(lock && AdminUtils.isAdminActive(this))
			AdminUtils.lockScreen(this);
	}

	void refreshAll(){
		updateWidget(this);
	}

	/**
	 * The tap intent carries extra_kill 1, which onStartCommand turns into killAll(true). It
	 * writes into instance, so it works only after onCreate has set it.
	 */
	static void initWidget(Context con){
		Intent i = new Intent(con, MgcTaskKillerService.class);
		i.putExtra("extra_kill", 1);
		RemoteViews views = new RemoteViews(con.getPackageName(), R.layout.widget);
		views.setOnClickPendingIntent(R.id.widget_layout,
				PendingIntent.getService(con, 0, i, PendingIntent.FLAG_IMMUTABLE));
		instance.widgetViews = views;
	}

	static void clearWidgetState(Context con){
		instance.shownBorder = -1;
	}

	/**
	 * The border is read once and reused until clearWidgetState sets it back to -1. A stored 0 is
	 * replaced by AppSettings.randomBorder, which is given the table length of 5.
	 */
	static void updateWidget(Context con){
		MgcTaskKillerService s = instance;
		if(s.shownBorder < 0){
			s.shownBorder = AppSettings.getWidgetBorder(con);
			if(s.shownBorder == 0)
				s.shownBorder = AppSettings.randomBorder(con, borderRes.length);
		}
		s.widgetViews.setTextViewText(R.id.widget_text, MgcTaskKillerConfig.freeMemory());
		// shownBorder indexes borderRes, so it must stay within 0 to 4.
		s.widgetViews.setInt(R.id.widget_layout, "setBackgroundResource", borderRes[s.shownBorder]);
		AppWidgetManager man = AppWidgetManager.getInstance(con);
		// The same RemoteViews go to every placed widget of the MgcTaskKiller component.
		man.updateAppWidget(man.getAppWidgetIds(new ComponentName(con, MgcTaskKiller.class)), s.widgetViews);
	}

	// Called as the main screen closes.
	static void onTick(){
		if(instance != null)
			instance.refreshAll();
	}

	@Override
	public void onCreate(){
		super.onCreate();
		// Set before refreshRunningApps and initWidget, because initWidget stores its views on
		// instance.
		instance = this;
		refreshRunningApps(this, true);
		initWidget(this);
		screenOnReceiver = new ScreenOnReceiver(this);
		registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		screenOffReceiver = new ScreenOffReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		registerReceiver(screenOffReceiver, filter);
		// init must come before loadSensitivity and start. ScreenOffReceiver stops the detector
		// again when the screen goes off.
		ShakeDetector.init(this);
		ShakeDetector.loadSensitivity(this);
		ShakeDetector.start(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(intent != null && intent.getIntExtra("extra_init", 0) == 1)
			MgcTaskKillerConfig.initServices(this);
		// A tap on the widget
		if(intent != null && intent.getIntExtra("extra_kill", 0) == 1){
			killAll(true);
			refreshAll();
		}
		// With START_STICKY the system may restart the service with a null intent, which is why
		// both checks test for null.
		return START_STICKY;
	}

	@Override
	public void onDestroy(){
		// Clearing instance after unregistering stops onTick from reaching this service once it is
		// gone.
		unregisterReceiver(screenOnReceiver);
		unregisterReceiver(screenOffReceiver);
		ShakeDetector.stop();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	// The gesture whose page (act_label_table) is stored as opt_upper_nb kills; page 0 is off.
	private void onGesture(int page){
		// Example: with 3 stored, only onTiltDown kills. With 0, no gesture matches, because the
		// handlers pass 1 to 6.
		if(AppSettings.getUpperCount(this) == page){
			killAll(true);
			refreshAll();
		}
	}

	@Override
	public void onShake(){
		onGesture(1);
	}

	@Override
	public void onTiltUp(){
		onGesture(2);
	}

	@Override
	public void onTiltDown(){
		onGesture(3);
	}

	@Override
	public void onTiltLeft(){
		onGesture(4);
	}

	@Override
	public void onTiltRight(){
		onGesture(5);
	}

	@Override
	public void onFaceDown(){
		onGesture(6);
	}

	@Override
	public void onOrientationChanged(float yaw, float pitch, float roll){
	}
}
