/*
 * Decides, on each broadcast the service receives, what the service should do. A battery change
 * refreshes the widget and, if enabled, the status notification. While plugged in it may open, run
 * or suggest fast charge; once unplugged and at or below the saver level it may open, run or
 * suggest battery saving. It also raises one-time alerts for a full battery, high RAM use and a
 * hot CPU. Each alert is gated by a settings flag that is cleared once its condition ends, so it
 * shows at most once per episode. Screen-off may start a memory clean, and "NOTIFICATION_UPDATE"
 * rebuilds or removes the status notification.
 */
package com.cyveria.fastcharging.myservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.util.Log;

import static com.cyveria.fastcharging.myservice.MyService.*;

import com.cyveria.fastcharging.R;
import com.cyveria.fastcharging.util.SystemInfo;

class MyServiceReceiver extends BroadcastReceiver {
	final MyService service;

	MyServiceReceiver(MyService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Drops the broadcast if the context, intent or service application context is missing.
		if (context == null || intent == null || service.getApplicationContext() == null)
			return;
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int chargeLevel;
			int pluggedType;
			int temperature;
			boolean isBatteryFull;

			// Missing extras default to level 0, plug type -1 and temperature 0; a plug type of -1
			// matches no switch case below, yet counts as plugged in for the fast-charge check.
			chargeLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			pluggedType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			isBatteryFull = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_FULL;

			service.sendWidgetUpdate(context);

			// The icon and text are cached in service fields so they are passed to
			// showChargeNotification together.
			if (service.settings.getValue("SHOW_NOTIFI_TOOLBAR").equals("true")) {

				if (temperature / 10 > 50)
					service.tempIconRes = R.drawable.icon_notifi_temp_hight;
				else
					service.tempIconRes = R.drawable.icon_notifi_temp_normal;

				if (chargeLevel > 90)
					service.batteryIconRes = R.drawable.icon_notif_battery_100;
				else if (chargeLevel > 60)
					service.batteryIconRes = R.drawable.icon_notif_battery_60;
				else if (chargeLevel > 30)
					service.batteryIconRes = R.drawable.icon_notif_battery_40;
				else if (chargeLevel > 10)
					service.batteryIconRes = R.drawable.icon_notif_battery_20;
				else
					service.batteryIconRes = R.drawable.icon_notif_battery_00;

				Log.i("svc.debug", "pluggedType = " + pluggedType);
				if (!isBatteryFull) {
					switch (pluggedType) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						// Uses 101 rather than 100, so one extra level is counted. At level 40 on
						// AC: (61 × 3) / 2 = 91 minutes, shown as "1h31m". On USB the same level
						// gives 183 minutes, "3h3m".
						service.remainingMinutes = ((101 - chargeLevel) * 3) / 2;
						service.timeLeftText = context.getString(R.string.charging_left) + ": "
								+ service.remainingMinutes / 60 + "h" + service.remainingMinutes % 60 + "m";
						// While charging, the low-battery save prompt (1092) is withdrawn.
						service.cancelNotification(context, 1092);
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						service.remainingMinutes = (101 - chargeLevel) * 3;
						service.timeLeftText = context.getString(R.string.charging_left) + ": "
								+ service.remainingMinutes / 60 + "h" + service.remainingMinutes % 60 + "m";
						service.cancelNotification(context, 1092);
						break;
					case 0:
						service.remainingMinutes = chargeLevel * 12;
						service.timeLeftText = context.getString(R.string.time_left) + ": "
								+ service.remainingMinutes / 60 + "h" + service.remainingMinutes % 60 + "m";
						// Unplugging removes the fast-charge prompt (1091) and the full-battery
						// alert (1093). It also clears the full flag so the next full charge can
						// alert again.
						service.cancelNotification(context, 1091);
						service.cancelNotification(context, 1093);
						service.settings.setValue("IS_SHOW_NOTIFI_FULL", "false");
						break;
					default:
						break;
					}
				} else {
					// When the battery reports full, only the text changes; remainingMinutes keeps
					// its previous value.
					service.timeLeftText = context.getString(R.string.battery_full);
				}
				service.showChargeNotification(service.timeLeftText, chargeLevel, temperature, service.batteryIconRes,
						service.tempIconRes);
			}
			// Only one action is taken, in priority order: open the fast-charge screen, run fast
			// charge directly, or post a single suggestion. Each option requires that isAppRunning
			// finds no task of the app's package.
			if (pluggedType != 0 && service.settings.getValue("FAST_CHARGE_IS_RUNNING").equals("false")
					&& chargeLevel < 100) {
				if (!service.isAppRunning("com.cyveria.fastcharging")
						&& service.settings.getValue("AUTO_OPEN_BATTERY_DOCTTOR").equals("true")) {
					service.settings.setValue("FAST_CHARGE_IS_RUNNING", "true");
					service.openFastChargeActivity();
				} else if (!service.isAppRunning("com.cyveria.fastcharging")
						&& service.settings.getValue("AUTO_RUN_FAST_CHARGE").equals("true")) {
					service.settings.setValue("FAST_CHARGE_IS_RUNNING", "true");
					service.runFastCharge();
				} else if (!service.isAppRunning("com.cyveria.fastcharging")
						&& service.settings.getValue("IS_SHOW_NOTIFI_FAST").equals("false")) {
					service.settings.setValue("IS_SHOW_NOTIFI_FAST", "true");
					service.showActionNotification(1091, R.drawable.icon_battery_fast_charge,
							R.drawable.icon_fast_charge, service.getString(R.string.mode_name_quick_charger),
							service.getString(R.string.charge_faster_now_content), service.getString(R.string.start_now),
							1);
				}
				// The counter grows on each plugged-in broadcast below 100%, even before fast
				// charge is running. Because the test is ">= 20" rather than "== 20", a count
				// already past 20 triggers a clean on the first broadcast after the flag turns
				// "true". The count then restarts from 0.
				chargeCounter++;
				if (service.settings.getValue("FAST_CHARGE_IS_RUNNING").equals("true")) {
					if (chargeCounter >= 20) {
						chargeCounter = 0;
						new CleanMemoryTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			} else if (pluggedType == 0) {
				chargeCounter = 0;
				service.settings.setValue("IS_SHOW_NOTIFI_FAST", "false");
				service.settings.setValue("FAST_CHARGE_IS_RUNNING", "false");
			}

			// BATTERY_SAVE_LEVEL is stored like "15%"; splitting on "%" leaves "15", which
			// parseInt turns into the threshold 15.
			String[] listValueLevel = service.settings.getValue("BATTERY_SAVE_LEVEL").split("%");
			// Fires when unplugged, at or below the threshold, and saver not yet marked running.
			// The same three-step priority as fast charge applies.
			if (pluggedType == 0 && chargeLevel <= Integer.parseInt(listValueLevel[0])
					&& service.settings.getValue("SAVE_IS_RUNNING").equals("false")) {
				if (!service.isAppRunning("com.cyveria.fastcharging")
						&& service.settings.getValue("AUTO_OPEN_BATTERY_SAVE").equals("true")) {
					service.settings.setValue("SAVE_IS_RUNNING", "true");
					service.openBatterySaverActivity();
				} else if (!service.isAppRunning("com.cyveria.fastcharging")
						&& service.settings.getValue("AUTO_RUN_BATTERY_SAVE").equals("true")) {
					service.settings.setValue("SAVE_IS_RUNNING", "true");
					service.runBatterySave();
				} else if (!service.isAppRunning("com.cyveria.fastcharging")
						&& service.settings.getValue("IS_SHOW_NOTIFI_SAVE").equals("false")) {
					service.settings.setValue("IS_SHOW_NOTIFI_SAVE", "true");
					service.showActionNotification(1092, R.drawable.icon_battery_full_status,
							R.drawable.icon_battery_low, service.getString(R.string.save_your_battery_now),
							service.getString(R.string.save_your_battery_now_content),
							service.getString(R.string.start_now), 2);
				}
			}
			// Above a fixed 30%, whatever the saved threshold, the saver flags reset so a later
			// drop can prompt again.
			if (chargeLevel > 30) {
				service.settings.setValue("IS_SHOW_NOTIFI_SAVE", "false");
				service.settings.setValue("SAVE_IS_RUNNING", "false");
			}
			// The full alert needs both level 100 and a full status, and is posted once until the
			// reset below clears the flag.
			if (chargeLevel == 100 && isBatteryFull) {
				if (service.settings.getValue("IS_SHOW_NOTIFI_FULL").equals("false")) {
					service.settings.setValue("IS_SHOW_NOTIFI_FULL", "true");
					service.showActionNotification(1093, R.drawable.icon_battery_low_status, R.drawable.icon_battery_full,
							service.getString(R.string.battery_full), service.getString(R.string.battery_full_content),
							service.getString(R.string.btn_optimize), 3);
				}
			}
			// Any broadcast that is not full at 100% withdraws the full alert (1093) and re-arms
			// it.
			if (chargeLevel < 100 || !isBatteryFull) {
				service.cancelNotification(context, 1093);
				service.settings.setValue("IS_SHOW_NOTIFI_FULL", "false");
			}
			// Each high reading counts up until the counter reaches 10, when the alert is posted
			// and the counter restarts. Each low reading counts down, not below zero, and re-arms
			// the alert. While the alert flag is "true", a high reading changes nothing.
			if (SystemInfo.getMemoryUsage(context) / 10 > 79
					&& service.settings.getValue("IS_SHOW_NOTIFI_RAM_HIGHT").equals("false")) {
				ramCounter++;
				if (ramCounter == 10) {
					service.settings.setValue("IS_SHOW_NOTIFI_RAM_HIGHT", "true");
					service.showActionNotification(107, R.drawable.icon_ram_hight_status, R.drawable.icon_ram_hight,
							service.getString(R.string.memore_usage_hight),
							service.getString(R.string.memore_usage_hight_content), service.getString(R.string.boost),
							4);
					ramCounter = 0;
				}

			} else if (SystemInfo.getMemoryUsage(context) / 10 < 80) {
				ramCounter--;
				if (ramCounter < 0)
					ramCounter = 0;
				service.settings.setValue("IS_SHOW_NOTIFI_RAM_HIGHT", "false");
			}

			// Called before the two CPU temperature reads below.
			SystemInfo.updateCpuInfo();
			// After dividing by 10, a reading above 59 counts up and one below 60 counts down. A
			// reading strictly between 59 and 60, such as a raw 595 (59.5), hits neither branch,
			// leaving the counter and flag unchanged.
			if (SystemInfo.getCpuTemperature() / 10.0 > 59
					&& service.settings.getValue("IS_SHOW_NOTIFI_CPU_HIGHT").equals("false")) {
				cpuCounter++;
				if (cpuCounter == 10) {
					service.settings.setValue("IS_SHOW_NOTIFI_CPU_HIGHT", "true");
					// The alert's icons and threshold label follow TEMP_UNIT, 1 meaning Celsius as
					// in the status notification.
					if (Integer.parseInt(service.settings.getValue("TEMP_UNIT")) == 1) {
						service.showActionNotification(106, R.drawable.cpu_c, R.drawable.icon_temp_high_c,
								service.getString(R.string.temp_reminder_notify) + " 60\u00B0C",
								service.getString(R.string.temp_reminder_notify_content),
								service.getString(R.string.boost), 5);
					} else {
						service.showActionNotification(106, R.drawable.cpu_f, R.drawable.icon_temp_high_f,
								service.getString(R.string.temp_reminder_notify) + " 140\u00B0F",
								service.getString(R.string.temp_reminder_notify_content),
								service.getString(R.string.boost), 5);
					}
					cpuCounter = 0;
				}

			} else if (SystemInfo.getCpuTemperature() / 10.0 < 60) {
				cpuCounter--;
				if (cpuCounter < 0)
					cpuCounter = 0;
				service.settings.setValue("IS_SHOW_NOTIFI_CPU_HIGHT", "false");
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// On screen-off, a memory clean runs only when SKILL_WHEN_TURN_OFF is "true".
			if (service.settings.getValue("SKILL_WHEN_TURN_OFF").equals("true")) {
				new CleanMemoryTask(service).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else if (intent.getAction().equals("NOTIFICATION_UPDATE")) {
			// Mode 1 rebuilds the status notification from ActivityQC's static fields, and mode 2
			// drops foreground status and removes notification 108; a missing extra reads as 0,
			// and 0 or any other mode does nothing.
			int mode = intent.getIntExtra("NOTIFICATION_UPDATE_MODE", 0);
			Log.i("svc.debug", "NOTIFICATION_UPDATE = " + mode);
			switch (mode) {
			case 1:
				service.updateNotification();

				break;
			case 2:
				service.stopForegroundNotification(context, 108);

				break;
			}
		}
	}
}
