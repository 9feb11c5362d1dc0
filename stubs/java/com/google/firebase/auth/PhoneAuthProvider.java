package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth, not served here). No
 * SMS can be sent here: verifyPhoneNumber issues a verification id with a random six-digit code,
 * reports onCodeSent, then hands the code over as an auto-retrieved SMS would
 * (onVerificationCompleted with a credential carrying it). Both callbacks are posted to the main
 * thread after the call returns. FirebaseAuth accepts the code only for its id and before the
 * timeout.
 */
public final class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    private PhoneAuthProvider() {
    }

    /** Callbacks of one verification. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    /** Handed to onCodeSent. */
    public static final class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        if (!options.phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseException("The format of the phone number provided is incorrect.")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        synchronized (SESSIONS) {
            SESSIONS.put(verificationId, new Session(options.phoneNumber, code,
                    SystemClock.elapsedRealtime() + options.timeoutMillis));
        }
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        main.post(() -> callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code)));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The verified phone number, or null when the id is unknown, the code is wrong or the session
     * timed out. A matching code ends the session.
     */
    static String redeem(PhoneAuthCredential credential) {
        synchronized (SESSIONS) {
            Session session = SESSIONS.get(credential.verificationId);
            if (session == null || SystemClock.elapsedRealtime() > session.expiresAt) {
                SESSIONS.remove(credential.verificationId);
                return null;
            }
            if (!session.code.equals(credential.getSmsCode())) {
                return null;
            }
            SESSIONS.remove(credential.verificationId);
            return session.phoneNumber;
        }
    }

    private static final class Session {
        final String phoneNumber;
        final String code;
        final long expiresAt;

        Session(String phoneNumber, String code, long expiresAt) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }
}
