// Stand-in for Google Sign-In's options: the sign-in screen stand-in needs none of them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return this;
        }

        /**
         * The requests above are dropped, so unlike the real builder, the built options hold
         * nothing.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
