package com.cyveria.fastcharging;

import android.app.Activity;

/**
 * A screen that the notifications open; its title is set in the manifest.
 */
public class CoolDownCPUActivity extends Activity {
}
