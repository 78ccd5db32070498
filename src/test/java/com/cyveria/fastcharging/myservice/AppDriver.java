/*
 * Base for Robolectric tests that boots the app the way the launcher does and gives subclasses
 * helpers to drive it. Before each test it resets MyService's static counters, points the CPU
 * temperature reader at a temporary file, launches ActivityQC, and builds MyService from the
 * intent that the activity started. Tests then send battery broadcasts, drain the main looper, and
 * read back the started screens, the posted notifications and the texts of their custom views.
 */
package com.cyveria.fastcharging.myservice;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.fastcharging.ActivityQC;
import com.cyveria.fastcharging.util.SettingsStore;
import com.cyveria.fastcharging.util.SystemInfo;

/**
 * Runs the app as the host does: ActivityQC launched from the launcher, the MyService that it
 * started created, and broadcasts sent through the application context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Application app;
	protected SettingsStore settings;
	protected MyService service;

	@Before
	public void launch() throws Exception {
		// The counters are static, so without this reset they would carry over from one test to
		// the next.
		MyService.chargeCounter = MyService.ramCounter = MyService.cpuCounter = 0;
		// 30000 thousandths is 30 degrees, a reading the heat tests treat as cool. The file is
		// written before the service is created, so the service reads it from the start.
		cpuTemperature(30000);
		app = RuntimeEnvironment.getApplication();
		settings = new SettingsStore(app);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(ActivityQC.class, launcher).setup();
		Intent started = shadowOf(app).getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1, delivering the launch intent after
		// create as the system would.
		service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
	}

	/** Points SystemInfo at a thermal zone file holding milliDegrees. */
	protected void cpuTemperature(int milliDegrees) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), String.valueOf(milliDegrees).getBytes());
		SystemInfo.thermalZonePath = file.getPath();
	}

	/** Sends the sticky battery broadcast, as the system does, and lets every receiver run. */
	protected void battery(int level, int plugged, int temperature, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		// Broadcasts wait on the paused main looper; idling delivers them to every receiver before
		// the caller asserts.
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String nextScreen() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	protected Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/** The texts that the notification's custom view shows, in layout order. */
	protected List<String> texts(Notification notification) {
		List<String> texts = new ArrayList<String>();
		// Applying the RemoteViews against the app inflates real views, whose TextViews collect
		// then walks depth first.
		collect(notification.contentView.apply(app, null), texts);
		return texts;
	}

	private void collect(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
