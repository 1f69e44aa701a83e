/*
 * Reads Android system properties by reflection on android.os.SystemProperties. Each caught
 * reflective failure becomes a logged error and a default value ("" or 0) instead of a thrown
 * exception.
 */
package com.bririrex.sdk;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MySystemProperties {

    public static String get(String name) {
        // Stays "" when the class or method cannot be reached. Otherwise it becomes the property
        // value returned by the reflective call.
        String ret = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            ret = (String) method.invoke(c, name);
        } catch (ClassNotFoundException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (NoSuchMethodException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (IllegalAccessException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (IllegalArgumentException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (InvocationTargetException e) {
            Log.e("MySystemProperties", "get error() ", e);
        }
        return ret;
    }

    public static int getInt(Context context, String name) {
        int ret = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class, String.class);
            // Passing "0" as the default means a missing property reads as "0" and parses to 0.
            Object value = method.invoke(c, name, "0");
            // A non-numeric value such as "abc" throws NumberFormatException. That is a subclass
            // of IllegalArgumentException, so it lands in that catch and 0 is returned.
            ret = Integer.parseInt(String.valueOf(value));
        } catch (ClassNotFoundException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (NoSuchMethodException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (IllegalAccessException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (IllegalArgumentException e) {
            Log.e("MySystemProperties", "get error() ", e);
        } catch (InvocationTargetException e) {
            Log.e("MySystemProperties", "get error() ", e);
        }
        return ret;
    }
}
