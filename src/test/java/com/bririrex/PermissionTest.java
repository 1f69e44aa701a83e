/*
 * Checks permission requests from Lua. A permission already granted answers at once. A missing one
 * opens the framework request screen, whose answer reaches the function id as a code plus a
 * setting flag. The app settings screen and the quit dialog answer their own ids.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bririrex.sdk.GameSDKProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionTest extends AppTestBase {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Returns the code and setting joined as text, so one assertion checks both.
     */
    private String answer(int grant, String fn) throws Exception {
        // The framework's permission screen answers with the names it was asked and the grants.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent(asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grant }));
        JSONObject result = awaitLua(fn);
        return result.getInt("code") + " " + result.getBoolean("setting");
    }

    @Test
    public void grantedPhoneStateAnswersAtOnceAndReadsTheLineNumber() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The tel field later shows this number with +82 replaced by 0, so +821012345678 becomes
        // 01012345678.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        GameSDKProxy.checkPermission(PHONE, 3);
        assertEquals(0, awaitLua("function 3").getInt("code"));
        GameSDKProxy.getPlayerInfo(4);
        assertEquals("01012345678", awaitLua("function 4").getString("tel"));
    }

    @Test
    public void missingPermissionIsRequestedAndTheAnswerGoesToLua() throws Exception {
        GameSDKProxy.checkPermission(STORAGE, 5);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial through checkPermission answers code 1 with setting true, while a grant through
        // requestPermissionDirect answers code 0 with setting false.
        assertEquals("1 true", answer(PackageManager.PERMISSION_DENIED, "function 5"));

        GameSDKProxy.requestPermissionDirect(STORAGE, 7);
        assertEquals("0 false", answer(PackageManager.PERMISSION_GRANTED, "function 7"));

        // An interrupted request answers with empty arrays: a cancellation.
        GameSDKProxy.requestPermissionDirect(STORAGE, 11);
        // Request code 1 with empty arrays goes straight to the activity, as the framework sends
        // when a request is cut off; it answers code 1 with setting false.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        JSONObject interrupted = awaitLua("function 11");
        assertEquals("1 false", interrupted.getInt("code") + " " + interrupted.getBoolean("setting"));
    }

    @Test
    public void backFromAppSettingsGivesCode0() throws Exception {
        GameSDKProxy.gotoSetting(8);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, screen.getAction());
        // Even a canceled return from the settings screen answers code 0.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(0, awaitLua("function 8").getInt("code"));
    }

    @Test
    public void quitDialogAnswersOkWith0AndCancelWith1() throws Exception {
        GameSDKProxy.onBackPressed("", 9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, awaitLua("function 9").getInt("code"));
        GameSDKProxy.onBackPressed("", 10);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, awaitLua("function 10").getInt("code"));
    }
}
