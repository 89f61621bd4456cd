/*
 * Click handler that flips the stored opt_auto_off setting and repaints the clicked view's option
 * background to show the new value.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

class AutoOffToggleListener implements View.OnClickListener
{
	final MgcTaskKillerConfig config;
	
	AutoOffToggleListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void onClick(View view)
	{
		boolean flag = !AppSettings.isAutoOff(config);
		
		AppSettings.setBooleanSetting(config, "opt_auto_off", flag);
		config.setOptionBackground(view, flag);
	}
}
