/*
 * Dialog button handler that ignores the click, leaving any response to the dialog itself; it
 * keeps the config but never reads it.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.content.DialogInterface;

/**
 * NOOP dialog listener
 */
class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final MgcTaskKillerConfig config;
	
	
	NoOpDialogListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
