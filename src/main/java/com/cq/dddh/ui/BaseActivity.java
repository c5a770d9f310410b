package com.cq.dddh.ui;

import android.app.Activity;

/**
 * Base of the app's plain screens. The subclasses use only the Activity API through it.
 */
public class BaseActivity extends Activity {
}
