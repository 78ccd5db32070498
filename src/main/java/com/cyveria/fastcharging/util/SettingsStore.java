package com.cyveria.fastcharging.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string settings, kept in its SharedPreferences. Every key that the code reads has a
 * default, so a fresh install runs with nothing written.
 */
public class SettingsStore {
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		for (String key : new String[] { "FAST_CHARGE_IS_RUNNING", "SAVE_IS_RUNNING", "IS_SHOW_NOTIFI_FAST",
				"IS_SHOW_NOTIFI_SAVE", "IS_SHOW_NOTIFI_FULL", "IS_SHOW_NOTIFI_RAM_HIGHT", "IS_SHOW_NOTIFI_CPU_HIGHT",
				"AUTO_OPEN_BATTERY_DOCTTOR", "AUTO_RUN_FAST_CHARGE", "AUTO_OPEN_BATTERY_SAVE", "AUTO_RUN_BATTERY_SAVE",
				"SKILL_WHEN_TURN_OFF", "SKIP_WIFI_ON", "AUTO_BRIGHTESS_ON" })
			DEFAULTS.put(key, "false");
		DEFAULTS.put("SHOW_NOTIFI_TOOLBAR", "true");
		// 1 is Celsius, any other integer Fahrenheit.
		DEFAULTS.put("TEMP_UNIT", "1");
		DEFAULTS.put("BATTERY_SAVE_LEVEL", "20%");
		DEFAULTS.put("SAVE_MODE_WILL_RUN", "Saver");
		// One mode a line: name, Wi-Fi, Bluetooth, sync, mobile data, ringer, vibration, screen
		// timeout, brightness.
		DEFAULTS.put("SAVE_MODES", "Saver,0,0,0,1,2,0,30s,20%");
	}

	private final SharedPreferences preferences;

	public SettingsStore(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return preferences.getString(key, DEFAULTS.get(key));
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * The saved modes named name, in the order they are stored in SAVE_MODES.
	 */
	public List<SaveModeConfig> getSaveModes(String name) {
		List<SaveModeConfig> modes = new ArrayList<SaveModeConfig>();
		for (String line : getValue("SAVE_MODES").split("\n")) {
			String[] values = line.split(",");
			if (values[0].equals(name))
				modes.add(new SaveModeConfig(Arrays.copyOfRange(values, 1, 9)));
		}
		return modes;
	}
}
