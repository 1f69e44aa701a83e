/*
 * Calls three entry points the Lua side uses and checks the JSON each sends back. Init answers
 * through the onInitResult global, or through the caller's function id when its JSON lacks fields.
 * The other two report the manifest version code and the signing signature.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.LuaHelper;

import org.json.JSONObject;
import org.junit.Test;

public class BridgeTest extends AppTestBase {
    @Test
    public void initSDKAnswersTheGlobalAndBadJsonTheFunction() throws Exception {
        GameSDKProxy.initSDK("{\"signKey\":\"k\",\"clientId\":\"c\",\"verifyUrl\":\"http://127.0.0.1:9/\","
                + "\"products\":\"[\\\"gem1\\\"]\"}", 1);
        assertEquals(0, awaitLua("global onInitResult").getInt("code"));
        // This JSON has only signKey, so init fails with code 1 and the failure comes back on
        // function 2.
        GameSDKProxy.initSDK("{\"signKey\":\"k\"}", 2);
        assertEquals(1, awaitLua("function 2").getInt("code"));
    }

    @Test
    public void getVersionCodeAnswersTheManifestsVersionCode() throws Exception {
        GameSDKProxy.getVersionCode(3);
        assertEquals("1", awaitLua("function 3").getString("versionCode"));
    }

    @Test
    public void getBririrexAnswersTheSigningSignature() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        // The shadow package info is changed before the call, so the signature must be read at
        // call time; it comes back as the same string it was built from.
        info.signatures = new Signature[]{new Signature("0a1b2c")};
        LuaHelper.getBririrex("{}", 4);
        JSONObject answer = awaitLua("function 4");
        assertEquals("0a1b2c", answer.getString("signature"));
    }
}
