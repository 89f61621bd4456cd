/*
 * Device-admin receiver that tells the user when admin rights are enabled or disabled, using a
 * short toast centred vertically with the app name as a header, and gives no warning text when
 * disabling is requested.
 */
package jp.co.evneren.tool.mgctaskkiller.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import jp.co.evneren.tool.mgctaskkiller.R;

public class AdminReceiver extends DeviceAdminReceiver
{
	public AdminReceiver() {}
	
	
	void showToast(Context ctx, int msgResId)
	{
		// Bracketed app-name header followed by a newline, so the message resource appears on the
		// line below it.
		String s = "[ " + ctx.getResources().getString(R.string.app_name) + " ]\n";
		
		Toast toast = Toast.makeText(ctx, s + ctx.getResources().getString(msgResId), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	
	@Override
	public CharSequence onDisableRequested(Context ctx, Intent intent)
	{
		// Returning null means the system shows no warning before the user confirms disabling.
		return null;
	}
	
	
	@Override
	public void onDisabled(Context ctx, Intent intent)
	{
		showToast(ctx, R.string.lock_disable);
	}
	
	
	@Override
	public void onEnabled(Context ctx, Intent intent)
	{
		showToast(ctx, R.string.lock_enable);
	}
}
