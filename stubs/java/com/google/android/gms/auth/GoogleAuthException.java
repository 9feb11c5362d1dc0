// Stand-in for play-services-auth-base's GoogleAuthException: the error type the Google API
// client's account credential declares for token requests. Play services can't be had here.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
