package com.google.firebase.auth;

/**
 * Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase Auth, not served here): a
 * verification id with the SMS code entered (or retrieved) for it.
 */
public final class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public String getProvider() {
        return PhoneAuthProvider.PROVIDER_ID;
    }
}
