/*
 * Long-pressing a list item starts the config's item animation for that view and position, and
 * reports the long press as consumed.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MgcTaskKillerConfig config;
	
	ItemLongClickListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int i, long l)
	{
		config.beginItemAnimation(view, i);
		return true;
	}
}
