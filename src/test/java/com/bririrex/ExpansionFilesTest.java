/*
 * Tests the expansion file flow. Lua asks for the obb paths, asks whether the main obb exists,
 * then has it unzipped into a directory, with progress answers on the same function id. Each test
 * writes, or leaves out, the main obb at the path the app reports, so the paths are checked before
 * any file is made. Unzip answers end when the bridge logs release for the function id.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.LuaHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExpansionFilesTest extends AppTestBase {
    private static final String PKG = "com.ulugame.diarycn.google";

    /** The main obb path that getExpansionPath gives Lua. */
    private File mainObb() throws Exception {
        LuaHelper.getExpansionPath("{}", 2);
        JSONObject paths = awaitLua("function 2");
        // The paths follow external storage/Android/obb/PKG/, with main.VERSION.PKG.obb and
        // patch.VERSION.PKG.obb, where VERSION is the version code 1.
        String dir = Environment.getExternalStorageDirectory() + "/Android/obb/" + PKG + "/";
        assertEquals("1", paths.getString("versionCode"));
        assertEquals(dir + "main.1." + PKG + ".obb", paths.getString("main"));
        assertEquals(dir + "patch.1." + PKG + ".obb", paths.getString("patch"));
        File obb = new File(paths.getString("main"));
        // Only the obb directory is created, so tests can write the file; the file itself is not
        // made, which noObbIsReportedAndUnzipFails relies on.
        obb.getParentFile().mkdirs();
        return obb;
    }

    /** Every answer to fn until its handle is released. */
    private static List<JSONObject> answersTo(int fn) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Waits for the release entry, which follows the last answer to fn, then collects every
        // answer; after 5 s it returns whatever came.
        while (!lua().contains("release " + fn) && System.currentTimeMillis() < end) {
            settle(20);
        }
        List<JSONObject> answers = new ArrayList<>();
        for (String call : lua()) {
            if (call.startsWith("function " + fn + " ")) {
                answers.add(new JSONObject(call.substring(("function " + fn + " ").length())));
            }
        }
        return answers;
    }

    @Test
    public void theObbIsDeliveredAndExtracted() throws Exception {
        File obb = mainObb();
        // Three entries go in: a file, a directory, and a file inside it, which is why the unzip
        // reports max 3.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("A".getBytes());
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/b.txt"));
            zip.write("B".getBytes());
        }
        File out = new File(activity.getFilesDir(), "update");
        out.mkdirs();
        // A pre-existing a.txt with other content checks that extraction overwrites files already
        // in the target.
        Files.write(new File(out, "a.txt").toPath(), "old".getBytes());
        GameSDKProxy.expansionFilesDelivered(3);
        assertTrue(awaitLua("function 3").getBoolean("exist"));

        GameSDKProxy.startUnZip(out.getPath(), 4);
        List<JSONObject> answers = answersTo(4);
        assertEquals(answers.toString(), 3, answers.size());
        for (int i = 0; i < 3; i++) {
            // Entries one and two answer code 4 as progress, and the third answers code 0 for
            // done, while progress counts from 1 to 3.
            assertEquals(i < 2 ? 4 : 0, answers.get(i).getInt("code"));
            assertEquals(i + 1, answers.get(i).getInt("progress"));
            assertEquals(3, answers.get(i).getInt("max"));
        }
        assertEquals("A", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
        assertEquals("B", new String(Files.readAllBytes(new File(out, "res/b.txt").toPath())));
    }

    @Test
    public void noObbIsReportedAndUnzipFails() throws Exception {
        assertFalse(mainObb().exists());
        GameSDKProxy.expansionFilesDelivered(3);
        assertFalse(awaitLua("function 3").getBoolean("exist"));
        GameSDKProxy.startUnZip(activity.getFilesDir().getPath(), 4);
        assertEquals(1, awaitLua("function 4").getInt("code"));
    }

    @Test
    public void aBrokenObbFailsTheUnzip() throws Exception {
        Files.write(mainObb().toPath(), "not a zip".getBytes());
        GameSDKProxy.startUnZip(activity.getFilesDir().getPath(), 4);
        List<JSONObject> answers = answersTo(4);
        assertEquals(answers.toString(), 1, answers.size());
        assertEquals(1, answers.get(0).getInt("code"));
    }
}
