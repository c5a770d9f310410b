/*
 * Callback interface that reports a view change as an int.
 */
package com.cq.dddh.widget;

public interface OnViewChangeListener {
    void OnViewChange(int view);
}
