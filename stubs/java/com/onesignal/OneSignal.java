package com.onesignal;

import android.content.Context;

/**
 * Stand-in for com.onesignal.OneSignal (OneSignal Android SDK 4, not served here; there is no
 * OneSignal app id or push service, so no notification arrives). It keeps what the app sets: the
 * context, the app id and the handler for opened notifications.
 */
public final class OneSignal {

    /** Called when the user taps a notification. */
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static Context appContext;
    private static String appId;
    private static OSNotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    public static synchronized void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void setAppId(String id) {
        appId = id;
    }

    public static synchronized void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }
}
