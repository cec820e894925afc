/*
 * Receives a broadcast and only writes the intent's string form to the error log.
 */
package com.obmerel.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmerel.user.util.ILog;

public class AppRegister extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ILog.e("AppRegister", intent.toString());
	}
}
