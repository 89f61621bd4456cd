/*
 * Whatever view is clicked, this detaches config.helpLayout from its parent, so helpLayout must
 * still be attached and its parent must be a ViewGroup.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the view from its parent when clicked.
 */
class RemoveViewListener implements View.OnClickListener
{
	final MgcTaskKillerConfig config;
	
	RemoveViewListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void onClick(View view)
	{
		ViewGroup viewgroup = (ViewGroup)config.helpLayout.getParent();
		viewgroup.removeView(config.helpLayout);
	}
}
