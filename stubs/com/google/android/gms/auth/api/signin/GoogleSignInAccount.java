// Stand-in for Google Sign-In's account: the sign-in result's extras "id", "email",
// "displayName" and "serverAuthCode".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }

    public String getServerAuthCode() {
        return data.getStringExtra("serverAuthCode");
    }
}
