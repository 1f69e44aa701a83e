// Stand-in for the LINE SDK's login API: the LINE login screen is an activity started for a
// result, and the host answering it puts the user and token in the result's extras.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_SCOPES, params.scopes.toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        // Any answer without a token, even a null intent, reads as CANCEL, never an error as the
        // SDK can give.
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        LineProfile profile = new LineProfile(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_DISPLAY_NAME));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(new LineAccessToken(token)));
    }
}
