/*
 * Version-guarded entry points for device-admin actions. Below API 8 (Froyo) the admin calls
 * return false or do nothing. From API 8 on they delegate to DeviceAdmin, so its
 * DevicePolicyManager code only runs where that API exists. isScreenOn stands apart and reads the
 * power state by reflection.
 */
package jp.co.evneren.tool.mgctaskkiller.admin;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class AdminUtils
{
	public AdminUtils() {}
	
	
	public static boolean isSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	
	public static boolean isAdminActive(Context ctx)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			return false;
		else
			return DeviceAdmin.isAdminActive(ctx);
	}
	
	
	public static void removeAdmin(Context ctx)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			DeviceAdmin.removeActiveAdmin(ctx);
	}
	
	
	public static void lockScreen(Context ctx)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			DeviceAdmin.lockNow(ctx);
	}
	
	
	public static void requestAdmin(Context ctx)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			DeviceAdmin.requestAdmin(ctx);
	}
	
	
	public static boolean isScreenOn(Context ctx)
	{
		// Any failure in the service lookup, reflection or invocation leaves this default, so an
		// unknown state reads as screen off.
		boolean flag = false;
		
		try {
			PowerManager pman = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
			Method method = pman.getClass().getMethod("isScreenOn");
			
			flag = (Boolean) method.invoke(pman);
		} catch (Exception exception) {}
		
		return flag;
	}
}
