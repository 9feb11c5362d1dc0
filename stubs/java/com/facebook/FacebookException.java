package com.facebook;

/**
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK, not served here).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
