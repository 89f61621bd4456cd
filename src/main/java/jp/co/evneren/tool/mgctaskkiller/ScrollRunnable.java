/*
 * Scrolls actScroll horizontally to the start of targetPage, for example page 2 with pageWidth 480
 * gives x 960.
 */
package jp.co.evneren.tool.mgctaskkiller;

class ScrollRunnable implements Runnable
{
	final MgcTaskKillerConfig config;
	
	
	ScrollRunnable(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void run()
	{
		config.actScroll.scrollTo(config.targetPage * config.pageWidth, 0);
	}
}
