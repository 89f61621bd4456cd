/*
 * Reads and writes the app's options in the default SharedPreferences and shows the settings
 * screen built from R.xml.settings. Static getters and setters let other classes reach option keys
 * such as opt_timeout or wdgt_border without opening the screen; the setters commit at once and
 * silently drop an OutOfMemoryError. On creation the screen attaches change listeners to two list
 * preferences, and each listener rewrites that preference's summary from a resource label array.
 * The screen finishes itself when paused and calls MgcTaskKillerConfig.initServices when
 * destroyed.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.Map;

/**
 *
 *      AppSettings.java
 *      アプリケーション設定
 *
 */
public class AppSettings extends PreferenceActivity {
	/**
	 * Attached to the wdgt_border list in onCreate; on each change it rebuilds the summary from
	 * the widget color labels through updateColorSummary.
	 */
	Preference.OnPreferenceChangeListener borderChangeListener = new SummaryUpdateListener(this);
	/**
	 * Attached to the frm_col list in onCreate; on each change it rebuilds the summary from the
	 * frame color labels through updateFrameColorSummary.
	 */
	Preference.OnPreferenceChangeListener colorChangeListener = new ValueUpdateListener(this);
	/**
	 * Labels indexed by the parsed preference value; both arrays stay null until onCreate loads
	 * them, so the summary methods must not run before that.
	 */
	private String[] widgetColorEntries;
	private String[] frameColorEntries;

	// インテジャー設定値を取得
	public static int getIntSetting(Context con, String name, int dfl){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		// getInt throws ClassCastException if the key holds a value of another type, such as the
		// string a list preference stores.
		return sp.getInt(name, dfl);
	}

	// ストリング設定値を取得
	public static String getStringSetting(Context con, String name, String dfl){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getString(name, dfl);
	}

	// 初期化
	public static void initDefaults(Context ctx){

		// A missing key reads as 0, so the first call stores 1 and later calls write nothing.
		if(getIntSetting(ctx, "opt_ver_nb", 0) != 1)

			// 設定更新
			setIntSetting(ctx, "opt_ver_nb", 1);

	}

	// タイムアウト値を保存
	public static void setTimeout(Context con, int nbr){
		setIntSetting(con, "opt_timeout", nbr);
	}

	// 設定値を削除
	public static void removeSetting(Context con, String name){
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
			// commit writes synchronously and its result is ignored; the setters below follow the
			// same pattern, so a failed write goes unnoticed.
			sp.edit().remove(name).commit();
		}catch(OutOfMemoryError e){
		}
	}

	// ブーリアン設定値を保存
	public static void setBooleanSetting(Context con, String name, boolean on){
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
			sp.edit().putBoolean(name, on).commit();
		}catch(OutOfMemoryError e){
		}
	}

	// インテジャー設定値を保存
	public static void setIntSetting(Context con, String name, int nbr){
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
			sp.edit().putInt(name, nbr).commit();
		}catch(OutOfMemoryError e){
		}
	}

	// ストリング設定値を保存
	public static void setStringSetting(Context con, String name, String str){
		try{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
			sp.edit().putString(name, str).commit();
		}catch(OutOfMemoryError e){
		}
	}

	// オフフラグを設定
	public static void setOffFlag(Context con, boolean on){
		setBooleanSetting(con, "opt_off_flg", on);
	}

	void updateColorSummary(Preference pref, String newValue){

		// newValue is the list preference's stored string and must be a decimal integer, or
		// parseInt throws NumberFormatException.
		int index = Integer.parseInt(newValue);

		// Values past the end fall back to the last label: with four entries, a value of 7 becomes
		// index 3.
		if(index >= widgetColorEntries.length){index = widgetColorEntries.length - 1;}

		pref.setSummary("( " + widgetColorEntries[index] +
			" )");
	}

	void updateFrameColorSummary(Preference pref, String newValue){

		int index = Integer.parseInt(newValue);

		// The parsed value is used as is, so it must already be a valid index into
		// frameColorEntries.
		pref.setSummary("( " + frameColorEntries[index] +
			" )");
	}

	// 前回と異なる枠をランダムに選んで保存
	public static int randomBorder(Context con, int sz){

		// A border not yet stored starts from 2.
		int border = getIntSetting(con, "wdgt_rnd_border", 2);

		// sz must be at least 3, and results stay in 1..sz-1 and differ from the stored border.
		// With sz 5 and a stored 2, r is 0..2 and the result is 1 + (2 + r) % 4, which gives 3, 4
		// or 1.
		border = 1 + (border + (int)(Math.random() * (sz - 1 - 1))) %
			(sz - 1);

		// Storing the pick lets the next call avoid repeating it.
		setIntSetting(con, "wdgt_rnd_border", border);

		return border;
	}

	// キーに「.」を含む設定を取得
	public static Map getOptionMap(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);

		Map pm = sp.getAll();

		Iterator i = pm.keySet().iterator();

		while(i.hasNext()){
			String s = (String) i.next();

			// Only keys containing a dot survive: x.y stays and opt_timeout is dropped; an empty
			// store gives an empty map.
			if(s.contains(".") == false){
				i.remove();
			}
		}

		return pm;
	}

	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		Resources r = getResources();
		// The preferences must be inflated before findPreference can locate wdgt_border and
		// frm_col, and the casts require both to be list preferences.
		addPreferencesFromResource(R.xml.settings);

		ListPreference widgetBorderPref = (ListPreference)findPreference("wdgt_border");
		ListPreference framColorPref = (ListPreference)findPreference("frm_col");

		//リスナを設定する
		widgetBorderPref.setOnPreferenceChangeListener(borderChangeListener);
		framColorPref.setOnPreferenceChangeListener(colorChangeListener);

		// Loaded before the two summary calls below, which index into these arrays.
		widgetColorEntries =
			r.getStringArray(R.array.wdgt_col_entries);
		frameColorEntries =
			r.getStringArray(R.array.frm_col_entries);

		// Shows the current values once at start, because the listeners only react to later
		// changes.
		updateColorSummary(widgetBorderPref, widgetBorderPref.getValue());
		updateFrameColorSummary(
			framColorPref, framColorPref.getValue());
	}

	@Override
	protected void onDestroy(){
		// Runs before super.onDestroy, while this activity is still usable as a context.
		MgcTaskKillerConfig.initServices(this);
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Leaving the screen finishes it unless it is already finishing, so it is not kept in the
		// back stack and onDestroy follows.
		if(super.isFinishing()){
		} else {
			super.finish();
		}
	}

	/**
	 * 設定変更時にサマリを更新するリスナ
	 */
	private class ValueUpdateListener implements
			Preference.OnPreferenceChangeListener {

		// 設定画面
		private AppSettings settings = null;

		/**
		 * コンストラクタ
		 *
		 * @param settings
		 *            設定画面
		 */
		ValueUpdateListener(AppSettings settings) {
			this.settings = settings;
		}

		/**
		 * @see android.preference.Preference$OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
		 *      java.lang.Object)
		 */
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			// Returning true accepts the change, so the new value is saved after the summary is
			// updated.
			settings.updateFrameColorSummary(pref, (String)newValue);
			return true;
		}

	}

	private class SummaryUpdateListener implements
	Preference.OnPreferenceChangeListener {

		// 設定画面
		private AppSettings settings = null;

		/**
		 * コンストラクタ
		 *
		 * @param settings
		 *            設定画面
		 */
		SummaryUpdateListener(AppSettings settings) {
			this.settings = settings;
		}

		/**
		 * @see android.preference.Preference$OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
		 *      java.lang.Object)
		 */
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			// Goes through updateColorSummary, which clamps the index, and returns true so the
			// value is saved.
			settings.updateColorSummary(pref, (String)newValue);
			return true;
		}

	}

	// アニメーション設定を取得
	public static boolean isAnimationEnabled(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		// Animation and vibration count as on when never set, while the auto flags below count as
		// off.
		return sp.getBoolean("opt_animation", true);
	}

	// 振動設定値を取得
	public static boolean isVibrationEnabled(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getBoolean("opt_vibration", true);
	}

	// 一覧フィルタを取得
	public static String getListFilter(Context con){
		return getStringSetting(con, "list_filter", "0");
	}

	// タイムアウト値を取得
	public static int getTimeout(Context con){
		return getIntSetting(con, "opt_timeout", 0);
	}

	// オフフラグがオンになっているか？
	public static boolean isOffFlag(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getBoolean("opt_off_flg", false);
	}

	// 自動オンがオンになっているか？
	public static boolean isAutoOn(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getBoolean("opt_auto_on", false);
	}

	// 自動オフがオンになっているか？
	public static boolean isAutoOff(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getBoolean("opt_auto_off", false);
	}

	// 自動低バッテリーオンがオンになっているか？
	public static boolean isAutoBatt(Context con){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		return sp.getBoolean("opt_auto_batt", false);
	}

	// 上限数を取得
	public static int getUpperCount(Context con){
		return getIntSetting(con, "opt_upper_nb", 3);
	}

	// シークバー値を取得
	public static int getSeekBarValue(Context con){
		return getIntSetting(con, "opt_seek_bar_val", 2);
	}

	// 小窓の枠を取得
	public static int getWidgetBorder(Context con){
		// List preferences store their values as strings, so the value is read as a string and
		// parsed; non-numeric text throws NumberFormatException.
		return Integer.parseInt(AppSettings.getStringSetting(con, "wdgt_border", "2"));
	}

	//小窓の枠色を取得
	public static int getFrameColor(Context con){
		return Integer.parseInt(AppSettings.getStringSetting(con, "frm_col", "0"));
	}
}
