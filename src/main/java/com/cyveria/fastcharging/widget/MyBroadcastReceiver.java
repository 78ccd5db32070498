/*
 * App-widget provider that also receives the app's own action strings. COM_UPDATE_WIDGET refreshes
 * every placed widget with the current battery level. Each notification action starts its screen
 * in a new task. Any other action goes to AppWidgetProvider, which dispatches the standard widget
 * broadcasts, such as updates to onUpdate.
 */
package com.cyveria.fastcharging.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.RemoteViews;

import com.cyveria.fastcharging.ActivityQC;
import com.cyveria.fastcharging.BatterySaverActivity;
import com.cyveria.fastcharging.CleanRAMActivity;
import com.cyveria.fastcharging.FastChargeActivity;
import com.cyveria.fastcharging.R;

/**
 * The home-screen widget's provider, showing the battery level, and the target of the
 * notification actions, each of which opens its screen.
 */
public class MyBroadcastReceiver extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Switching on a String throws on null, so every intent delivered here must carry an
		// action.
		switch (intent.getAction()) {
		case "COM_UPDATE_WIDGET":
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, MyBroadcastReceiver.class)));
			break;
		case "CLEAN_RAM":
		case "MEMORY_HIGHT":
			open(context, CleanRAMActivity.class);
			break;
		case "FAST_CHARGE":
			open(context, FastChargeActivity.class);
			break;
		case "SAVE_BATTERY":
			open(context, BatterySaverActivity.class);
			break;
		case "BATTERY_FULL":
			open(context, ActivityQC.class);
			break;
		default:
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		// Registering a null receiver only returns the current sticky battery broadcast without
		// subscribing, so the level is read once per update.
		Intent battery = context.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery);
		views.setTextViewText(R.id.tv_widget_level, battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) + "%");
		manager.updateAppWidget(appWidgetIds, views);
	}

	private void open(Context context, Class<? extends Activity> screen) {
		// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
		context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
