package com.cyveria.fastcharging.myservice;

import com.cyveria.fastcharging.R;

/**
 * Frees memory when fast charge starts.
 */
class FastChargeTask extends CleanMemoryTask {
	FastChargeTask(MyService service) {
		super(service, R.string.fast_charge_started);
	}
}
