/*
 * Launcher screen that starts MyService and, while the screen lives, copies each battery
 * broadcast's level, temperature and plug type into public static fields that MyService reads. The
 * receiver is registered in onCreate and unregistered in onDestroy, so after the screen is
 * destroyed the fields keep the last values seen.
 */
package com.cyveria.fastcharging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

import com.cyveria.fastcharging.myservice.MyService;

/**
 * The launcher screen. It starts MyService and keeps the battery values that
 * MyService.updateNotification reads current while it runs.
 */
public class ActivityQC extends Activity {
	public static int batteryLevel;
	/** In tenths of a degree Celsius. */
	public static int temperature;
	public static int pluggedType;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any missing extra falls back to 0. ACTION_BATTERY_CHANGED is sticky, so this runs
			// once with the current values as soon as the receiver is registered.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, MyService.class));
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
