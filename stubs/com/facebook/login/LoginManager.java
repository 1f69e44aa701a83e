// Stand-in for Facebook's LoginManager: the login screen is an activity started for a
// result whose extras carry the user id, token (and email) or an error, as the host answers.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 7101;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            public void onActivityResult(int resultCode, Intent data) {
                Intent extras = data == null ? new Intent() : data;
                String token = extras.getStringExtra("token");
                if (extras.hasExtra("error")) {
                    callback.onError(new FacebookAuthorizationException(extras.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(token,
                            extras.getStringExtra("userId"), extras.getStringExtra("email")));
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                }
            }
        });
    }

    /**
     * The permissions are ignored, whereas the real manager sends them with the login request.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void logOut() {
        // Only clears the current token, whereas the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
