// Stand-in for the Play Store's billing service: billing supported, SKU details only for products
// put into its catalogue, owns only what a test gives it; its buy screen's result is whatever the
// host answers.
package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its catalogue and purchases in memory, and every call ignores api, pkg and type.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> catalogue = new HashMap<String, String>();
    private final Map<String, String[]> owned = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    public final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<String>());

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    /** Makes a new stand-in the service that answers the bind under Robolectric, by reflection. */
    public static InAppBillingStandIn register(Application app) {
        InAppBillingStandIn standIn = new InAppBillingStandIn(app);
        try {
            Object shadow = Class.forName("org.robolectric.Shadows").getMethod("shadowOf", Application.class).invoke(null, app);
            shadow.getClass().getMethod("setComponentNameAndServiceForBindService", ComponentName.class, IBinder.class)
                    .invoke(shadow, new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()), standIn);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("register needs Robolectric", e);
        }
        return standIn;
    }

    public InAppBillingStandIn addProduct(String sku, String price) {
        catalogue.put(sku, price);
        return this;
    }

    /** Owns a purchase, as only a test may set: its data (with the token) and its signature. */
    public InAppBillingStandIn own(String token, String data, String signature) {
        owned.put(token, new String[] { data, signature });
        return this;
    }

    @Override
    public int isBillingSupported(int api, String pkg, String type) {
        // Always 0 (OK) whatever the version or type, where the real service can refuse.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (!catalogue.containsKey(sku)) continue;
            Map<String, String> item = new HashMap<String, String>();
            item.put("productId", sku);
            item.put("price", catalogue.get(sku));
            details.add(new JSONObject(item).toString());
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("payload", payload);
        Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int api, String pkg, String type, String continueToken) {
        // continueToken is ignored: all owned purchases come in one page, without RESPONSE_CODE or
        // INAPP_PURCHASE_ITEM_LIST.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        synchronized (owned) {
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int api, String pkg, String token) {
        owned.remove(token);
        consumedTokens.add(token);
        // Returns 0 even for a token that was never owned, where the real service reports an
        // error.
        return 0;
    }
}
