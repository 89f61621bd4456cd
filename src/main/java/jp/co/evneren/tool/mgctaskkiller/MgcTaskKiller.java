/*
 * Home-screen widget provider that ties MgcTaskKillerService to the widget's lifetime. Each update
 * starts the service with extra_init set to 1. When the last widget is removed, it gives up device
 * admin rights if it holds them and stops the service.
 */
package jp.co.evneren.tool.mgctaskkiller;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import jp.co.evneren.tool.mgctaskkiller.admin.AdminUtils;

/**
 *
 *      MgcTaskKiller.java
 *      マジック・タスク・キラー
 *
 */
public class MgcTaskKiller extends AppWidgetProvider {
	// プロバイダを削除時
	@Override
	public void onDisabled(Context con){

		if(AdminUtils.isAdminActive(con)){

			// 管理者権限を解除
			AdminUtils.removeAdmin(con);
		}

		// サービスを停止
		con.stopService(new Intent(
			con, MgcTaskKillerService.class));
	}

	// プロバイダを追加時
	@Override
	public void onEnabled(Context con){
	}

	// プロバイダを更新時
	@Override
	public void onUpdate(Context con, AppWidgetManager man, int[] ids){

		// サービスを開始
		Intent i = new Intent(con, MgcTaskKillerService.class);

		// 初期化
		i.putExtra("extra_init", 1);
		con.startService(i);
	}
}
