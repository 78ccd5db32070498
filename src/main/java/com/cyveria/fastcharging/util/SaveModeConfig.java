package com.cyveria.fastcharging.util;

/**
 * One saved battery-save mode; each value is the label that MyService.runBatterySave compares.
 */
public class SaveModeConfig {
	private final String[] values;

	/**
	 * values: Wi-Fi, Bluetooth, sync, mobile data, ringer, vibration, screen timeout, brightness.
	 */
	SaveModeConfig(String[] values) {
		this.values = values;
	}

	public String getWifi() {
		return values[0];
	}

	public String getBluetooth() {
		return values[1];
	}

	public String getSync() {
		return values[2];
	}

	public String getMobileData() {
		return values[3];
	}

	public String getRingerMode() {
		return values[4];
	}

	public String getVibration() {
		return values[5];
	}

	public String getScreenTimeout() {
		return values[6];
	}

	public String getBrightness() {
		return values[7];
	}
}
