// Stand-in for the AppsFlyer SDK: logs each call with its values under TAG; no attribution
// server answers here, so tracking reports a conversion failure to the listener.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        Log.d(TAG, "init " + devKey);
    }

    public void startTracking(Application application) {
        Log.d(TAG, "startTracking " + application.getPackageName());
        if (listener != null) {
            // Fails at once, on the caller's thread; the SDK answers after its server call.
            listener.onInstallConversionFailure("no attribution server");
        }
    }

    public void setDebugLog(boolean debug) {
        Log.d(TAG, "setDebugLog " + debug);
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
