// Stand-in for the IGAWorks SDK's session tracking: logs each call under TAG.
package com.igaworks;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class IgawCommon {
    public static final String TAG = "IgawCommon";

    public static void autoSessionTracking(Application application) {
        Log.d(TAG, "autoSessionTracking " + application.getPackageName());
    }

    public static void protectSessionTracking(Activity activity) {
        Log.d(TAG, "protectSessionTracking " + activity.getLocalClassName());
    }
}
