/*
 * Dialog click handler that, whatever button was pressed, starts the device-admin request, passing
 * the shared config as the Android context.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.content.DialogInterface;

import jp.co.evneren.tool.mgctaskkiller.admin.AdminUtils;

class AdminRequestListener implements DialogInterface.OnClickListener
{
	final MgcTaskKillerConfig config;
	
	AdminRequestListener(MgcTaskKillerConfig config) {
		this.config = config;
	}
	
	
	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		AdminUtils.requestAdmin(config);
	}
}
