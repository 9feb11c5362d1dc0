package com.onesignal;

/**
 * Stand-in for com.onesignal.OSNotificationOpenedResult (OneSignal Android SDK 4, not served
 * here): what OneSignal.OSNotificationOpenedHandler receives when a notification is tapped.
 */
public class OSNotificationOpenedResult {

    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
