package com.facebook;

import android.content.Context;

/**
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK, not served here; there is no
 * Facebook app id or server).
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
