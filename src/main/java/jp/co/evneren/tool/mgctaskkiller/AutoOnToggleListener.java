/*
 * Click handler that flips the stored opt_auto_on setting and repaints the clicked view's option
 * background to show the new value.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

class AutoOnToggleListener implements View.OnClickListener
{
	final MgcTaskKillerConfig config;
	
	AutoOnToggleListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void onClick(View view)
	{
		boolean flag = !AppSettings.isAutoOn(config);
		
		AppSettings.setBooleanSetting(config, "opt_auto_on", flag);
		config.setOptionBackground(view, flag);
	}
}
