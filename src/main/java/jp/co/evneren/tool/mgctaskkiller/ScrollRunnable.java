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
		float f = 0.0F;
		f += config.targetPage;
		// Pixel offset is page index times page width, e.g. page 2 × 480 = 960.
		int i = (int)(f * config.pageWidth);
		
		config.actScroll.scrollTo(i, 0);
	}
}
