/*
 * Keeps the exact JSON and signature it was given, so they can be verified or sent on unchanged.
 * It parses the product id, token and payload out of that JSON once, at construction.
 */
package com.bririrex.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it: its JSON and the signature over it.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // productId is required and throws JSONException if absent; the token and payload fall
        // back to empty strings.
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(sku:" + mSku + ", payload:" + mDeveloperPayload + "):" + mOriginalJson;
    }
}
