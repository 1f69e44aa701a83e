package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bririrex.sdk.GameSDKProxy;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.json.JSONObject;
import org.junit.Test;

public class LineLoginTest extends AppTestBase {
    private JSONObject answer(int resultCode, Intent data) throws Exception {
        GameSDKProxy.login("{\"loginType\":\"line\"}", 1);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LineLoginApi.ACTION_LOGIN, screen.getAction());
        shadowOf(activity).receiveResult(screen, resultCode, data);
        return awaitLua("global onLoginResult");
    }

    @Test
    public void lineAnswerGivesTokenAndName() throws Exception {
        JSONObject result = answer(Activity.RESULT_OK, new Intent()
                .putExtra(LineLoginApi.EXTRA_USER_ID, "U77")
                .putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Mina")
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token"));
        assertEquals(0, result.getInt("code"));
        assertEquals("line-token", result.getString("token"));
        assertEquals("Mina", result.getString("name"));
    }

    @Test
    public void canceledLineScreenGivesCode1() throws Exception {
        assertEquals(1, answer(Activity.RESULT_CANCELED, null).getInt("code"));
    }
}
