package com.cq.dddh.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that hold support Fragments. The subclasses use only the
 * FragmentActivity API through it.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
