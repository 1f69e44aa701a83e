/*
 * Replays a script of Lua calls against the running app and prints what follows each one. play
 * either answers the last screen (result, grant, deny), clicks the shown dialog, or calls a static
 * com.bririrex.sdk method by reflection. report then waits for quiet and prints new screens,
 * dialogs and Lua calls, remembering the screen and dialog that later answer and click lines act
 * on, so a script must cause one before answering it.
 */
package com.bririrex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.billing.InAppBillingStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the app under Robolectric and plays the Lua side from the file named by -Dcalls, one call
 * a line: mvn -q test -Dtest=RunApp -Dcalls=FILE (see README).
 */
public class RunApp extends AppTestBase {
    /**
     * Index of the first Lua call not yet printed, so each call prints once.
     */
    private int shownLua;
    private AlertDialog shownDialog;
    private ShadowActivity.IntentSenderRequest shownSender;
    /**
     * Request code and intent of the screen to answer next; resultScreen is null when that screen
     * came through an intent sender.
     */
    private int resultRequestCode;
    private Intent resultScreen;

    @Test
    public void run() throws Exception {
        InAppBillingStandIn.register(RuntimeEnvironment.getApplication());
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            play(line);
            report();
        }
        // Takes the activity through pause, stop and destroy, then reports what that shutdown
        // sent.
        controller.pause().stop().destroy();
        report();
    }

    private void play(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        ShadowActivity shadow = shadowOf(activity);
        if (words[0].equals("result")) {
            // The form is result CODE {json}, where the optional JSON object's keys become string
            // extras of the answer intent.
            String[] parts = rest.split(" ", 2);
            Intent data = new Intent();
            if (parts.length > 1) {
                JSONObject extras = new JSONObject(parts[1]);
                for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                    String key = it.next();
                    data.putExtra(key, extras.getString(key));
                }
            }
            answer(Integer.parseInt(parts[0]), data);
        } else if (words[0].equals("click")) {
            shownDialog.getButton(rest.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (words[0].equals("grant") || words[0].equals("deny")) {
            // The framework's permission screen answers with the grant of each permission asked.
            String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
            // The results array starts as zeros, which equal PERMISSION_GRANTED, so grant needs no
            // fill.
            int[] results = new int[asked.length];
            if (words[0].equals("grant")) {
                shadowOf(activity.getApplication()).grantPermissions(asked);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            answer(Activity.RESULT_OK, new Intent(resultScreen)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        } else {
            // Any other first word is Class.method; for example, GameSDKProxy.pay {...} 5 calls
            // GameSDKProxy.pay with the JSON text and 5.
            String[] name = words[0].split("\\.");
            for (Method method : Class.forName("com.bririrex.sdk." + name[0]).getMethods()) {
                if (!method.getName().equals(name[1])) continue;
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                String text = rest;
                // A trailing int parameter takes the last word as the function id, and the trimmed
                // rest becomes the string argument; with no space, the whole text is the number
                // and the string is empty.
                if (types.length > 0 && types[types.length - 1] == int.class) {
                    int space = text.lastIndexOf(' ');
                    args[types.length - 1] = Integer.parseInt(text.substring(space + 1));
                    text = space < 0 ? "" : text.substring(0, space).trim();
                }
                if (types.length > 0 && types[0] == String.class) args[0] = text;
                // The first public method with the name is invoked, so overloads are not told
                // apart.
                method.invoke(null, args);
                return;
            }
            throw new IllegalArgumentException("no such call: " + words[0]);
        }
    }

    private void answer(int resultCode, Intent data) {
        // Screens started for result are answered through their intent, and intent sender requests
        // only by request code.
        if (resultScreen != null) {
            shadowOf(activity).receiveResult(resultScreen, resultCode, data);
        } else {
            shadowOf(activity).callOnActivityResult(resultRequestCode, resultCode, data);
        }
    }

    /** Lets the work run until quiet (5 s at most), then prints what Lua and the person saw. */
    private void report() {
        int seen = -1;
        // Stops after 30 rounds with no new log, or after 500 rounds, which is at least 5 s of
        // settling.
        for (int quiet = 0, round = 0; quiet < 30 && round < 500; round++) {
            settle(10);
            int now = ShadowLog.getLogs().size();
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
        ShadowActivity shadow = shadowOf(activity);
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            System.out.println("screen: " + intent + " " + intent.getExtras());
        }
        // Drains every started-for-result screen and keeps the last one as the target of the next
        // answer.
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            resultRequestCode = started.requestCode;
            resultScreen = started.intent;
        }
        ShadowActivity.IntentSenderRequest sender = shadow.getLastIntentSenderRequest();
        // A new intent sender replaces the target and clears resultScreen, so answer uses its
        // request code.
        if (sender != null && sender != shownSender) {
            shownSender = sender;
            resultRequestCode = sender.requestCode;
            resultScreen = null;
            System.out.println("screen: intent sender for request " + sender.requestCode);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a newly shown dialog is printed, and it becomes the target of click.
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        List<String> calls = lua();
        for (; shownLua < calls.size(); shownLua++) {
            System.out.println("lua: " + calls.get(shownLua));
        }
    }
}
