package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here; there is no
 * Firebase project or server). signInWithCredential makes the user from the credential it is
 * given: a Google or Facebook credential gives the account its token names (subject, email,
 * name), a phone credential gives the number PhoneAuthProvider verified when its code matches.
 * The uid is the same each time for the same provider and account. The signed-in user is kept
 * for this process.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** The task has already completed; its listeners run on the main thread. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        if (credential instanceof PhoneAuthCredential) {
            String phone = PhoneAuthProvider.redeem((PhoneAuthCredential) credential);
            if (phone == null) {
                return Tasks.forException(new FirebaseException(
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
            user = new FirebaseUser(uidFor(PhoneAuthProvider.PROVIDER_ID, phone), null, null, phone);
        } else if (credential instanceof TokenCredential) {
            TokenClaims claims = TokenClaims.parse(((TokenCredential) credential).token);
            if (claims == null) {
                return Tasks.forException(new FirebaseException(
                        "The supplied auth credential is malformed or has expired."));
            }
            user = new FirebaseUser(uidFor(credential.getProvider(), claims.subject),
                    claims.name, claims.email, claims.phoneNumber);
        } else {
            return Tasks.forException(new FirebaseException("Unsupported credential."));
        }
        synchronized (this) {
            currentUser = user;
        }
        final FirebaseUser signedIn = user;
        return Tasks.forResult(() -> signedIn);
    }

    private static String uidFor(String provider, String subject) {
        String id = UUID.nameUUIDFromBytes((provider + ":" + subject).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        return id.substring(0, 28);
    }
}
