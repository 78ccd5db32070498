package com.cyveria.fastcharging.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Memory use and CPU temperature, read from the platform and the kernel.
 */
public class SystemInfo {
	/**
	 * The kernel's thermal zone file, in thousandths of a degree Celsius.
	 */
	public static String thermalZonePath = "/sys/class/thermal/thermal_zone0/temp";
	private static int cpuTemperature = 0;

	/**
	 * The memory in use, in tenths of a percent (0 to 1000).
	 */
	public static int getMemoryUsage(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// No memory reported, as under a test host, counts as none in use.
		if (info.totalMem == 0)
			return 0;
		return (int) ((info.totalMem - info.availMem) * 1000 / info.totalMem);
	}

	/**
	 * Reads the CPU temperature; a missing or unreadable file leaves the last value.
	 */
	public static void updateCpuInfo() {
		try (BufferedReader reader = new BufferedReader(new FileReader(thermalZonePath))) {
			cpuTemperature = Integer.parseInt(reader.readLine().trim()) / 100;
		} catch (IOException | RuntimeException e) {
			// keep the last value
		}
	}

	/**
	 * The last temperature read, in tenths of a degree Celsius.
	 */
	public static int getCpuTemperature() {
		return cpuTemperature;
	}
}
