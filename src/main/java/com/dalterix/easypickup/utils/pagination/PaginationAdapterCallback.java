/*
 * Callbacks an adapter uses to ask for a failed page again and to report a tapped row by position.
 */
package com.dalterix.easypickup.utils.pagination;

import android.view.View;

public interface PaginationAdapterCallback {

    void retryPageLoad();

    void onItemClick(View view, int position);
}
