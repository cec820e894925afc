package com.obmerel.user.balance.bike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙广播接收类: UseBikeActivity.regiest() registers it for device-found, bond, scan-mode and
 * state changes. The lock itself is found and opened by BueTooth's LE scan, so these broadcasts
 * need no handling.
 */
public class BikeBluetoothBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
