// Stand-in for play-services-auth-base's GoogleAuthUtil, which the Google API client's account
// credential asks for an OAuth token. There is no Google sign-in service here: the token names
// the account and scope it was asked for, and the Drive stand-in server (stubs/server) ignores it.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) {
        return "stand-in:" + accountName + ":" + scope;
    }

    public static void clearToken(Context context, String token) {
    }
}
