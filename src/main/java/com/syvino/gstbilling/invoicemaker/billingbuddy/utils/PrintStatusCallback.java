package com.syvino.gstbilling.invoicemaker.billingbuddy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the login session, typed values, the transaction list filters and the
 * trial flags stored from the backend's answer. PrefManager reads and writes the same file, so a
 * flag saved through one is seen by the other.
 */
public class PrintStatusCallback {

    public static final String PREF_NAME = "billing_buddy_prefs";

    private final SharedPreferences preferences;

    public PrintStatusCallback(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the signed-in user and marks the session logged in. Null values are stored as "".
     */
    public void saveUser(String uid, String name, String email, String phone) {
        preferences.edit()
                .putString(DemoData.PREF_USER_ID, uid != null ? uid : "")
                .putString(DemoData.PREF_USER_NAME, name != null ? name : "")
                .putString(DemoData.PREF_USER_EMAIL, email != null ? email : "")
                .putString(DemoData.PREF_USER_PHONE, phone != null ? phone : "")
                .putBoolean(DemoData.PREF_IS_LOGIN, true)
                .apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(DemoData.PREF_IS_LOGIN, false);
    }

    /**
     * The contact the backend knows the user by: the saved phone, or the email when no phone was
     * saved (Google and Facebook sign-ins save no phone).
     */
    public String getContactInfo() {
        String phone = getString(DemoData.PREF_USER_PHONE);
        if (phone.trim().length() > 0) {
            return phone;
        }
        return getString(DemoData.PREF_USER_EMAIL);
    }

    public String getPhoneOrEmail() {
        return getContactInfo();
    }

    public String getUserPhone() {
        return getContactInfo();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A filter never chosen reads unchecked; with none checked the lists show every transaction.
     */
    public boolean isFilterChecked(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setFilterChecked(String key, boolean checked) {
        preferences.edit().putBoolean(key, checked).apply();
    }

    public boolean isEnabled(String key) {
        return isFilterChecked(key);
    }

    /**
     * Unchecks every transaction type filter.
     */
    public void resetFilters() {
        preferences.edit()
                .remove(DemoData.PREF_FILTER_SALE)
                .remove(DemoData.PREF_FILTER_SALE_ORDER)
                .remove(DemoData.PREF_FILTER_PURCHASE)
                .remove(DemoData.PREF_FILTER_PURCHASE_ORDER)
                .remove(DemoData.PREF_FILTER_DEBIT_NOTE)
                .remove(DemoData.PREF_FILTER_CREDIT_NOTE)
                .remove(DemoData.PREF_FILTER_ESTIMATE)
                .remove(DemoData.PREF_FILTER_MONEY_IN)
                .remove(DemoData.PREF_FILTER_MONEY_OUT)
                .remove(DemoData.PREF_FILTER_EXPENSE)
                .remove(DemoData.PREF_FILTER_DELIVERY_CHALLAN)
                .apply();
    }

    /**
     * True once the backend has answered the trial request ("200" or "301"). Nothing else sets
     * it, so a fresh install reads false.
     */
    public boolean hasStartedTrial() {
        return preferences.getBoolean(DemoData.PREF_TRIAL_ACTIVATED, false);
    }

    /**
     * True while the backend's last answer said the trial has days left.
     */
    public boolean isTrialRunning() {
        return preferences.getBoolean(DemoData.PREF_TRIAL_RUNNING, false);
    }

    public boolean isPremiumPurchased() {
        return hasStartedTrial();
    }

    public boolean hasActiveTrial() {
        return isTrialRunning();
    }

    public boolean hasPremiumAccess() {
        return hasStartedTrial();
    }

    public boolean isPremiumAccessValid() {
        return isTrialRunning();
    }
}
