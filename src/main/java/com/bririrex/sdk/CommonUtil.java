/*
 * Each method reads one fact from a system service or the display metrics on every call, and
 * nothing is cached. The MAC and SIM operator lookups catch any exception, log it and return an
 * empty string; the other methods let failures propagate to the caller.
 */
package com.bririrex.sdk;

// Device facts for Lua: the id, MAC, screen, operator and network that LuaHelper.loadPhoneInfo
// sends, and the device id that GameSDKProxy.doGuestLogin uses as the guest's userId.

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

public class CommonUtil {
    private static final String TAG = "CommonUtil";

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacID(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Since Android 6 the platform reports a constant placeholder here rather than the
            // hardware address, so the value is the same across devices.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Log.e(TAG, "getMacID error", e);
            return "";
        }
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator is given as its MCC and MNC digits joined into one string, as a five-
            // or six-digit value.
            return tm.getSimOperator();
        } catch (Exception e) {
            Log.e(TAG, "getSimOperator error", e);
            return "";
        }
    }

    /** "wifi", "mobile" or "none" for the active network. */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet or Bluetooth tethering, is
        // reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static float getDensity(Context context) {
        // The scale factor relative to 160 dpi, e.g. 3.0 on a 480 dpi screen.
        return context.getResources().getDisplayMetrics().density;
    }
}
