package com.cyveria.fastcharging.myservice;

import com.cyveria.fastcharging.R;

/**
 * Frees memory when the battery saver is applied.
 */
class BatterySaveTask extends CleanMemoryTask {
	BatterySaveTask(MyService service) {
		super(service, R.string.battery_save_applied);
	}
}
