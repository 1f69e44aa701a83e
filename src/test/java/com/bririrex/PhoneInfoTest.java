/*
 * Checks answers built from device state. A guest login uses ANDROID_ID as the user id, while
 * unknown login types and bad JSON fail. pingNet reports a round trip without holding up the
 * caller, and loadPhoneInfo sends the device id, screen and network to the setPhoneInfos global.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.LuaHelper;
import com.bririrex.sdk.MySystemProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PhoneInfoTest extends AppTestBase {
    @Test
    public void guestLoginAnswersWithTheDeviceId() throws Exception {
        // A fixed ANDROID_ID makes the expected user id known.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c01");
        GameSDKProxy.login("{\"loginType\":\"guest\"}", 1);
        JSONObject answer = awaitLua("global onLoginResult");
        assertEquals(0, answer.getInt("code"));
        assertEquals("5f3a9c01", answer.getString("userId"));
    }

    @Test
    public void unknownLoginTypeOrBadJsonFailsTheLogin() throws Exception {
        GameSDKProxy.login("{\"loginType\":\"qq\"}", 1);
        assertEquals(1, awaitLua("global onLoginResult").getInt("code"));
        int after = lua().size();
        // A bare string that is not JSON must still answer onLoginResult with code 1, and after
        // skips the first failure.
        GameSDKProxy.login("guest", 1);
        assertEquals(1, awaitLua("global onLoginResult", after).getInt("code"));
    }

    @Test
    public void pingNetAnswersWithTheAverageRoundTrip() throws Exception {
        long start = System.currentTimeMillis();
        GameSDKProxy.pingNet("{\"ip\":\"127.0.0.1\"}", 3);
        // Getting back from pingNet in under 1 s shows the ping does not run on the calling
        // thread.
        assertTrue("the UI thread waited for the ping", System.currentTimeMillis() - start < 1000);
        JSONObject answer = awaitLua("function 3");
        assertEquals(0, answer.getInt("code"));
        assertEquals("127.0.0.1", answer.getString("ip"));
        // time is a string holding a number, and any positive round trip passes.
        assertTrue(answer.toString(), Double.parseDouble(answer.getString("time")) > 0);
        // A plain IP instead of JSON answers code 1.
        GameSDKProxy.pingNet("127.0.0.1", 4);
        assertEquals(1, awaitLua("function 4").getInt("code"));
    }

    @Test
    public void loadPhoneInfoSendsTheDeviceScreenAndNetwork() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "77aa");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network is expected to show up as the network name wifi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LuaHelper.loadPhoneInfo();
        JSONObject info = awaitLua("global setPhoneInfos");
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals("77aa", info.getString("deviceId"));
        // resolution is width x height in pixels, so a 480 by 800 screen gives 480x800.
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, info.getString("resolution"));
        assertEquals(dm.density, info.getDouble("density"), 0.001);
        assertEquals("wifi", info.getString("network"));
        assertEquals("35", MySystemProperties.get("ro.build.version.sdk"));
    }
}
