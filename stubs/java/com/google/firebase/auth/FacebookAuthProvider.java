package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth, not served here).
 */
public final class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    /** The user comes from the access token the Facebook Login stand-in wrote. */
    public static AuthCredential getCredential(String accessToken) {
        return new TokenCredential(PROVIDER_ID, accessToken);
    }
}
