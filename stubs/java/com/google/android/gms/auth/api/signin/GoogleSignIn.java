package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, which
 * needs Play services; there are none here). Sign-in returns the account chosen in the system
 * account chooser (GoogleSignInClient.getSignInIntent). When the options asked for an ID token
 * the account carries an unsigned token "header.payload." (URL-safe Base64 JSON, JWT form) with
 * iss, aud, sub, email: the Firebase Auth stand-in reads the user from it. The last account
 * signed in is kept in the app's preferences.
 */
public final class GoogleSignIn {

    static final String ACCOUNT_TYPE = "com.google";

    /** 12501, sign-in cancelled (no account chosen). */
    static final int SIGN_IN_CANCELLED = 12501;

    private static final String PREFS = "google_sign_in_stand_in";

    /** The options of the last sign-in screen opened. */
    static GoogleSignInOptions pendingOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

    /** Where the last account is kept; set by getClient. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(options);
    }

    /**
     * The account chosen, or an ApiException (12501) when the screen was left without one. The
     * task has already completed.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No account chosen")));
        }
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        Account account = new Account(name, type != null ? type : ACCOUNT_TYPE);
        GoogleSignInOptions options = pendingOptions;
        String idToken = options.idTokenRequested ? idToken(account, options) : null;
        if (appContext != null) {
            prefs(appContext).edit().putString("name", account.name).putString("type", account.type).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(account, idToken));
    }

    /** The last account signed in on this device, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String name = prefs.getString("name", null);
        if (name == null) {
            return null;
        }
        return new GoogleSignInAccount(new Account(name, prefs.getString("type", ACCOUNT_TYPE)), null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String idToken(Account account, GoogleSignInOptions options) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            long now = System.currentTimeMillis() / 1000L;
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", options.serverClientId)
                    .put("sub", UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString())
                    .put("email", account.name)
                    .put("email_verified", true)
                    .put("iat", now)
                    .put("exp", now + 3600L);
            return part(header) + "." + part(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String part(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
