package com.google.firebase;

/**
 * Stand-in for com.google.firebase.FirebaseException (Firebase Common, not served here): the
 * failure the auth stand-in reports.
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
