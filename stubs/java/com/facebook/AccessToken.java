package com.facebook;

/**
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK, not served here): the token of a
 * login. Here the token text is the chosen account as unsigned claims (see LoginButton), which
 * the Firebase Auth stand-in reads.
 */
public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
