package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth;
 * no Play services here): the account chosen in the sign-in screen.
 */
public class GoogleSignInAccount {

    private final Account account;
    private final String idToken;

    GoogleSignInAccount(Account account, String idToken) {
        this.account = account;
        this.idToken = idToken;
    }

    /** The device account, whose name is the Google e-mail address. */
    public Account getAccount() {
        return account;
    }

    /** Null unless the sign-in options asked for it (requestIdToken). */
    public String getIdToken() {
        return idToken;
    }
}
