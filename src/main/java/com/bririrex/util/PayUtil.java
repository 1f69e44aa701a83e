package com.bririrex.util;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {
    /**
     * The text POSTed to the verify server: the purchase JSON and its signature, as a JSON object.
     */
    public static String getVerifyInfo(Purchase purchase) {
        try {
            // The JSON goes unchanged, since the signature covers its exact text.
            return new JSONObject()
                    .put("purchaseData", purchase.getOriginalJson())
                    .put("signature", purchase.getSignature())
                    .toString();
        } catch (JSONException e) {
            // Unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
