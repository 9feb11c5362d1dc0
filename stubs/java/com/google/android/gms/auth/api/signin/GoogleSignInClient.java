package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth;
 * no Play services here). The sign-in screen is the system account chooser for Google accounts;
 * GoogleSignIn.getSignedInAccountFromIntent reads the account chosen there.
 */
public class GoogleSignInClient {

    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        return AccountManager.newChooseAccountIntent(null, null,
                new String[]{GoogleSignIn.ACCOUNT_TYPE}, null, null, null, null);
    }
}
