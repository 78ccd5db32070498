/*
 * Background task that asks the system to kill background processes for every package of every
 * running process except this app's own. It then shows a toast with the string resource it was
 * given, which the one-argument constructor sets to the memory-cleaned text.
 */
package com.cyveria.fastcharging.myservice;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.AsyncTask;

import com.cyveria.fastcharging.R;

/**
 * Closes the background processes of the other running apps, then tells the user what was done.
 */
class CleanMemoryTask extends AsyncTask<Void, Void, Void> {
	private final MyService service;
	private final int doneText;

	CleanMemoryTask(MyService service) {
		this(service, R.string.memory_cleaned);
	}

	CleanMemoryTask(MyService service, int doneText) {
		this.service = service;
		this.doneText = doneText;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ActivityManager manager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			for (String packageName : process.pkgList) {
				if (!packageName.equals(service.getPackageName()))
					manager.killBackgroundProcesses(packageName);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs on the main thread after doInBackground returns, so the toast can be
		// shown from here.
		service.showToast(service.getString(doneText));
	}
}
