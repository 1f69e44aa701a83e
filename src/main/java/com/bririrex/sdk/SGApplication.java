/*
 * Application subclass that installs multidex before other app classes load. In onCreate it starts
 * AppsFlyer attribution with a listener that only logs results, then enables IgawCommon session
 * tracking.
 */
package com.bririrex.sdk;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.igaworks.IgawCommon;
import com.bririrex.Constants;

import java.util.Map;

public class SGApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before any content provider or other class of the app loads.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each callback only writes the attribute keys and values, or the error message, to the
        // debug log; nothing is stored or forwarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyer_4.9.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.9.0", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("AppsFlyer_4.9.0", "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("AppsFlyer_4.9.0", "error onAttributionFailure : " + s);
            }
        };
        // Registers the dev key from Constants and the listener first; startTracking below runs
        // after this registration.
        AppsFlyerLib.getInstance().init(Constants.AF_DEV_KEY, conversionListener, getApplicationContext());

        AppsFlyerLib.getInstance().startTracking(this);
        // Debug logging is switched on only after tracking has already started.
        AppsFlyerLib.getInstance().setDebugLog(true);

        // Registers automatic session tracking against this application instance.
        IgawCommon.autoSessionTracking(this);
    }
}
