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
		// Only message code animStepMessage (99) advances the animation by one step.
		if (message.what == MgcTaskKillerConfig.animStepMessage)
			config.runAnimStep();
		else
			super.dispatchMessage(message);
	}
}
