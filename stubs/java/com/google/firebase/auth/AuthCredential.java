package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not served here): what a
 * provider hands to FirebaseAuth.signInWithCredential.
 */
public abstract class AuthCredential {

    AuthCredential() {
    }

    /** "google.com", "facebook.com" or "phone". */
    public abstract String getProvider();
}
