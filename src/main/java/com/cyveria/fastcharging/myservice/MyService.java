/*
 * Runs a long-lived background service that listens for battery, screen-off and
 * "NOTIFICATION_UPDATE" broadcasts through one MyServiceReceiver and carries out what that
 * receiver decides. The receiver does the deciding and calls back into this class, which builds
 * the ongoing status notification (ID 108, also used as the foreground notification) and one-off
 * action notifications, launches activities, and applies fast-charge or battery-save device
 * settings through PhoneSettingsHelper. Preferences are read and written as strings in a
 * SettingsStore created in onCreate. The static counters and instance fields hold the state the
 * receiver carries between broadcasts.
 */
package com.cyveria.fastcharging.myservice;

import java.util.List;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyveria.fastcharging.ActivityQC;
import com.cyveria.fastcharging.BatterySaverActivity;
import com.cyveria.fastcharging.CleanRAMActivity;
import com.cyveria.fastcharging.CoolDownCPUActivity;
import com.cyveria.fastcharging.FastChargeActivity;
import com.cyveria.fastcharging.R;
import com.cyveria.fastcharging.util.PhoneSettingsHelper;
import com.cyveria.fastcharging.util.SaveModeConfig;
import com.cyveria.fastcharging.util.SettingsStore;
import com.cyveria.fastcharging.widget.MyBroadcastReceiver;

public class MyService extends Service {
	/**
	 * Static counters, reached by the receiver through its static import; they count high-RAM,
	 * high-CPU and plugged-in battery broadcasts and survive a new service instance in the same
	 * process.
	 */
	static int ramCounter = 0;
	static int cpuCounter = 0;
	static int chargeCounter = 0;
	SettingsStore settings;
	/**
	 * Written by the receiver on each battery broadcast and then passed to showChargeNotification;
	 * timeLeftText keeps its old value when the plug type matches no case.
	 */
	String timeLeftText;
	int remainingMinutes;
	int batteryIconRes;
	int tempIconRes;

	/**
	 * One receiver instance serves all three filters registered in onCreate, so the single
	 * unregisterReceiver call in onDestroy removes every registration.
	 */
	private BroadcastReceiver myBatteryReceiver = new MyServiceReceiver(this);

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		// Built before any receiver is registered, because every branch of MyServiceReceiver reads
		// settings.
		settings = new SettingsStore(MyService.this.getApplicationContext());
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state arrives soon
		// after registering, without waiting for a change.
		registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// ACTION_SCREEN_OFF is delivered only to receivers registered at runtime like this one,
		// not to manifest receivers.
		registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		IntentFilter intf = new IntentFilter();
		intf.addAction("NOTIFICATION_UPDATE");
		registerReceiver(myBatteryReceiver, intf);
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(myBatteryReceiver);
		// restart the service so battery monitoring keeps running
		startService(new Intent(this, MyService.class));

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Shows a dismiss-on-tap alert under idNoti, so each alert kind (1091, 1092, 1093, 107, 106)
	 * can be replaced or cancelled on its own. The condition value 1 to 5 picks the activity
	 * opened by tapping the notification and the broadcast action attached to the ll_btn view.
	 */
	final void showActionNotification(int idNoti, int iconNoti, int imageResource, String tilte, String timeleft,
			String btnText, int condition) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(iconNoti);
		builder.setAutoCancel(true);

		RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_custom_normal);

		Intent intentStart = null;
		Intent i = null;
		switch (condition) {
		case 1:
			intentStart = new Intent(MyService.this, FastChargeActivity.class);
			i = new Intent(this, MyBroadcastReceiver.class);
			i.setAction("FAST_CHARGE");
			// Every listed case hides ll_btn, so the click handler set on it below is attached to
			// a hidden view.
			remote.setViewVisibility(R.id.ll_btn, View.GONE);
			break;
		case 2:
			intentStart = new Intent(MyService.this, BatterySaverActivity.class);
			i = new Intent(this, MyBroadcastReceiver.class);
			i.setAction("SAVE_BATTERY");
			remote.setViewVisibility(R.id.ll_btn, View.GONE);
			break;
		case 3:
			intentStart = new Intent(MyService.this, ActivityQC.class);
			i = new Intent(this, MyBroadcastReceiver.class);
			i.setAction("BATTERY_FULL");
			remote.setViewVisibility(R.id.ll_btn, View.GONE);
			break;
		case 4:
			intentStart = new Intent(MyService.this, CleanRAMActivity.class);
			i = new Intent(this, MyBroadcastReceiver.class);
			i.setAction("MEMORY_HIGHT");
			remote.setViewVisibility(R.id.ll_btn, View.GONE);
			break;
		case 5:
			intentStart = new Intent(MyService.this, CoolDownCPUActivity.class);
			i = new Intent(this, MyBroadcastReceiver.class);
			// Cases 4 and 5 send the same "MEMORY_HIGHT" action and differ only in the activity
			// the tap opens.
			i.setAction("MEMORY_HIGHT");
			remote.setViewVisibility(R.id.ll_btn, View.GONE);
			break;
		default:
			intentStart = null;
			i = null;
			break;
		}

		PendingIntent pIntentStart = PendingIntent.getActivity(MyService.this, 0, intentStart, 0);
		builder.setContent(remote);
		builder.setContentIntent(pIntentStart);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		remote.setOnClickPendingIntent(R.id.ll_btn, pendingIntent);

		remote.setImageViewResource(R.id.notifiation_icon, imageResource);
		remote.setTextViewText(R.id.tv_title, tilte);
		remote.setTextViewText(R.id.tv_time_left, timeleft);
		remote.setTextViewText(R.id.tv_button, btnText);

		manager.notify(idNoti, builder.build());
	}

	/**
	 * Builds the ongoing status notification from values the receiver has already worked out.
	 * startForeground and notify both use ID 108, so each call replaces the previous status
	 * notification instead of adding one.
	 */
	final void showChargeNotification(String timeLeft, int level, int temp, int iconNoti, int tempIcon) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon_status_bar);
		builder.setOngoing(true);

		RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_custom_layout);

		Intent intentStart = new Intent(MyService.this, ActivityQC.class);
		PendingIntent pIntentStart = PendingIntent.getActivity(MyService.this, 0, intentStart, 0);
		builder.setContent(remote);
		builder.setContentIntent(pIntentStart);

		Intent i = new Intent(this, MyBroadcastReceiver.class);
		i.setAction("CLEAN_RAM");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		// The clean icon in the status notification sends a "CLEAN_RAM" broadcast to
		// MyBroadcastReceiver.
		remote.setOnClickPendingIntent(R.id.img_clean, pendingIntent);

		remote.setImageViewResource(R.id.img_battery, iconNoti);
		remote.setImageViewResource(R.id.img_temp, tempIcon);

		remote.setTextViewText(R.id.tv_battery, level + "%");
		remote.setTextViewText(R.id.tv_time_left, timeLeft);
		// A TEMP_UNIT of 1 shows Celsius and any other number shows Fahrenheit. The temperature is
		// in tenths of a degree Celsius, so a raw 315 shows as 31.5°C, or 32 + 1.8 × 31.5 =
		// 88.7°F.
		if (Integer.parseInt(settings.getValue("TEMP_UNIT")) == 1) {
			remote.setTextViewText(R.id.tv_temp, String.format("%.1f\u00B0C", temp / 10.0));
		} else {
			remote.setTextViewText(R.id.tv_temp, String.format("%.1f\u00B0F", 32.0 + 1.8 * temp / 10.0));
		}
		this.startForeground(108, builder.build());
		manager.notify(108, builder.build());
	}

	/**
	 * Rebuilds the same ID 108 status notification as showChargeNotification. It works out the
	 * icons and time estimate itself from the static batteryLevel, pluggedType and temperature
	 * fields of ActivityQC, not from the receiver's cached fields.
	 */
	final void updateNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon_status_bar);
		builder.setOngoing(true);

		RemoteViews remote = new RemoteViews(getPackageName(), R.layout.notification_custom_layout);

		Intent intentStart = new Intent(MyService.this, ActivityQC.class);
		PendingIntent pIntentStart = PendingIntent.getActivity(MyService.this, 0, intentStart, 0);
		builder.setContent(remote);
		builder.setContentIntent(pIntentStart);

		Intent i = new Intent(this, MyBroadcastReceiver.class);
		i.setAction("CLEAN_RAM");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
		remote.setOnClickPendingIntent(R.id.img_clean, pendingIntent);

		String timeLeft = "";
		int minutes = 0;
		int iconTemp = 0;
		// Integer division: a raw 510 gives 51 and picks the hot icon, while 509 gives 50 and does
		// not.
		if (ActivityQC.temperature / 10 > 50)
			iconTemp = R.drawable.icon_notifi_temp_hight;
		else
			iconTemp = R.drawable.icon_notifi_temp_normal;

		int iconNoti;
		// Level bands: 91–100 gives the full icon, 61–90 the 60 icon, 31–60 the 40 icon, 11–30 the
		// 20 icon, and 10 or less the empty icon.
		if (ActivityQC.batteryLevel > 90)
			iconNoti = R.drawable.icon_notif_battery_100;
		else if (ActivityQC.batteryLevel > 60)
			iconNoti = R.drawable.icon_notif_battery_60;
		else if (ActivityQC.batteryLevel > 30)
			iconNoti = R.drawable.icon_notif_battery_40;
		else if (ActivityQC.batteryLevel > 10)
			iconNoti = R.drawable.icon_notif_battery_20;
		else
			iconNoti = R.drawable.icon_notif_battery_00;
		switch (ActivityQC.pluggedType) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			// At level 40 on AC: (60 × 3) / 2 = 90 minutes, shown as "1h30m". USB takes twice as
			// long (180 minutes, "3h0m"). Unplugged, 40 × 12 = 480 minutes of use remain, shown as
			// "8h0m".
			minutes = ((100 - ActivityQC.batteryLevel) * 3) / 2;
			timeLeft = getString(R.string.charging_left) + ": " + minutes / 60 + "h" + minutes % 60 + "m";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			minutes = (100 - ActivityQC.batteryLevel) * 3;
			timeLeft = getString(R.string.charging_left) + ": " + minutes / 60 + "h" + minutes % 60 + "m";
			break;
		case 0:
			minutes = ActivityQC.batteryLevel * 12;
			timeLeft = getString(R.string.time_left) + ": " + minutes / 60 + "h" + minutes % 60 + "m";
			break;
		// For any other plug type, timeLeft stays empty and the time row shows blank.
		default:
			break;
		}

		remote.setImageViewResource(R.id.img_battery, iconNoti);
		remote.setImageViewResource(R.id.img_temp, iconTemp);

		remote.setTextViewText(R.id.tv_battery, ActivityQC.batteryLevel + "%");
		remote.setTextViewText(R.id.tv_time_left, timeLeft);
		if (Integer.parseInt(settings.getValue("TEMP_UNIT")) == 1) {
			remote.setTextViewText(R.id.tv_temp, String.format("%.1f\u00B0C", ActivityQC.temperature / 10.0));
		} else {
			remote.setTextViewText(R.id.tv_temp,
					String.format("%.1f\u00B0F", 32.0 + 1.8 * ActivityQC.temperature / 10.0));
		}
		this.startForeground(108, builder.build());
		manager.notify(108, builder.build());
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because a Service has no task to start the activity in.
	 */
	public void openFastChargeActivity() {
		Intent openMain = new Intent(MyService.this, FastChargeActivity.class);
		openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(openMain);
	}

	/**
	 * Sends an implicit broadcast with the "COM_UPDATE_WIDGET" action; whichever receiver handles
	 * that action refreshes the widget.
	 */
	public void sendWidgetUpdate(Context context) {
		Intent updateWidget = new Intent();
		updateWidget.setAction("COM_UPDATE_WIDGET");
		sendBroadcast(updateWidget);
	}

	public void cancelNotification(Context context, int notifiction_id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifiction_id);
	}

	/**
	 * Returns true as soon as one task reported by getRunningTasks has a base activity whose
	 * package matches, ignoring case; returns false when none match or the list is empty.
	 */
	public boolean isAppRunning(String packageName) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (int i = 0; i < runningTasks.size(); i++) {
			if (packageName.equalsIgnoreCase(runningTasks.get(i).baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public void openBatterySaverActivity() {
		Intent openMain = new Intent(MyService.this, BatterySaverActivity.class);
		openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(openMain);
	}

	/**
	 * Drops foreground status and removes its notification, then cancels notificationId as well;
	 * the receiver passes 108, the status notification's ID.
	 */
	public void stopForegroundNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		MyService.this.stopForeground(true);
		notificationManager.cancel(notificationId);
	}

	public void showToast(String text) {
		Toast toast = Toast.makeText(MyService.this, text, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Records that fast charge is running before starting FastChargeTask, then changes device
	 * settings. Wi-Fi is turned off only when SKIP_WIFI_ON is "false". Sync and mobile data are
	 * always turned off, the screen timeout is set to 15000 ms (15 s), and haptic feedback is
	 * turned off.
	 */
	public void runFastCharge() {
		settings.setValue("FAST_CHARGE_IS_RUNNING", "true");
		new FastChargeTask(MyService.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		PhoneSettingsHelper helper = new PhoneSettingsHelper(MyService.this);

		if (settings.getValue("SKIP_WIFI_ON").equals("false"))
			helper.setWifiEnabled(false);
		helper.setSyncEnabled(false);
		helper.setMobileDataEnabled(false);
		// Brightness is switched to automatic only when AUTO_BRIGHTESS_ON is "true"; otherwise it
		// is left alone.
		if (settings.getValue("AUTO_BRIGHTESS_ON").equals("true"))
			helper.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		helper.setScreenTimeout(15000);
		helper.setHapticFeedback(0);
	}

	/**
	 * Starts BatterySaveTask, then applies the saved mode named by SAVE_MODE_WILL_RUN. The radio
	 * and sync settings only switch features off when their value is "0" and never turn them on.
	 * Any value not listed in a chain below leaves that setting unchanged.
	 */
	public void runBatterySave() {
		new BatterySaveTask(MyService.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		PhoneSettingsHelper helper = new PhoneSettingsHelper(MyService.this);

		// Uses the first configuration returned for the stored mode name.
		SaveModeConfig config = settings.getSaveModes(settings.getValue("SAVE_MODE_WILL_RUN")).get(0);
		if (config.getWifi().equals("0"))
			helper.setWifiEnabled(false);
		if (config.getBluetooth().equals("0"))
			helper.setBluetoothEnabled(false);
		if (config.getSync().equals("0"))
			helper.setSyncEnabled(false);
		if (config.getMobileData().equals("0"))
			helper.setMobileDataEnabled(false);
		// Ringer codes: "0" silent, "1" vibrate only, "2" normal.
		if (config.getRingerMode().equals("0"))
			helper.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		else if (config.getRingerMode().equals("1"))
			helper.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		else if (config.getRingerMode().equals("2"))
			helper.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		if (config.getVibration().equals("0"))
			helper.setVibration(0);
		else if (config.getVibration().equals("1"))
			helper.setVibration(1);

		// Timeout labels are converted to milliseconds, for example "2m" becomes 60 × 1000 × 2 =
		// 120000.
		if (config.getScreenTimeout().equals("15s"))
			helper.setScreenTimeout(15000);
		else if (config.getScreenTimeout().equals("30s"))
			helper.setScreenTimeout(30000);
		else if (config.getScreenTimeout().equals("1m"))
			helper.setScreenTimeout(60 * 1000);
		else if (config.getScreenTimeout().equals("2m"))
			helper.setScreenTimeout(60 * 1000 * 2);
		else if (config.getScreenTimeout().equals("5m"))
			helper.setScreenTimeout(60 * 1000 * 5);
		else if (config.getScreenTimeout().equals("10m"))
			helper.setScreenTimeout(60 * 1000 * 10);
		else if (config.getScreenTimeout().equals("30m"))
			helper.setScreenTimeout(60 * 1000 * 30);

		// "1000" selects automatic brightness; percent labels set a fixed level, and unlisted labels
		// leave brightness unchanged.
		if (config.getBrightness().equals("1000"))
			helper.setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		else if (config.getBrightness().equals("10%"))
			helper.setBrightnessPercent(10);
		else if (config.getBrightness().equals("20%"))
			helper.setBrightnessPercent(20);
		else if (config.getBrightness().equals("30%"))
			helper.setBrightnessPercent(30);
		else if (config.getBrightness().equals("50%"))
			helper.setBrightnessPercent(50);
		else if (config.getBrightness().equals("80%"))
			helper.setBrightnessPercent(80);
		else if (config.getBrightness().equals("100%"))
			helper.setBrightnessPercent(100);
	}
}
