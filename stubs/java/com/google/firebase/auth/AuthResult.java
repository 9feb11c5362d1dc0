package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served here).
 */
public interface AuthResult {

    FirebaseUser getUser();
}
