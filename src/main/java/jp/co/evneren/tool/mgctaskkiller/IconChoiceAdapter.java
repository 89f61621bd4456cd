package jp.co.evneren.tool.mgctaskkiller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

public class IconChoiceAdapter extends ArrayAdapter {
	
	// the index of label which is selected
	private int selectedIndex = 0;
	
	// whether the list has been moved to the selected label
	private boolean selectionApplied = false;
	
	// an array of icons corresponding to labels
	private int icons[] = null;
	
	private LayoutInflater inflater = null;


	/**
	 * Constructor
	 */
	public IconChoiceAdapter(
			Context context,// context
			int textViewResourceId, // id of resource that we use
			CharSequence[] objects, // label texts to show
			int[] icons, // icons list
			int selectedIndex		// selected index
			) {
		super(context, textViewResourceId, objects);
		this.selectedIndex = selectedIndex;
		this.icons = icons;
		
		// The context must be an Activity, or this cast throws ClassCastException. icons must have
		// an entry for every label.
		this.inflater = ((Activity) getContext()).getLayoutInflater();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View	v = convertView;
		
		if (v == null)
		{
			v = inflater.inflate(R.layout.listitem, null);
		}
		
		((ImageView)(v.findViewById(R.id.image))).setBackgroundResource(icons[position]);
		
		CheckedTextView check = (CheckedTextView)(v.findViewById(R.id.check));
		check.setText((CharSequence) getItem(position));
		// The checked state is set in both branches so recycled rows are correct. parent must be a
		// ListView, because the selection below is applied with the first row, so that scrolling
		// stays where the user leaves it.
		if (position == selectedIndex)
		{
			check.setChecked(true);
		}
		else
		{
			check.setChecked(false);
		}
		
		if (!selectionApplied)
		{
			((ListView)parent).setSelection(selectedIndex);
			selectionApplied = true;
		}
		
		return v;
	}
	
	
}
