package com.facebook;

/**
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK, not served here): how a login
 * ends.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
