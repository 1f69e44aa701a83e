/*
 * Covers google sign-in through the login entry and the achievements calls that depend on it.
 * Before an account is signed in, showAchievement answers code 1 and unlock logs nothing. After a
 * successful sign-in, show starts the achievements screen and unlock logs its id.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bririrex.sdk.GameSDKProxy;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GoogleSignInTest extends AppTestBase {
    private Intent signInScreen() {
        GameSDKProxy.login("{\"loginType\":\"google\"}", 1);
        settle(50);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.getAction());
        return screen;
    }

    @Test
    public void signInWithoutAccountFails() throws Exception {
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_CANCELED, null);
        assertEquals(1, awaitLua("global onLoginResult").getInt("code"));
    }

    @Test
    public void achievementsNeedTheGoogleAccount() throws Exception {
        GameSDKProxy.unlockAchievement("{\"achievementId\":\"a1\"}");
        GameSDKProxy.showAchievement("{}", 3);
        assertEquals(1, awaitLua("function 3").getInt("code"));
        // An empty log shows that the unlock made before sign-in never reached the achievements
        // client.
        assertTrue(ShadowLog.getLogsForTag(AchievementsClient.TAG).isEmpty());

        Intent account = new Intent().putExtra("id", "g1").putExtra("email", "g@x.y")
                .putExtra("displayName", "Gina").putExtra("serverAuthCode", "abc");
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK, account);
        JSONObject login = awaitLua("global onLoginResult");
        assertEquals(0, login.getInt("code"));
        // The token is not the raw serverAuthCode "abc"; the test pins the exact form Lua gets.
        assertEquals("YWJj", login.getString("token"));
        assertEquals("g1", login.getString("userId"));
        assertEquals("Gina", login.getString("name"));

        int n = lua().size();
        GameSDKProxy.showAchievement("{}", 4);
        assertEquals(0, awaitLua("function 4", n).getInt("code"));
        assertEquals(AchievementsClient.ACTION_SHOW,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        GameSDKProxy.unlockAchievement("{\"achievementId\":\"a1\"}");
        settle(50);
        // Settling lets the unlock run before its log entry is read, and get(0) works because the
        // earlier unlock logged nothing.
        assertEquals("unlock a1", ShadowLog.getLogsForTag(AchievementsClient.TAG).get(0).msg);
    }
}
