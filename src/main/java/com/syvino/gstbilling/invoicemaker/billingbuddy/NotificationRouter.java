/*
 * Routes a tap on a push notification to StartActivity, choosing launch extras from the
 * notification's additional JSON data. OneSignal calls notificationOpened with the opened result.
 * Every branch, including the one for missing data, starts StartActivity through the application
 * context with the same flag value, so a tap always opens the app. Only the RateUs and ClickBanner
 * branches add extras.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import android.content.Intent;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationRouter implements OneSignal.OSNotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();
        if (data != null) {
            // optString with a null fallback yields null for an absent key, so each later null
            // check means the key was missing; optBoolean gives false when value is absent.
            String activityToBeOpened = data.optString("activityToBeOpened", (String) null);
            String quoteId = data.optString("quote_id", (String) null);
            String type = data.optString("type", (String) null);
            String itemId = data.optString("ItemID", (String) null);
            String name = data.optString("Name", (String) null);
            boolean value = data.optBoolean("value", false);
            String redirectPackage = data.optString("redirectPackage", (String) null);
            // The quotes case needs all five strings present, value true and the activity name
            // ActivityQuotes, yet it launches with no extras, the same as the fallback.
            if (activityToBeOpened != null && quoteId != null && type != null && name != null && value && itemId != null && activityToBeOpened.equals("ActivityQuotes")) {
                Intent intent = new Intent(MainApplication.getAppContext(), StartActivity.class);
                intent.setFlags(268566528);
                MainApplication.getAppContext().startActivity(intent);
            } else if (activityToBeOpened != null && activityToBeOpened.equals("RateUs")) {
                Intent intent = new Intent(MainApplication.getAppContext(), StartActivity.class);
                intent.putExtra("activityToBeOpened", "RateUs");
                intent.setFlags(268566528);
                MainApplication.getAppContext().startActivity(intent);
            } else if (activityToBeOpened != null && activityToBeOpened.equals("ClickBanner") && redirectPackage != null) {
                Intent intent = new Intent(MainApplication.getAppContext(), StartActivity.class);
                intent.putExtra("activityToBeOpened", "ClickBanner");
                intent.putExtra("rediectto", redirectPackage);
                intent.setFlags(268566528);
                MainApplication.getAppContext().startActivity(intent);
            } else {
                Intent intent = new Intent(MainApplication.getAppContext(), StartActivity.class);
                intent.setFlags(268566528);
                MainApplication.getAppContext().startActivity(intent);
            }
        } else {
            Intent intent = new Intent(MainApplication.getAppContext(), StartActivity.class);
            intent.setFlags(268566528);
            MainApplication.getAppContext().startActivity(intent);
        }
    }
}
