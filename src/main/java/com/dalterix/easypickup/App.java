/*
 * Initializes the preference helper with the application context once, when the app process
 * starts.
 */
package com.dalterix.easypickup;

import android.app.Application;

import com.dalterix.easypickup.utils.PreferenceUtils;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        PreferenceUtils.newInstance(getApplicationContext());
    }
}
