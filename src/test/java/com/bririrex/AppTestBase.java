package com.bririrex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does (SGApplication, then AppActivity) and reads what Lua gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so every test begins with a resumed activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** Every call the Lua bridge got, in order, e.g. "global onInitResult {...}". */
    protected static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Runs the main looper and background work for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A real sleep lets background threads move on, since idle() only runs main looper
                // tasks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever background work posted to the main looper during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (5 s at most) for the next Lua call to "global NAME" or "function ID" made after
     * the given number of calls, and returns the JSON it carried; fails when none comes.
     */
    protected static JSONObject awaitLua(String target, int after) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            List<String> calls = lua();
            // Starting at after skips older answers to the same target, such as an earlier
            // onLoginResult.
            for (int i = after; i < calls.size(); i++) {
                // The trailing space keeps "function 1" from matching "function 12".
                if (calls.get(i).startsWith(target + " ")) {
                    // Everything after "TARGET " must be one JSON object, or this throws.
                    return new JSONObject(calls.get(i).substring(target.length() + 1));
                }
            }
            settle(20);
        }
        // Lists every call received, so a timeout shows what came instead.
        throw new AssertionError("Lua never got " + target + "; got " + lua());
    }

    protected static JSONObject awaitLua(String target) throws Exception {
        return awaitLua(target, 0);
    }
}
