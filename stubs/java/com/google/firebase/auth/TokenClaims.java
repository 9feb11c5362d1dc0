package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Part of the Firebase Auth stand-in: reads the claims of an unsigned token
 * "header.payload.signature" (each part URL-safe Base64 of JSON, as in a JWT) written by the
 * Google Sign-In and Facebook Login stand-ins: sub, email, name, phone_number.
 */
final class TokenClaims {

    final String subject;
    final String email;
    final String name;
    final String phoneNumber;

    private TokenClaims(JSONObject claims) {
        subject = claims.optString("sub", "");
        email = claims.has("email") ? claims.optString("email") : null;
        name = claims.has("name") ? claims.optString("name") : null;
        phoneNumber = claims.has("phone_number") ? claims.optString("phone_number") : null;
    }

    /** Null when the token is missing, not of that form, or has no subject. */
    static TokenClaims parse(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            TokenClaims claims = new TokenClaims(new JSONObject(new String(payload, StandardCharsets.UTF_8)));
            return claims.subject.isEmpty() ? null : claims;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
