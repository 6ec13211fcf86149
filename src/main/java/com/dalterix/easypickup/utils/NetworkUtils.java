/*
 * Helpers that read connectivity and turn a failed request into a message string.
 */
package com.dalterix.easypickup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalterix.easypickup.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The text shown for a failed request: no connection, a time-out, or an unknown error.
     */
    public static String fetchErrorMessage(Context context, Throwable throwable) {
        // Being offline is checked first, so a time-out while offline still reports no internet.
        // Online, a SocketTimeoutException or TimeoutException gives the time-out text and
        // anything else gives the unknown one.
        if (!isNetworkConnected(context)) {
            return context.getString(R.string.please_check_your_internet);
        } else if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
            return context.getString(R.string.error_msg_timeout);
        }
        return context.getString(R.string.error_msg_unknown);
    }
}
