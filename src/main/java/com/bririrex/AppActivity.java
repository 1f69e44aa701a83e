/*
 * Forwards each lifecycle callback, activity result and permission result of the Cocos2d-x game
 * activity to GameSDKProxy. In onCreate, LuaHelper gets the activity before the proxy does. Every
 * override except onDestroy lets the base class run first and then passes the same arguments on.
 */
package com.bririrex;

import android.content.Intent;
import android.os.Bundle;

import com.bririrex.sdk.GameSDKProxy;
import com.bririrex.sdk.LuaHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: hands the game's activity and its lifecycle to the SDK bridge.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LuaHelper.init(this);
        GameSDKProxy.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSDKProxy.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSDKProxy.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDKProxy.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameSDKProxy.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameSDKProxy.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, the proxy runs before super.onDestroy, while the activity
        // has not yet been destroyed.
        GameSDKProxy.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDKProxy.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed on without the activity, unlike every other forward
        // here.
        GameSDKProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
