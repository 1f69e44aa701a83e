/*
 * Covers purchases through the pay entry. Init sets the RSA public key and the verify URL, pay
 * starts the purchase screen through an intent sender, and the test answers that screen with
 * purchase data signed by a key it picks. In the tests, a purchase answers code 0 and is consumed
 * when it is signed with the init key and approved by the verify server. Owned purchases are also
 * checked after a guest login, and prices reach Lua through the getProductPrice global.
 */
package com.bririrex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;
import com.bririrex.sdk.GameSDKProxy;
import com.sun.net.httpserver.HttpServer;
import com.ulugame.diarycn.google.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import verifyserver.VerifyServer;

public class PayTest extends AppTestBase {
    private static final String PAY =
            "{\"productId\":\"gem1\",\"productName\":\"Gem\",\"roleId\":\"r1\",\"amount\":1.99,\"extInfo\":\"x\"}";

    @Test
    public void payAnswersThePurchaseScreenAfterVerifyAndSendsPricesOnce() throws Exception {
        // Registers the billing service with one product and its price, which later comes back
        // through getProductPrice.
        InAppBillingStandIn billing = InAppBillingStandIn.register(activity.getApplication()).addProduct("gem1", "$1.99");
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Port 0 lets the system pick a free port, which initSDK reads back into the verify URL.
        HttpServer server = VerifyServer.start(0);
        try {
            initSDK(keys, server);

            assertEquals(1, pay(11, Activity.RESULT_CANCELED, null).getInt("code"));
            KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            // This purchase is signed by a different key, so checking it against the init key
            // rejects it with code 1 and it is never consumed.
            assertEquals(1, pay(12, Activity.RESULT_OK, purchase("gem1", "t-forged", other)).getInt("code"));
            assertEquals(0, pay(13, Activity.RESULT_OK, purchase("gem1", "t-paid", keys)).getInt("code"));
        } finally {
            server.stop(0);
        }
        // Consumption happens in the background after the answer, so this polls for about 5 s;
        // only the verified token may end up in the list.
        for (int i = 0; i < 250 && billing.consumedTokens.isEmpty(); i++) settle(20);
        assertEquals(Collections.singletonList("t-paid"), billing.consumedTokens);

        assertEquals("$1.99", awaitLua("global getProductPrice").getString("gem1"));
        // Counting the getProductPrice calls checks that prices are sent once across all three
        // pays.
        int prices = 0;
        for (String call : lua()) {
            if (call.startsWith("global getProductPrice ")) prices++;
        }
        assertEquals(1, prices);
    }

    @Test
    public void ownedPurchasesVerifiedAfterLoginOutliveTheDisposedHelper() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        InAppBillingStandIn billing = InAppBillingStandIn.register(activity.getApplication());
        for (String token : new String[] { "t-a", "t-b" }) {
            Intent owned = purchase("gem-" + token, token, keys);
            billing.own(token, owned.getStringExtra("INAPP_PURCHASE_DATA"), owned.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
        // The verify server answers the first purchase at once and the second one when let go.
        CountDownLatch second = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                // The first request passes, and later ones block until the latch opens, which
                // holds the second verification open while the flow goes on.
                if (asked.incrementAndGet() > 1) second.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("{\"code\":0}".getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads are collected here instead of ending the run, so the test
        // can assert there were none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            initSDK(keys, server);
            GameSDKProxy.login("{\"loginType\":\"guest\"}", 2);
            // Waits for the first purchase to be consumed, then lets the flow run on while the
            // second verification is still held.
            for (int i = 0; i < 250 && billing.consumedTokens.isEmpty(); i++) settle(20);
            settle(200);
            second.countDown();
            settle(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop(0);
        }
        assertEquals(Collections.emptyList(), crashes);
        // The late second answer must arrive without any crash, and the count stays at one
        // consumed token.
        assertEquals(1, billing.consumedTokens.size());
    }

    @Test
    public void badPayJsonAnswersFail() throws Exception {
        GameSDKProxy.pay("{productId", 21);
        assertEquals(1, awaitLua("function 21").getInt("code"));
    }

    @Test
    public void withoutBillingServicePayShowsTheTip() {
        GameSDKProxy.pay(PAY, 31);
        settle(200);
        assertEquals(activity.getString(R.string.google_init_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    private static void initSDK(KeyPair keys, HttpServer server) throws Exception {
        // signKey is the public key's standard encoding in Base64 without line breaks, and
        // products is a JSON array packed inside a string.
        GameSDKProxy.initSDK("{\"signKey\":\"" + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)
                + "\",\"clientId\":\"c\",\"verifyUrl\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/verify\",\"products\":\"[\\\"gem1\\\"]\"}", 1);
        awaitLua("global onInitResult");
    }

    /** Pays, waits for the purchase screen of gem1, answers it as the host, returns what fn got. */
    private JSONObject pay(int fn, int resultCode, Intent answer) throws Exception {
        int before = lua().size();
        GameSDKProxy.pay(PAY, fn);
        Intent screen = null;
        // The purchase screen starts in the background, so this polls for about 5 s; if no screen
        // comes, the next line fails on null.
        for (int i = 0; i < 250 && screen == null; i++) {
            settle(20);
            screen = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("gem1", screen.getStringExtra("sku"));
        assertEquals("x", screen.getStringExtra("payload"));
        // The screen came through an intent sender, so the answer goes to onActivityResult with
        // that request's code.
        shadowOf(activity).callOnActivityResult(
                shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, answer);
        return awaitLua("function " + fn, before);
    }

    private static Intent purchase(String sku, String token, KeyPair signer) throws Exception {
        String json = new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("developerPayload", "x").toString();
        // SHA1withRSA over the UTF-8 JSON, in Base64 without wrapping, is the form the app checks
        // against signKey.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(json.getBytes("UTF-8"));
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }
}
