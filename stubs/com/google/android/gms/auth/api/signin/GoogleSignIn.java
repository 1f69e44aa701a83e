// Stand-in for Google Sign-In: the sign-in screen is an activity started for a result whose
// extras carry the account the host answers; the last account signed in is kept.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private static GoogleSignInAccount last;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new Task<GoogleSignInAccount>(null, new ApiException("no account"));
        }
        last = new GoogleSignInAccount(data);
        return new Task<GoogleSignInAccount>(last, null);
    }

    /**
     * Held in memory only; Play services keeps it across launches.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return last;
    }
}
