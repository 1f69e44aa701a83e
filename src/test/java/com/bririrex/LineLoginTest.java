/*
 * Checks the line login type and line sharing. For login, the test answers the login screen the
 * app starts. For sharing, the app should start a chooser that wraps a send intent aimed at the
 * installed line package, carrying the text and a content Uri for the image.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bririrex.sdk.GameSDKProxy;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class LineLoginTest extends AppTestBase {
    private JSONObject answer(int resultCode, Intent data) throws Exception {
        GameSDKProxy.login("{\"loginType\":\"line\"}", 1);
        // There is no settle before reading the screen, so login must start the line login screen
        // synchronously, unlike the google and facebook helpers.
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

    @Test
    public void lineShareStartsTheLineChooserWithTheImage() throws Exception {
        // Installs a package under that name, so the share has a target to send to.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(line);
        File image = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // imageUrl carries a local file path here, not a web address.
        GameSDKProxy.share("{\"plat\":\"line\",\"title\":\"t\",\"desc\":\"d\",\"imageUrl\":\"" + image
                + "\",\"contentUrl\":\"\"}", 2);
        settle(50);
        // The started activity is the chooser, and the send intent sits in its EXTRA_INTENT extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", send.getComponent().getPackageName());
        assertEquals("d", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image goes out as a content Uri, not as the file path it was given.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
