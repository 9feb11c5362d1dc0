package com.phonepe.intent.sdk.api;

/**
 * Stand-in for com.phonepe.intent.sdk.api.PhonePeInitException (PhonePe intent SDK, not served
 * here): PhonePe was used before PhonePe.init.
 */
public class PhonePeInitException extends Exception {

    public PhonePeInitException(String message) {
        super(message);
    }
}
