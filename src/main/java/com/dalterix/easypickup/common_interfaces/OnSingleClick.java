/*
 * Drops taps that arrive within one second of the last accepted tap, and passes only accepted taps
 * on to the callback.
 */
package com.dalterix.easypickup.common_interfaces;

import android.os.SystemClock;
import android.view.View;

public class OnSingleClick implements View.OnClickListener {

    private long lastClickTime = 0;
    private OnClickListener mCallBack;

    public interface OnClickListener {
        void onSingleClick(View v);
    }

    /**
     * Registers itself on the view straight away, which replaces any click listener set earlier.
     */
    public OnSingleClick(View v, OnClickListener mCallBack) {
        v.setOnClickListener(this);
        this.mCallBack = mCallBack;
    }

    @Override
    public void onClick(View view) {
        // ignore clicks within one second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The time is stored only for accepted taps. With taps at 0, 500 and 1000 ms, the 500 ms
        // tap is dropped and the 1000 ms tap passes.
        lastClickTime = SystemClock.elapsedRealtime();
        mCallBack.onSingleClick(view);
    }
}
