/*
 * Timer task that, only while waitingForTick is set, bumps tickCount modulo 256 (255 wraps to 0)
 * and clears the flag.
 */
package jp.co.evneren.tool.mgctaskkiller;

import java.util.TimerTask;

class TickTask extends TimerTask
{
	final MgcTaskKillerConfig config;
	
	TickTask(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void run()
	{
		if (config.waitingForTick) {
			config.tickCount = (config.tickCount + 1) & 0xFF;
			config.waitingForTick = false;
		}
	}
}
