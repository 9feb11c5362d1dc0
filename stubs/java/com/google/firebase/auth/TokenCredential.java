package com.google.firebase.auth;

/**
 * Part of the Firebase Auth stand-in: a Google or Facebook credential. Its token is the signed-in
 * account in the form the Google Sign-In and Facebook Login stand-ins write it (see
 * TokenClaims).
 */
final class TokenCredential extends AuthCredential {

    private final String provider;
    final String token;

    TokenCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    @Override
    public String getProvider() {
        return provider;
    }
}
