/*
 * Broadcast receiver that looks up the mobile and Wi-Fi network states each time a broadcast
 * arrives.
 */
package com.obmerel.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmerel.user.util.ILog;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	
	private ConnectivityManager connectivityManager;
	
	public ConnectionChangeReceiver(Context context)
	{
		// 获得连接管理服务
		ILog.d("ConnectionChangeReceiver", "ConnectionChangeReceiver");
		// The ConnectivityManager is fetched once from the constructor's context and reused for
		// every broadcast.
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ILog.d("ConnectionChangeReceiver", "onReceive");
		// 获取GPRS3G网络的连接状态
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 获取WIFI网络的连接状态
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi state is checked only when mobile network info is missing or not connected.
		if(mobNetInfo == null || !mobNetInfo.isConnected())
		{
			wifiNetInfo.isConnected();
		}
	}
}
