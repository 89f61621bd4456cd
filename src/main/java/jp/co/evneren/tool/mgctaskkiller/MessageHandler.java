package jp.co.evneren.tool.mgctaskkiller;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler
{
	final MgcTaskKillerConfig config;
	
	MessageHandler(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void handleMessage(Message message)
	{
		// Only message code 99 advances the animation by one step.
		if (message.what == 99)
			config.runAnimStep();
		else
			super.dispatchMessage(message);
	}
}
