/*
 * Application subclass that sets up OneSignal push messaging once, when the app process starts.
 */
package com.dormeren.mycima;

import android.app.Application;

import com.onesignal.OneSignal;

public class main extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Logs everything to logcat but shows no on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE,OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
    }
}
