/*
 * Tests the prompts and actions that MyService drives from battery, memory, CPU temperature and
 * screen-off broadcasts. Each test starts with Wi-Fi, Bluetooth, sync and mobile data on, and with
 * AsyncTasks run inline. It feeds a sequence of broadcasts, then checks the notifications by id,
 * the screens their intents open, the toasts and the system settings written. The sequences fix
 * when each prompt fires, when it stays down after being shown, and what re-arms it.
 */
package com.cyveria.fastcharging.myservice;

import static android.os.BatteryManager.*;
import static android.provider.Settings.System.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.cyveria.fastcharging.ActivityQC;
import com.cyveria.fastcharging.BatterySaverActivity;
import com.cyveria.fastcharging.CleanRAMActivity;
import com.cyveria.fastcharging.CoolDownCPUActivity;
import com.cyveria.fastcharging.FastChargeActivity;

public class PromptJobsTest extends AppDriver {
	private WifiManager wifi;
	private TelephonyManager telephony;
	private AudioManager audio;

	@Before
	public void switchEverythingOn() {
		// Running AsyncTasks on the calling thread lets the memory-cleaning tasks finish inside
		// the test, so their toasts can be asserted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().enable();
		ContentResolver.setMasterSyncAutomatically(true);
		shadowOf(telephony).setDataEnabled(true);
	}

	private void unplugged(int level) {
		battery(level, 0, 300, BATTERY_STATUS_DISCHARGING);
	}

	private void charging(int level) {
		battery(level, BATTERY_PLUGGED_AC, 300, BATTERY_STATUS_CHARGING);
	}

	private void memoryAvailable(long perThousand) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// A total of 1000 makes availMem read directly in thousandths: 150 available is
		// (1000-150)*1000/1000 = 850, that is 85.0% in use.
		memory.totalMem = 1000;
		memory.availMem = perThousand;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
	}

	private int system(String name) throws Exception {
		return getInt(app.getContentResolver(), name);
	}

	private String opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private void cancel(int id) {
		service.cancelNotification(app, id);
	}

	@Test
	public void fastChargePromptIsShownOnceAndReArmedByUnplugging() {
		charging(40);
		assertEquals("Fast charge", texts(notification(1091)).get(0));
		assertEquals(FastChargeActivity.class.getName(), opens(notification(1091)));
		cancel(1091);
		charging(41);
		assertNull(notification(1091));
		unplugged(41);
		battery(41, BATTERY_PLUGGED_USB, 300, BATTERY_STATUS_CHARGING);
		assertNotNull(notification(1091));
	}

	@Test
	public void fastChargeAutoOpensItsScreenOnce() {
		// With auto-open on, the screen opens instead of the notification being posted, and it
		// opens only once per charging period.
		settings.setValue("AUTO_OPEN_BATTERY_DOCTTOR", "true");
		charging(40);
		assertEquals(FastChargeActivity.class.getName(), nextScreen());
		charging(41);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notification(1091));
	}

	@Test
	public void fastChargeAutoRunTurnsRadiosOffAndCleansMemoryAfterTwentyBroadcasts() throws Exception {
		// Nineteen broadcasts with auto-run off leave the count one short. The twentieth, sent
		// after auto-run is turned on, triggers the run, and the counter reads 0 afterwards.
		for (int i = 0; i < 19; i++)
			charging(40);
		settings.setValue("AUTO_RUN_FAST_CHARGE", "true");
		charging(40);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertFalse(telephony.isDataEnabled());
		assertEquals(15000, system(SCREEN_OFF_TIMEOUT));
		assertEquals(0, system(HAPTIC_FEEDBACK_ENABLED));
		assertTrue(ShadowToast.showedToast("Fast charge started"));
		assertEquals("Memory cleaned", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyService.chargeCounter);

		wifi.setWifiEnabled(true);
		settings.setValue("SKIP_WIFI_ON", "true");
		settings.setValue("AUTO_BRIGHTESS_ON", "true");
		// Calling runFastCharge directly checks the two options: SKIP_WIFI_ON leaves Wi-Fi on, and
		// AUTO_BRIGHTESS_ON sets brightness mode 1, automatic.
		service.runFastCharge();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, system(SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void batterySavePromptIsShownOnceAndReArmedAboveThirtyPercent() {
		// 20% is the default BATTERY_SAVE_LEVEL. After a cancel, the prompt stays down until a
		// reading of 31% re-arms it. With AUTO_OPEN_BATTERY_SAVE on, the next low reading opens
		// BatterySaverActivity instead.
		unplugged(20);
		assertEquals("Save your battery now", texts(notification(1092)).get(0));
		assertEquals(BatterySaverActivity.class.getName(), opens(notification(1092)));
		cancel(1092);
		unplugged(19);
		assertNull(notification(1092));
		unplugged(31);
		unplugged(20);
		assertNotNull(notification(1092));
		unplugged(21);
		settings.setValue("AUTO_OPEN_BATTERY_SAVE", "true");
		unplugged(31);
		unplugged(15);
		assertEquals(BatterySaverActivity.class.getName(), nextScreen());
	}

	@Test
	public void batterySaveAutoRunAppliesTheNamedSavedMode() throws Exception {
		// Only the line named in SAVE_MODE_WILL_RUN applies. Night's zeros turn each radio off,
		// ringer 1 is vibrate, 2m gives 120000 ms, and 50% gives 127 in manual mode.
		settings.setValue("SAVE_MODES", "Day,1,1,1,1,2,0,5m,80%\nNight,0,0,0,0,1,1,2m,50%");
		settings.setValue("SAVE_MODE_WILL_RUN", "Night");
		settings.setValue("AUTO_RUN_BATTERY_SAVE", "true");
		unplugged(15);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertFalse(telephony.isDataEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(1, system(VIBRATE_WHEN_RINGING));
		assertEquals(120000, system(SCREEN_OFF_TIMEOUT));
		assertEquals(127, system(SCREEN_BRIGHTNESS));
		assertEquals(0, system(SCREEN_BRIGHTNESS_MODE));
		assertEquals("Battery saver applied", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedModeLabelsMapToSettingsAndUnlistedLabelsChangeNothing() throws Exception {
		// Each row holds the timeout label, the brightness label, and the expected timeout,
		// brightness and mode. An unmapped label such as 45s or 55% leaves the previous row's
		// value in place. 1000 sets only automatic mode, and a ringer of 3 with radios at 1 leaves
		// Wi-Fi on and the ringer normal.
		String[][] cases = { { "15s", "10%", "15000", "25", "0" }, { "1m", "1000", "60000", "25", "1" },
				{ "10m", "100%", "600000", "255", "0" }, { "30m", "55%", "1800000", "255", "0" },
				{ "45s", "30%", "1800000", "76", "0" } };
		for (String[] label : cases) {
			settings.setValue("SAVE_MODES", "Saver,1,1,1,1,3,2," + label[0] + "," + label[1]);
			service.runBatterySave();
			assertEquals(label[0], Integer.parseInt(label[2]), system(SCREEN_OFF_TIMEOUT));
			assertEquals(label[1], Integer.parseInt(label[3]), system(SCREEN_BRIGHTNESS));
			assertEquals(label[1], Integer.parseInt(label[4]), system(SCREEN_BRIGHTNESS_MODE));
		}
		assertTrue(wifi.isWifiEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void fullPromptIsShownOncePerFullPeriod() {
		// A FULL status posts the prompt once. A further FULL is ignored until a non-full status,
		// here charging, ends the full period. A FULL reading at 99% removes the posted prompt.
		battery(100, BATTERY_PLUGGED_AC, 300, BATTERY_STATUS_FULL);
		assertEquals("Battery is full", texts(notification(1093)).get(0));
		assertEquals(ActivityQC.class.getName(), opens(notification(1093)));
		cancel(1093);
		battery(100, BATTERY_PLUGGED_AC, 300, BATTERY_STATUS_FULL);
		assertNull(notification(1093));
		charging(100);
		battery(100, BATTERY_PLUGGED_AC, 300, BATTERY_STATUS_FULL);
		assertNotNull(notification(1093));
		battery(99, BATTERY_PLUGGED_AC, 300, BATTERY_STATUS_FULL);
		assertNull(notification(1093));
	}

	@Test
	public void memoryPromptComesAfterTenHighReadingsLessTheLowOnes() {
		// 201 available is 79.9% in use and counts as low. A low reading takes one off the count:
		// nine high, one low and one high leave it at nine, and the next high reading posts
		// notification 107.
		memoryAvailable(150);
		for (int i = 0; i < 9; i++)
			unplugged(50);
		memoryAvailable(201);
		unplugged(50);
		memoryAvailable(150);
		unplugged(50);
		assertNull(notification(107));
		unplugged(50);
		assertEquals("Memory usage is high", texts(notification(107)).get(0));
		assertEquals(CleanRAMActivity.class.getName(), opens(notification(107)));
	}

	@Test
	public void heatPromptComesAfterTenHotReadingsLessTheCoolOnesInTheUnitSet() throws Exception {
		// 65000 reads as 65.0°C and 59000 as 59.0°C, either side of 60°C, counted as in the memory
		// test. With TEMP_UNIT 2, the same threshold shows as 140°F.
		cpuTemperature(65000);
		for (int i = 0; i < 9; i++)
			unplugged(50);
		cpuTemperature(59000);
		unplugged(50);
		cpuTemperature(65000);
		unplugged(50);
		assertNull(notification(106));
		unplugged(50);
		assertEquals("CPU temperature above 60°C", texts(notification(106)).get(0));
		assertEquals(CoolDownCPUActivity.class.getName(), opens(notification(106)));

		cpuTemperature(30000);
		unplugged(50);
		settings.setValue("TEMP_UNIT", "2");
		cpuTemperature(65000);
		for (int i = 0; i < 10; i++)
			unplugged(50);
		assertEquals("CPU temperature above 140°F", texts(notification(106)).get(0));
	}

	@Test
	public void screenOffClosesOtherAppsWhenSet() {
		RunningAppProcessInfo other = new RunningAppProcessInfo("com.other.app", 2, new String[] { "com.other.app" });
		RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 1,
				new String[] { app.getPackageName() });
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Arrays.asList(other, own));
		// With SKILL_WHEN_TURN_OFF off, screen-off kills nothing. Once it is on, only the other
		// app's package is killed, and the memory-cleaned toast shows.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(shadowOf(manager).getBackgroundPackage());
		settings.setValue("SKILL_WHEN_TURN_OFF", "true");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals("com.other.app", shadowOf(manager).getBackgroundPackage());
		assertEquals("Memory cleaned", ShadowToast.getTextOfLatestToast());
	}
}
