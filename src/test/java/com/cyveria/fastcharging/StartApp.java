package com.cyveria.fastcharging;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.cyveria.fastcharging.myservice.AppDriver;

/**
 * Starts the app under Robolectric, sends one battery broadcast from the command line's values
 * and prints each posted notification. Run it as the README says:
 * mvn -q test -Dtest=StartApp -Dlevel=40 -Dplugged=1 -Dtemperature=315 -Dstatus=2
 */
public class StartApp extends AppDriver {
	@Override
	protected void cpuTemperature(int milliDegrees) {
		// read the machine's own thermal zone
	}

	@Test
	public void run() {
		battery(Integer.getInteger("level", 40), Integer.getInteger("plugged", 1),
				Integer.getInteger("temperature", 315), Integer.getInteger("status", 2));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications())
			System.out.println("notification " + posted.getId() + ": " + texts(posted.getNotification()));
	}
}
