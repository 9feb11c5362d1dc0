package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth, not served here).
 */
public final class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /**
     * The user comes from the ID token (the Google Sign-In stand-in's account); the access token
     * is not used.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new TokenCredential(PROVIDER_ID, idToken);
    }
}
