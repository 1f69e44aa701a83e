/*
 * Plays the facebook login and share screens. The app starts a screen for result, the test answers
 * it through the shadow activity, and the outcome reaches Lua through the onLoginResult or
 * onShareResult global. Logout answers its global without any screen.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bririrex.sdk.GameSDKProxy;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends AppTestBase {
    private static final String LINK = "{\"plat\":\"facebook\",\"title\":\"t\",\"desc\":\"d\","
            + "\"imageUrl\":\"\",\"contentUrl\":\"https://example.com/g\"}";

    private Intent screen(String action) {
        // The looper is run before the started intent is read, and the action tells the login and
        // share screens apart.
        settle(50);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, screen.getAction());
        return screen;
    }

    private Intent loginScreen() {
        GameSDKProxy.login("{\"loginType\":\"facebook\"}", 1);
        return screen(LoginManager.ACTION_LOGIN);
    }

    @Test
    public void loginGivesTheTokenThenTheEmail() throws Exception {
        Intent answer = new Intent().putExtra("userId", "f1").putExtra("token", "tok")
                .putExtra("email", "f@x.y");
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_OK, answer);
        JSONObject login = awaitLua("global onLoginResult");
        assertEquals(0, login.getInt("code"));
        assertEquals("tok", login.getString("token"));
        assertEquals("f1", login.getString("userId"));
        // The email is checked after the login answer, so the app gets time to store it before
        // getPlayerInfo asks.
        settle(50);
        GameSDKProxy.getPlayerInfo(5);
        assertEquals("f@x.y", awaitLua("function 5").getString("email"));
    }

    @Test
    public void canceledLoginFails() throws Exception {
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_CANCELED, null);
        assertEquals(1, awaitLua("global onLoginResult").getInt("code"));
    }

    @Test
    public void shareAnswersOnShareResult() throws Exception {
        GameSDKProxy.share(LINK, 6);
        shadowOf(activity).receiveResult(screen(ShareDialog.ACTION_SHARE), Activity.RESULT_OK, null);
        assertEquals(0, awaitLua("global onShareResult").getInt("code"));
        // n marks where the next answer must start, because the earlier onShareResult with code 0
        // is still in the log and awaitLua would return it.
        int n = lua().size();
        GameSDKProxy.share(LINK, 6);
        shadowOf(activity).receiveResult(screen(ShareDialog.ACTION_SHARE), Activity.RESULT_CANCELED, null);
        assertEquals(1, awaitLua("global onShareResult", n).getInt("code"));
        n = lua().size();
        // Unparsable share JSON starts no screen and still answers the global with code 1.
        GameSDKProxy.share("{", 6);
        assertEquals(1, awaitLua("global onShareResult", n).getInt("code"));
    }

    @Test
    public void logoutAnswersGlobally() throws Exception {
        GameSDKProxy.logout("{}", 3);
        assertEquals(0, awaitLua("global onLogoutResult").getInt("code"));
    }
}
