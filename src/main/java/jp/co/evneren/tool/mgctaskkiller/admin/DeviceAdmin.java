/*
 * Thin wrapper over DevicePolicyManager for the app's AdminReceiver component, covering checking,
 * removing and requesting admin rights and locking the screen. Each method fetches the policy
 * manager or rebuilds the component into the static fields it uses, so no call depends on an
 * earlier one.
 */
package jp.co.evneren.tool.mgctaskkiller.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.evneren.tool.mgctaskkiller.R;

public class DeviceAdmin
{
	private static final Class receiverClass = AdminReceiver.class;
	private static ComponentName adminComponent;
	private static DevicePolicyManager policyManager;
	
	
	static boolean isAdminActive(Context ctx)
	{
		policyManager = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(ctx, receiverClass);
		return policyManager.isAdminActive(adminComponent);
	}
	
	
	static void removeActiveAdmin(Context ctx)
	{
		policyManager = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(ctx, receiverClass);
		policyManager.removeActiveAdmin(adminComponent);
	}
	
	
	static void lockNow(Context ctx)
	{
		policyManager = (DevicePolicyManager)ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);

		try {
			// A failure here, such as the SecurityException raised when the app is not an active
			// admin, is swallowed, so the lock silently does nothing.
			policyManager.lockNow();
		} catch (Exception exception) {
		}
	}
	
	
	static void requestAdmin(Context ctx)
	{
		adminComponent = new ComponentName(ctx, receiverClass);
		// Opens the system screen that asks the user to activate this receiver, showing the
		// device_admin_note text as the reason.
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, ctx.getResources().getString(R.string.device_admin_note));
		
		ctx.startActivity(intent);
	}
}
