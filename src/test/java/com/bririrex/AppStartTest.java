/*
 * Checks that starting the app stores two engine flags in the Cocos2dx preferences and logs the
 * tracking events it sends at launch.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends AppTestBase {
    @Test
    public void startTracksTheSessionAndStoresTheEngineSettings() {
        SharedPreferences prefs = activity.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0);
        // Each getBoolean default is the opposite of the expected value, so an unwritten key fails
        // the check.
        assertTrue(prefs.getBoolean("support_back", false));
        assertFalse(prefs.getBoolean("support_account_center", true));
        // The logs are joined into one string, so contains finds either event anywhere, and the
        // string doubles as the failure message.
        String tracked = ShadowLog.getLogsForTag("AppsFlyerLib").toString();
        assertTrue(tracked, tracked.contains("open_app"));
        assertTrue(tracked, tracked.contains("cdn_connect"));
        assertEquals(1, ShadowLog.getLogsForTag("IgawCommon").size());
    }
}
