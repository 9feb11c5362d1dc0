package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth,
 * which needs Play services; there are none here): what a sign-in asks for.
 */
public class GoogleSignInOptions {

    /**
     * Asks for nothing here; the library's default sign-in also asks for the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.emptySet(), false, false, null);

    final Set<Scope> scopes;
    final boolean emailRequested;
    final boolean idTokenRequested;
    final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, boolean emailRequested, boolean idTokenRequested,
                                String serverClientId) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(scopes));
        this.emailRequested = emailRequested;
        this.idTokenRequested = idTokenRequested;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private boolean emailRequested;
        private boolean idTokenRequested;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            emailRequested = options.emailRequested;
            idTokenRequested = options.idTokenRequested;
            serverClientId = options.serverClientId;
        }

        /** The account's ID token, for the server with this OAuth client id. */
        public Builder requestIdToken(String serverClientId) {
            // Takes any id, null or empty included; the library rejects an empty server client id.
            this.idTokenRequested = true;
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, emailRequested, idTokenRequested, serverClientId);
        }
    }
}
