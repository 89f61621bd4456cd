/*
 * A list preference that supplies drawable resource ids for its entries. The constructor seeds a
 * default value and maps the icon paths to those ids. The dialog then passes the ids, the labels
 * and the index of the current value to IconChoiceAdapter.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 *
 *      ImageListPreference.java
 *      アイコン付きリストのユーザインタフェース
 *
 */
public class ImageListPreference extends ListPreference {
	private int[] iconIds = null;

	// コンストラクタ
	public ImageListPreference(Context con, AttributeSet attrs){
		super(con, attrs);

		// Attribute 0 names a string array of icon paths; attribute 1 is written as the default
		// only when the key reads as -1.
		TypedArray a =
			con.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);

		// 設定値がない場合
		if(AppSettings.getStringSetting(con, getKey(), "-1").equals(
			"-1")){

			// 初期値をセット
			AppSettings.setStringSetting(con, getKey(), a.getString(1));
		}

		String[] iconList = con.getResources().getStringArray(
			a.getResourceId(0, -1));

		iconIds = new int[iconList.length];

		for(int i = 0; i < iconList.length; i++){
			// Keeps the text between the last slash and the first dot, so res/drawable/icon_a.png
			// gives icon_a; that dot must come after the slash or substring throws.
			iconList[i] = iconList[i].substring(
				iconList[i].lastIndexOf('/') + 1, iconList[i].indexOf('.'));

			iconIds[i] =
				con.getResources().getIdentifier(
					iconList[i], "drawable", con.getPackageName());
		}

		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder){

		// findIndexOfValue gives -1 when the stored value matches no entry.
		int index =
			findIndexOfValue(getSharedPreferences().getString(
				getKey(), "0"));
		IconChoiceAdapter adapter =
			new IconChoiceAdapter(
				getContext(), R.layout.listitem, getEntries(),
				iconIds, index);

		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}
}
