/*
 * Makes ddItem visible, lays it out as a ddSize square whose top-left corner is (dragX, dragY),
 * then plays ddStartAnim on it.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.view.View;

class ShowViewRunnable implements Runnable
{
	final MgcTaskKillerConfig config;
	
	ShowViewRunnable(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void run()
	{
		config.ddItem.setVisibility(View.VISIBLE);
		config.ddItem.layout(config.dragX, config.dragY, config.dragX + config.ddSize, config.dragY + config.ddSize);
		config.ddItem.startAnimation(config.ddStartAnim);
	}
}
