package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for com.onesignal.OSNotification (OneSignal Android SDK 4, not served here): a
 * received notification; only its custom data is read.
 */
public class OSNotification {

    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    /** The notification's custom key/value data, or null when it has none. */
    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
