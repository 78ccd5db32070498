/*
 * Tests the always-on parts of the app: the sticky service launched from ActivityQC, status
 * notification 108 and the icons chosen for it, its rebuild on NOTIFICATION_UPDATE broadcasts, the
 * home-screen widget, and the action strings that open screens. Each test drives the app through
 * AppDriver's broadcasts and checks the resulting texts and screens.
 */
package com.cyveria.fastcharging.myservice;

import static android.os.BatteryManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.cyveria.fastcharging.ActivityQC;
import com.cyveria.fastcharging.BatterySaverActivity;
import com.cyveria.fastcharging.CleanRAMActivity;
import com.cyveria.fastcharging.FastChargeActivity;
import com.cyveria.fastcharging.R;
import com.cyveria.fastcharging.widget.MyBroadcastReceiver;

public class StatusJobsTest extends AppDriver {
	@Test
	public void launchStartsStickyServiceThatRestartsWhenDestroyed() {
		battery(40, 0, 300, BATTERY_STATUS_DISCHARGING);
		assertEquals(asList(40, 300, 0), asList(ActivityQC.batteryLevel, ActivityQC.temperature, ActivityQC.pluggedType));
		// The system passes a null intent when it restarts a sticky service, which START_STICKY
		// requests. After onDestroy, the service is expected to have started itself again.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		service.onDestroy();
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void statusNotificationShowsTimeLeftAndTemperatureAndOpensScreens() throws Exception {
		battery(40, 0, 315, BATTERY_STATUS_DISCHARGING);
		// 315 tenths shows as 31.5°C, and with unit 2 as 88.7°F (31.5 × 9/5 + 32 = 88.7).
		assertEquals(asList("40%", "Time left: 8h0m", "31.5°C", "Clean"), texts(notification(108)));
		battery(40, BATTERY_PLUGGED_AC, 510, BATTERY_STATUS_CHARGING);
		assertEquals(asList("40%", "Charging time left: 1h31m", "51.0°C", "Clean"), texts(notification(108)));
		// At 51.0°C the hot temperature icon is chosen, and 91% already maps to the full battery
		// icon.
		assertEquals(asList(R.drawable.icon_notif_battery_40, R.drawable.icon_notifi_temp_hight),
				asList(service.batteryIconRes, service.tempIconRes));
		settings.setValue("TEMP_UNIT", "2");
		battery(91, BATTERY_PLUGGED_USB, 315, BATTERY_STATUS_CHARGING);
		assertEquals(asList("91%", "Charging time left: 0h30m", "88.7°F", "Clean"), texts(notification(108)));
		assertEquals(asList(R.drawable.icon_notif_battery_100, R.drawable.icon_notifi_temp_normal),
				asList(service.batteryIconRes, service.tempIconRes));
		battery(100, BATTERY_PLUGGED_AC, 315, BATTERY_STATUS_FULL);
		assertEquals("Battery is full", texts(notification(108)).get(1));

		notification(108).contentIntent.send();
		assertEquals(ActivityQC.class.getName(), nextScreen());
		notification(108).contentView.apply(app, null).findViewById(R.id.img_clean).performClick();
		idle();
		assertEquals(CleanRAMActivity.class.getName(), nextScreen());
	}

	@Test
	public void notificationUpdateRebuildsFromScreenValuesOrRemoves() {
		// With the toolbar setting off, battery broadcasts post nothing. Update mode 1 builds the
		// notification from ActivityQC's stored values, mode 3 keeps it, and mode 2 removes it and
		// stops the foreground state.
		settings.setValue("SHOW_NOTIFI_TOOLBAR", "false");
		battery(40, BATTERY_PLUGGED_AC, 315, BATTERY_STATUS_CHARGING);
		assertNull(notification(108));
		update(1);
		assertEquals(asList("40%", "Charging time left: 1h30m", "31.5°C", "Clean"), texts(notification(108)));
		update(3);
		assertNotNull(notification(108));
		update(2);
		assertNull(notification(108));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	private void update(int mode) {
		app.sendBroadcast(new Intent("NOTIFICATION_UPDATE").putExtra("NOTIFICATION_UPDATE_MODE", mode));
		idle();
	}

	@Test
	public void widgetShowsBatteryLevel() {
		battery(30, 0, 300, BATTERY_STATUS_DISCHARGING);
		// The widget is created after the 30% broadcast, so reading 57% shows that the later
		// broadcast refreshed it.
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyBroadcastReceiver.class,
				R.layout.widget_battery);
		battery(57, 0, 300, BATTERY_STATUS_DISCHARGING);
		assertEquals("57%", ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
				.findViewById(R.id.tv_widget_level)).getText().toString());
	}

	@Test
	public void notificationActionsOpenTheirScreens() {
		Class<?>[] screens = { CleanRAMActivity.class, CleanRAMActivity.class, FastChargeActivity.class,
				BatterySaverActivity.class, ActivityQC.class };
		String[] actions = { "CLEAN_RAM", "MEMORY_HIGHT", "FAST_CHARGE", "SAVE_BATTERY", "BATTERY_FULL" };
		for (int i = 0; i < actions.length; i++) {
			// Each action is sent to MyBroadcastReceiver by component. CLEAN_RAM and MEMORY_HIGHT
			// both open CleanRAMActivity.
			app.sendBroadcast(new Intent(app, MyBroadcastReceiver.class).setAction(actions[i]));
			idle();
			assertEquals(actions[i], screens[i].getName(), nextScreen());
		}
	}
}
