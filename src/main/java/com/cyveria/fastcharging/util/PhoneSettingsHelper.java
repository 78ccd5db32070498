/*
 * Thin wrappers that switch radios, sync, ringer and screen settings. Wi-Fi, Bluetooth, mobile
 * data and ringer go through their platform managers. Brightness, screen timeout, haptic feedback
 * and vibrate-when-ringing are written as plain integers into Settings.System through
 * putSystemInt. Callers pass raw platform values, which are written as given.
 */
package com.cyveria.fastcharging.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Changes the phone settings that fast charge and battery save switch, through the platform's
 * own calls.
 */
public class PhoneSettingsHelper {
	private final Context context;

	public PhoneSettingsHelper(Context context) {
		// Only the application context is kept, so a helper that outlives an Activity does not
		// hold that Activity.
		this.context = context.getApplicationContext();
	}

	public void setWifiEnabled(boolean enabled) {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
	}

	public void setBluetoothEnabled(boolean enabled) {
		if (enabled)
			BluetoothAdapter.getDefaultAdapter().enable();
		else
			BluetoothAdapter.getDefaultAdapter().disable();
	}

	public void setSyncEnabled(boolean enabled) {
		ContentResolver.setMasterSyncAutomatically(enabled);
	}

	public void setMobileDataEnabled(boolean enabled) {
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
	}

	/**
	 * 1 is automatic, 0 manual.
	 */
	public void setBrightnessMode(int mode) {
		putSystemInt(Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	public void setBrightnessPercent(int percent) {
		setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Maps 0–100 onto the system's 0–255 range with integer division; for example, 50% gives
		// 50*255/100 = 127. Manual mode is set first because the stored level takes effect only in
		// manual mode.
		putSystemInt(Settings.System.SCREEN_BRIGHTNESS, percent * 255 / 100);
	}

	public void setScreenTimeout(int milliseconds) {
		putSystemInt(Settings.System.SCREEN_OFF_TIMEOUT, milliseconds);
	}

	public void setHapticFeedback(int enabled) {
		putSystemInt(Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled);
	}

	/**
	 * 0 silent, 1 vibrate, 2 normal.
	 */
	public void setRingerMode(int mode) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
	}

	public void setVibration(int enabled) {
		putSystemInt(Settings.System.VIBRATE_WHEN_RINGING, enabled);
	}

	private void putSystemInt(String name, int value) {
		Settings.System.putInt(context.getContentResolver(), name, value);
	}
}
