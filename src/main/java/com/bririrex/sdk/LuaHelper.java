/*
 * Bridges a Cocos2d-x activity and Lua scripts. init stores the activity, and every method that
 * touches appActivity needs it to have run first. Each public entry point gathers data on the UI
 * thread, packs it into a LuaTable string and posts the Lua call to the GL thread. The result goes
 * either to a handle passed in from Lua or to a named global function. Reflection probes
 * vendor-specific notch APIs and reads installed package signatures. A shared one-shot noLog flag
 * lets a caller silence the next log line.
 */
package com.bririrex.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaHelper {
    /**
     * Set by init. Every method that calls appActivity throws a NullPointerException if init has
     * not run first.
     */
    protected static Cocos2dxActivity appActivity = null;

    public static void init(Cocos2dxActivity activity) {
        appActivity = activity;
    }

    /**
     * This version code goes into both expansion file names, and getExpansionPath also reports it
     * to Lua under "versionCode".
     */
    protected static String EXPANSION_VERSION_CODE = "1";
    /**
     * Segment appended to the external storage root, giving <root>/Android/obb/ before the package
     * name.
     */
    public static final String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    //获取obb名称
    public static String getExpansionAPKFileName(boolean mainFile, String versionCode) {
        // With mainFile true, versionCode "1" and package com.example.game this yields
        // "main.1.com.example.game.obb"; with mainFile false it yields
        // "patch.1.com.example.game.obb".
        return (mainFile ? "main." : "patch.") + versionCode + "." + appActivity.getPackageName() + ".obb";
    }

    //获取obb存储路径
    public static String generateSaveFileName(String fileName) {
        // The result is the obb directory plus a separator and the name, e.g.
        // <root>/Android/obb/com.example.game/main.1.com.example.game.obb.
        String str = getSaveFilePath();
        str += File.separator + fileName;
        return str;
    }

    public static String getSaveFilePath() {
        String str = Environment.getExternalStorageDirectory().toString();
        str += EXP_PATH + appActivity.getPackageName();
        return str;
    }

    /**
     * Lua passes a JSON string and a function handle. params is parsed but none of its fields are
     * read, so malformed JSON only prints a stack trace and luaFunc is never called.
     */
    public static void getExpansionPath(final String params, final int luaFunc) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(params);
                    LuaTable retTable = new LuaTable();
                    retTable.add("versionCode", EXPANSION_VERSION_CODE);
                    retTable.add("main", generateSaveFileName(getExpansionAPKFileName(true, EXPANSION_VERSION_CODE)));
                    retTable.add("patch", generateSaveFileName(getExpansionAPKFileName(false, EXPANSION_VERSION_CODE)));
                    // Uses the single-use call path, so the handle is released after this one
                    // call.
                    callLuaFunctionWithString(retTable.toString(), luaFunc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Takes no callback handle. The device details are sent to the Lua global function
     * setPhoneInfos instead.
     */
    public static void loadPhoneInfo() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int orientation = appActivity.getResources().getConfiguration().orientation;
                // The configuration orientation value 8 maps to 4, and every other value maps to
                // 3.
                switch (orientation) {
                    case 8:
                        orientation = 4;
                        break;
                    default:
                        orientation = 3;
                        break;
                }
                // Stays 0 unless a vendor check matches. The branches are tried in order and only
                // the first match sets the value.
                int hollow = 0;
                boolean hasNotch = hasNotchInScreen(appActivity);
                if (hasNotch) {
                    //0打开 1关闭
                    int notchstate = Settings.Secure.getInt(appActivity.getContentResolver(), "display_notch_status", 0);
                    if (notchstate == 0) {
                        // On Huawei with the notch setting at 0, the value is the notch height
                        // minus 20; a reported height of 80 gives 60. Because getNotchSize returns
                        // {0,0} on failure, a failed lookup gives -20.
                        hollow = getNotchSize(appActivity)[1] - 20;
                    }
                } else if (MySystemProperties.getInt(appActivity, "ro.miui.notch") == 1) {
                    //小米
                    hollow = 55;
                } else if (hasNotchInScreenVivo(appActivity)) {
                    //VIVO
                    hollow = 53;
                    Log.e("test", "hasNotchInScreen VIVO " + hollow);
                } else if (appActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                    //OPPO
                    hollow = 60;
                }
                LuaTable retTable = new LuaTable();
                // imei and deviceId both receive the same value from CommonUtil.getDeviceID.
                retTable.add("imei", CommonUtil.getDeviceID(appActivity));
                retTable.add("deviceId", CommonUtil.getDeviceID(appActivity));
                retTable.add("mac", CommonUtil.getMacID(appActivity));
                retTable.add("resolution", CommonUtil.getResolution(appActivity));
                retTable.add("os", "android");
                retTable.add("osVersion", Build.VERSION.RELEASE);
                retTable.add("model", Build.MODEL);
                retTable.add("telecomOper", CommonUtil.getSimOperator(appActivity));
                retTable.add("network", CommonUtil.getNetwork(appActivity));
                retTable.add("density", CommonUtil.getDensity(appActivity));
                retTable.add("orientation", orientation);
                retTable.add("hollow", hollow);
                callLuaGlobalFunctionWithString(retTable.toString(), "setPhoneInfos");
            }
        });

    }

    /**
     * 判断华为手机是否有刘海屏
     *
     * @return true 表示有刘海屏
     */
    public static boolean hasNotchInScreen(Context context) {
        // Looks up the vendor class through reflection, so the code runs on devices that lack it.
        // Any failure is logged and ends in false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.d("test", "hasNotchInScreen Exception");
        }
        return false;
    }

    /**
     * 判断VIVO手机是否有刘海屏幕
     */
    public static boolean hasNotchInScreenVivo(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = ftFeature.getDeclaredMethods();
            // Finds isFeatureSupport by a case-insensitive name scan and invokes it statically
            // with 0x00000020. If no method matches, get stays null and the resulting exception
            // falls to the generic catch, which returns false.
            Method get = null;
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        get = method;
                        break;
                    }
                }
                return (boolean) get.invoke(ftFeature, 0x00000020);
            }
        } catch (ClassNotFoundException e) {
            Log.d("test", "hasNotchInScreen ClassNotFoundException");
        } catch (Exception e) {
            Log.d("test", "hasNotchInScreen Exception");
        }
        return false;
    }

    /**
     * 获取刘海屏尺寸
     *
     * @return notchSize result[0]: 刘海宽度 result[1]：刘海高度
     */
    public static int[] getNotchSize(Context context) {
        // {0,0} is returned when the reflective lookup fails. On success the array from the vendor
        // method is returned as is.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("getNotchSize");
            return (int[]) get.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.d("test", "getNotchSize Exception");
        }
        return ret;
    }


    /**
     * Posts to the GL thread, calls the handle once, then releases it, so luaFunc must not be used
     * again afterward.
     */
    public static void callLuaFunctionWithString(final String str, final int luaFunc) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, str);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                log(str);
            }
        });
    }

    /**
     * Same as callLuaFunctionWithString but without releasing, so the handle stays valid for
     * repeated calls.
     */
    public static void callLuaRetainFunctionWithString(final String str, final int luaFunc) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, str);
                log(str);
            }
        });
    }

    /**
     * Calls a Lua global function by name, so there is no handle to release.
     */
    public static void callLuaGlobalFunctionWithString(final String str, final String func) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(func, str);
                log(str);
            }
        });
    }

    /**
     * One-shot flag: when it is true, the next log call prints nothing and clears it. getBririrex
     * sets it so its signature result is not logged.
     */
    private static boolean noLog;

    protected static void log(String str) {
        if (noLog) {
            noLog = false;
            return;
        } else if (str != null) {
            Log.d("SDKHelper", str);
        }
    }

    /**
     * Returns an empty string when no running process matches this pid; getBririrex then finds no
     * package and sends an empty table.
     */
    private static String getAppProcessName() {
        Context context = Cocos2dxActivity.getContext();
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid)//得到当前应用
                return info.processName;//返回进程名
        }
        return "";
    }

    /**
     * Finds the installed package whose name equals the current process name and sends Lua its
     * signatures joined into one string under "signature".
     */
    public static void getBririrex(final String str, final int luaFunc) {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject json = new JSONObject(str);
                    String packageName = getAppProcessName();
                    Context context = Cocos2dxActivity.getContext();
                    // GET_SIGNATURES loads signature arrays for every installed package, and the
                    // loop checks each one.
                    List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
                    StringBuilder builder = new StringBuilder();
                    LuaTable retTable = new LuaTable();
                    for (PackageInfo info : packageInfos) {
                        // Exact equality is required, so a process name with a suffix such as
                        // "pkg:remote" matches no package and the table stays empty.
                        if (info.packageName.equals(packageName)) {
                            for (Signature signature : info.signatures) {
                                builder.append(signature.toCharsString());
                            }
                            retTable.add("signature", builder.toString());
                        }
                    }
                    // Set just before the callback is queued, so the log call inside its GL
                    // runnable is skipped.
                    LuaHelper.noLog = true;
                    callLuaFunctionWithString(retTable.toString(), luaFunc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Derives the public key text from the first signing certificate of the given package; the
     * result is held only in a local.
     */
    public static void CheckSignature(String packageName) {

        Context context = Cocos2dxActivity.getContext();
        final byte[] bytes = getSign(context, packageName);

        final String publicKey = getPublicKey(bytes);

    }

    /**
     * Returns the raw bytes of the named package's first signature, or null when no installed
     * package has that name.
     */
    private static byte[] getSign(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        StringBuilder builder = new StringBuilder();
        for (PackageInfo info : packageInfos) {
            if (info.packageName.equals(packageName)) {
                for (Signature signature : info.signatures) {
                    builder.append(signature.toCharsString());
                }
                return info.signatures[0].toByteArray();
            }
        }
        return null;
    }

    /**
     * Parses the bytes as an X.509 certificate and returns the public key's toString form. A
     * CertificateException yields null.
     */
    private static String getPublicKey(byte[] bytes) {
        CertificateFactory certificateFactory;
        String publicKey = null;

        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
            publicKey = cert.getPublicKey().toString();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return publicKey;
    }

    /**
     * Request code handed to requestPermissions, so the permission result callback can identify
     * this request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    /**
     * On API 23 and later, requests READ_PHONE_STATE only when it is not granted and no rationale
     * is due. Otherwise it returns without asking.
     */
    private static void checkPermission() {
        //检查版本是否不低于M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否拥有权限
            if (Cocos2dxActivity.getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                //是否需要向用户解释申请该权限的原因
                if (!appActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    //申请READ_PHONE_STATE权限
                    appActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                }
            }
        }
    }
}
