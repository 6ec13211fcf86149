/*
 * Callback that receives a clicked view and its position within a list.
 */
package com.dalterix.easypickup.common_interfaces;

import android.view.View;

public interface OnItemClickListener {
    void OnItemClick(View v,final int position);
}
