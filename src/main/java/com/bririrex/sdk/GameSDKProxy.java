/*
 * Connects a Cocos2d-x Lua game to Android services: Google, Facebook, LINE or guest login, in-app
 * billing checked by a server, analytics events, runtime permissions, expansion file unzip,
 * achievements and sharing. Lua calls the public static methods with JSON strings and a registered
 * Lua function id. Results go back as LuaTable strings through LuaHelper, either to that id or to
 * a named global Lua function such as onLoginResult. All state is static and shared, so onCreate
 * must run first to set sAppActivity, and initSDK must supply signKey, verifyUrl and the SKU list
 * before billing works. The host activity must forward onActivityResult and
 * onRequestPermissionsResult, or login, purchase, share and settings results never arrive.
 */
package com.bririrex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.igaworks.IgawCommon;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.bririrex.Constants;
import com.bririrex.PingNet;
import com.bririrex.PingNetEntity;
import com.bririrex.util.HttpUtils;
import com.bririrex.util.IabHelper;
import com.bririrex.util.IabResult;
import com.bririrex.util.Inventory;
import com.bririrex.util.PayUtil;
import com.bririrex.util.Purchase;
import com.bririrex.util.SkuDetails;
import com.ulugame.diarycn.google.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKProxy {

    public static final String TAG = "GameSDKProxy";

    /**
     * Result codes sent to Lua in the "code" field. CODE_WAIT only appears in onProgress, for
     * unzip updates that are not yet final.
     */
    public final static int CODE_SUCCESS = 0;
    public final static int CODE_FAIL = 1;
    public final static int CODE_CANCEL = 2;
    public final static int CODE_WAIT = 4;

    private static final int CREATE_SUCCESS_RESPONSE_CODE = 0;

    /**
     * Login type values: login() matches them against "loginType", share() against "plat", and
     * login results echo the chosen one back as "plat".
     */
    public final static String FACEBOOK = "facebook";
    public final static String GOOGLE = "google";
    public final static String LINE = "line";
    public final static String TWITTER = "twitter";
    public final static String GUEST = "guest";
    /**
     * Last login type started, empty until the first login call. onActivityResult forwards results
     * to the Facebook login callback manager only while this is FACEBOOK.
     */
    private static String loginType = "";

    /**
     * Receipt check endpoint from initSDK. verifyPurchase POSTs each purchase here and reads a
     * "code" field from the JSON reply.
     */
    private static String verifyUrl = "";

    /**
     * SKUs from initSDK, passed to every inventory query so their details come back. initSDK
     * appends to the list and nothing here clears it.
     */
    private static final List<String> products = new ArrayList<String>();
    /**
     * SKU to price text. It is filled only while empty, so only the first successful inventory
     * query loads prices and calls sgSendPayInfo.
     */
    private static final HashMap<String, String> productPrices = new HashMap<String, String>();

    /**
     * Key handed to each new IabHelper in queryPurchase.
     */
    private static String signKey = "";
    /**
     * curPayId and curPayParams together mark a pay in progress (see isPaying). pay() sets both
     * and the purchase-finished listener clears both.
     */
    private static String curPayId = "";
    private static JSONObject curPayParams;

    /**
     * Set by onCreate and used by almost every method without a null check, so onCreate must come
     * first.
     */
    private static Activity sAppActivity;
    /**
     * Current billing helper. queryPurchase replaces it and disposePay nulls it. The listeners
     * below return early when it is null, which drops results from a helper that was disposed.
     */
    private static IabHelper mHelper;
    /**
     * Passed to requestServerAuthCode for Google login.
     */
    private static String clientId = "";
    /**
     * Set by each login path and reported by sgLoginSuccess as both "userId" and "account".
     */
    private static String userId = "";


    /**
     * Request code that onActivityResult routes to mHelper.handleActivityResult.
     */
    private static final int RC_INAPP_PAY = 10001;

    /**
     * Request codes that onActivityResult switches on. RC_ACHIEVEMENT_UI has no case there, so
     * closing the achievements screen reports nothing.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LINE_SIGN_IN = 9101;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int REQUEST_PRE_SET = 2014;

    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * fbLoginCb is rebuilt on each Facebook login. fbShareCb is built once in onCreate and
     * receives every activity result.
     */
    private static CallbackManager fbLoginCb;
    private static ShareDialog shareDialog;
    private static CallbackManager fbShareCb;


    /**
     * Handles each inventory query. On failure it shows a tip and fails a pending pay. On success
     * it loads prices once, then either continues the pending pay or, at login time, sends every
     * owned purchase to verifyPurchase.
     */
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;
            if (result.isFailure()) {
                showTips(sAppActivity.getResources().getString(R.string.google_query_inventory_failed));
                if (isPaying()) sgPayFail();
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            // Only SKUs with details get a price. For products [a, b] with details only for a,
            // productPrices holds a alone.
            if (productPrices.isEmpty()) {
                for(int i = 0; i < products.size(); i++) {
                    String sku = products.get(i);
                    SkuDetails skuDetails = inventory.getSkuDetails(sku);
                    if (skuDetails != null) {
                        String price = skuDetails.getPrice();
                        productPrices.put(sku, price);
                    }
                }
                sgSendPayInfo();
            }

            // An owned but unconsumed copy of curPayId blocks a new buy. It is verified and
            // consumed first, and the consume listener then calls buyProduct because the pay is
            // still pending.
            if (isPaying()) {
                if (inventory.hasPurchase(curPayId)) {
                    verifyPurchase(inventory.getPurchase(curPayId));
                }
                else {
                    buyProduct();
                }
            }
            else {
                // Not paying means a login-time query. Each purchase left unconsumed, for example
                // after a verification that never answered, is checked again here.
                List<Purchase> purchaseList = inventory.getAllPurchases();
                for (int i = 0; i < purchaseList.size(); i++) {
                    Purchase purchase = purchaseList.get(i);
                    System.out.println(purchase);
                    verifyPurchase(purchase);
                }
            }
        }
    };

    /**
     * Clears the pending pay before anything else, so isPaying() is false from here on. When the
     * later consume finishes, the listener disposes the helper instead of buying again.
     */
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            curPayId = "";
            curPayParams = null;
            if (mHelper == null) return;
            if (result.isFailure()) {
                sgPayFail();
                return;
            }
            Log.d(TAG, "Purchase successful.");
            verifyPurchase(purchase);
        }
    };

    /**
     * Trace for a new buy: pay → query → not owned → buyProduct → purchase finished (pay cleared)
     * → verify → consume → here, not paying → disposePay. Trace for an owned SKU: query → verify →
     * consume → here, still paying → buyProduct.
     */
    private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (mHelper == null) return;
            if (result.isSuccess()) {
                if (isPaying()) {
                    buyProduct();
                }
                else {
                    disposePay();
                }
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                disposePay();
                Log.d(TAG, "Consumption fail.");
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     *  Activity create callback.
     *  @param activity Application activity reference
     */
    public static void onCreate(Activity activity) {
        // Must run before any other method, because everything else reads sAppActivity.
        sAppActivity = activity;

        // Stores two flags through Cocos2dxHelper: back key support on, account center off.
        Cocos2dxHelper.setBoolForKey("support_back",true);

        Cocos2dxHelper.setBoolForKey("support_account_center", false);

        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        // Both events go out with an empty value map on every create.
        AppsFlyerLib.getInstance().trackEvent(sAppActivity, "open_app", eventValue);
        AppsFlyerLib.getInstance().trackEvent(sAppActivity, "cdn_connect", eventValue);

        // The share dialog and its callback manager are made once. Share outcomes reach the global
        // onShareResult through sgShareSuccess or sgShareFail.
        fbShareCb = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(sAppActivity);
        shareDialog.registerCallback(fbShareCb, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sgShareSuccess();
            }

            @Override
            public void onCancel() {
                sgShareFail();
            }

            @Override
            public void onError(FacebookException error) {
                sgShareFail();
            }
        });
    }

    /**
     *  Activity destroy callback.
     *  @param activity Application activity reference
     */
    public static void onDestroy(final Activity activity) {

        // Releases the billing helper. Later billing callbacks then stop at their mHelper null
        // checks.
        disposePay();
    }

    /**
     *  Activity start callback.
     *  @param activity Application activity reference
     */
    public static void onStart(final Activity activity) {

    }

    /**
     *  Activity stop callback.
     *  @param activity Application activity reference
     */
    public static void onStop(final Activity activity) {

    }

    /**
     *  Activity restart callback.
     *  @param activity Application activity reference
     */
    public static void onRestart(final Activity activity) {

    }

    /**
     *  Activity pause callback.
     *  @param activity Application activity reference
     */
    public static void onPause(final Activity activity) {

    }

    /**
     *  Activity resume callback.
     *  @param activity Application activity reference
     */
    public static void onResume(final Activity activity) {

    }

    public static String getBase64(String s)
    {
        // Encodes the string's default-charset bytes with NO_WRAP, so the output has no line
        // breaks; "ab" becomes "YWI=". Used on the Google server auth code.
        return new String(Base64.encode(s.getBytes(), Base64.NO_WRAP));
    }

    /**
     *  Initialize the SDK
     *  @param params Initialize parameters
     *  @param functionId Initialize callback lua function identifier registered
     */
    public static void initSDK(final String params, final int functionId) {
        // Parses on the UI thread. signKey, clientId, verifyUrl and products are all required, and
        // a missing one throws JSONException. Success goes to the global onInitResult, while
        // failure goes to functionId. Example:
        // {"signKey":"k","clientId":"c","verifyUrl":"u","products":["a","b"]} adds a and b to
        // products and reports code 0.
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jobj=new JSONObject(params);
                    signKey = jobj.getString("signKey");
                    clientId = jobj.getString("clientId");
                    verifyUrl = jobj.getString("verifyUrl");
                    // The products value is read as a string and parsed as a JSON array of SKU
                    // strings. Fields read before a failure here stay set.
                    String jsonArrayStr = jobj.getString("products");
                    JSONArray productsArray = new JSONArray(jsonArrayStr);
                    for (int i = 0; i < productsArray.length(); i++) {
                        products.add(productsArray.getString(i));
                    }
                    sgInitSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    LuaTable jsoObj = new LuaTable();
                    jsoObj.add("code",CODE_FAIL);
                    jsoObj.add("msg","initSDK failed");
                    Log.i(TAG, "initSDK : " + CODE_FAIL);
                    LuaHelper.callLuaFunctionWithString(jsoObj.toString(), functionId);
                }
            }
        });
    }

    /**
     *  Login Game
     *  @param params login parameters
     *  @param functionId login callback lua function identifier registered
     */
    public static void login(final String params, final int functionId) {
        // Dispatches on the "loginType" field. Unknown types and unparsable params report failure
        // to the global onLoginResult; functionId is not used. Every success also starts
        // queryPurchase through sgLoginSuccess.
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonparams = new JSONObject(params);
                    String type = jsonparams.getString("loginType");
                    switch(type){
                        case GOOGLE:
                            doGoogleLogin();
                            break;
                        case FACEBOOK:
                            doFaceBookLogin();
                            break;
                        case LINE:
                            doLineLogin();
                            break;
                        case TWITTER:
                            doTwitterLogin();
                            break;
                        case GUEST:
                            doGuestLogin();
                            break;
                        default:
                            sgLoginFail();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sgLoginFail();
                }
            }
        });
    }

    private static void doGoogleLogin() {
        loginType = GOOGLE;
        // Games sign-in that also asks for id, email and a server auth code for clientId. The
        // result returns through onActivityResult under RC_SIGN_IN, where the auth code is base64
        // encoded into the token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestServerAuthCode(clientId)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(sAppActivity,gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        sAppActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Reported by getPlayerInfo. Holds "Facebook" until a login sets it. Facebook login first
     * stores the token here and then swaps in the Graph email, while Google stores the account
     * email.
     */
    private static String email = "Facebook";
    private static void doFaceBookLogin() {
        loginType = FACEBOOK;
        // A fresh callback manager each attempt. onActivityResult feeds it only while loginType is
        // FACEBOOK.
        fbLoginCb = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbLoginCb, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                userId = "" + loginResult.getAccessToken().getUserId();
                String token = "" + loginResult.getAccessToken().getToken();
                // Success is reported before the email request below finishes, so getPlayerInfo
                // called right after login can still return the token as email.
                sgLoginSuccess(token, "");
                email = token;
                // Asks the Graph API for name and email with the current token, asynchronously.
                GraphRequest r = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me?fields=name,email", null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject temp = response.getJSONObject();
                        try {
                            // A failed request, or a response without an email field, leaves email
                            // as the token.
                            if (temp != null) email = temp.getString("email");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                r.executeAsync();
            }

            @Override
            public void onCancel() {
                sgLoginFail();
            }

            @Override
            public void onError(FacebookException error) {
                // On an authorization error with a current token, the session is logged out and
                // login restarts. With no current token, the login fails.
                if(error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // Logging out clears the current token, so the retried login starts from
                        // scratch with a new callback manager.
                        LoginManager.getInstance().logOut();
                        doFaceBookLogin();
                    }
                    else {
                        sgLoginFail();
                    }
                }
                else {
                    sgLoginFail();
                }
            }
        });
        // Requests public_profile and email. The outcome arrives through fbLoginCb once
        // onActivityResult forwards it.
        LoginManager.getInstance().logInWithReadPermissions(sAppActivity, Arrays.asList("public_profile","email"));
    }

    private static void doLineLogin() {
        loginType = LINE;
        try {
            // Builds the LINE login intent for Constants.LINE_CHANNEL_ID with the profile scope.
            // The result comes back as RC_LINE_SIGN_IN, and any exception while building or
            // starting it fails the login at once.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    sAppActivity,
                    Constants.LINE_CHANNEL_ID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            sAppActivity.startActivityForResult(loginIntent, RC_LINE_SIGN_IN);
        } catch ( Exception e ) {
            sgLoginFail();
        }
    }

    private static void doTwitterLogin() {
        loginType = TWITTER;
    }

    private static void doGuestLogin() {
        loginType = GUEST;
        // Guest identity is the device ID, with empty token and name.
        userId =  CommonUtil.getDeviceID(sAppActivity);
        sgLoginSuccess("", "");
    }

    /**
     *  Login Out
     *  @param params logout parameters
     *  @param dataIdLua callback lua function identifier registered
     */
    public static void logout(final String params, final int dataIdLua)
    {
        // Always reports success, and always to the global onLogoutResult rather than dataIdLua.
        // params is not read and no login session is ended here.
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_SUCCESS);
        jsoObj.add("msg","game over");
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onLogoutResult");
    }

    /**
     *  Purchase
     *  @param params purchase parameters
     *  @param payCallBackHandler callback lua function identifier registered
     */
    private static int payCallBackHandler;
    public static void pay(final String params,final int payCallBackHandler)
    {
        // Stored on the calling thread before the UI-thread work, so later async billing callbacks
        // can reach it. 0 means no pay callback; sgPaySuccess sets it back to 0.
        GameSDKProxy.payCallBackHandler = payCallBackHandler;
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Setting both fields marks the pay as pending. queryPurchase then disposes
                    // any old helper, sets up a new one and, through mGotInventoryListener, buys
                    // or first consumes an owned copy. A parse failure reports straight to the
                    // handler.
                    curPayParams = new JSONObject(params);
                    curPayId = curPayParams.getString("productId");
                    queryPurchase();
                }catch (JSONException e) {
                    e.printStackTrace();
                    LuaTable jsoObj = new LuaTable();
                    jsoObj.add("code",CODE_FAIL);
                    jsoObj.add("msg","pay failed");
                    LuaHelper.callLuaFunctionWithString(jsoObj.toString(),payCallBackHandler);
                }
            }
        });
    }

    private static int exitCallBackHandler;
    public static void onBackPressed(final String metaData, final int dataId) {
        // Stored here, but the dialog answers go to dataId directly.
        exitCallBackHandler = dataId;
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Called before the dialog is shown.
                IgawCommon.protectSessionTracking(sAppActivity);
                // Cancel sends CODE_FAIL and OK sends CODE_SUCCESS to dataId, and the game decides
                // whether to quit. Closing the dialog without a button sends nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(sAppActivity);
                builder.setTitle(sAppActivity.getResources().getString(R.string.quite_title));
                builder.setMessage(sAppActivity.getResources().getString(R.string.quite_desc));
                builder.setNegativeButton(sAppActivity.getResources().getString(R.string.cancel_word), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LuaTable jsoObj = new LuaTable();
                        jsoObj.add("code",CODE_FAIL);
                        jsoObj.add("msg","cancel quite");
                        LuaHelper.callLuaFunctionWithString(jsoObj.toString(), dataId);
                    }
                });
                builder.setPositiveButton(sAppActivity.getResources().getString(R.string.ok_word), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LuaTable jsoObj = new LuaTable();
                        jsoObj.add("code",CODE_SUCCESS);
                        jsoObj.add("msg","quite game");
                        LuaHelper.callLuaFunctionWithString(jsoObj.toString(), dataId);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private static void realName(){
    }

    /**
     * Reports role data to the analytics services.
     * @param params role data as JSON
     */
    public static void submitData(final String params){
        // All ten listed fields are required; if one is missing, nothing is tracked and the
        // exception is only printed. eventName and stateTag are optional. A stateTag of 13 logs a
        // purchase of "diamond" in USD to both AppsFlyer and the Facebook logger, and 26 logs a
        // completed tutorial.
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonparams = new JSONObject(params);
                    String serverId = jsonparams.getString("serverId");
                    String serverName = jsonparams.getString("serverName");
                    String roleId = jsonparams.getString("roleId");
                    String roleName = jsonparams.getString("roleName");
                    String vipLevel = jsonparams.getString("vipLevel");
                    String roleLevel = jsonparams.getString("roleLevel");
                    String userId = jsonparams.getString("userId");
                    String unionName = jsonparams.getString("unionName");
                    String createTime = jsonparams.getString("createTime");
                    String money = jsonparams.getString("diamond");
                    String eventName = null;
                    if(jsonparams.has("eventName")){
                        eventName = jsonparams.getString("eventName");
                    }

                    // Sets the AppsFlyer customer user id to roleId before the event below is
                    // tracked, so that event already carries it.
                    if("login_complete".equals(eventName)){
                        AppsFlyerLib.getInstance().setCustomerUserId(roleId);
                    }

                    HashMap<String, Object> eventValue = new HashMap<String, Object>();
                    if(eventName != null){
                        AppsFlyerLib.getInstance().trackEvent(sAppActivity, eventName, eventValue);
                    }
                    AppEventsLogger logger = AppEventsLogger.newLogger(sAppActivity);
                    // One Bundle serves every branch below, so values stack up. With stateTag 13
                    // and eventName "join_complete", the registration event also carries
                    // fb_success = 1.
                    Bundle parameters = new Bundle();
                    int stateTag = -1;
                    if(jsonparams.has("stateTag")){
                        stateTag = jsonparams.getInt("stateTag");
                    }
                    if(stateTag == 13){
                        Map<String, Object> eventValue1 = new HashMap<String, Object>();
                        eventValue1.put("af_revenue", money);
                        eventValue1.put("af_currency", "USD");
                        AppsFlyerLib.getInstance().trackEvent(sAppActivity, "af_purchase", eventValue1);
                        BigDecimal logPrice = new BigDecimal(money);
                        parameters.putInt("fb_success", 1);
                        logger.logPurchase(logPrice, Currency.getInstance("USD"), parameters);
                    }
                    if("join_complete".equals(eventName)) {
                        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "REGISTRATION_METHOD");
                        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
                    }
                    if(stateTag == 26){
                        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showAccountCenter(final String metaData, final int dataId)
    {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only one permission is ever requested at a time. An interrupted request gives empty
        // arrays and counts as a denial.
        if (permissions.length == 0) {
            permissionResult("", false, false);
            return;
        }
        String permission = permissions[0];
        // Only the first permission and grant are read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //user has authorized
            permissionResult(permission,true, false);
        } else {
            //user has denied
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // showSetting is true when a denial comes with no rationale, which is how the
                // platform reports a "don't ask again" denial. Lua can then offer gotoSetting.
                permissionResult(permission,false, !sAppActivity.shouldShowRequestPermissionRationale(permission));
            }else{
                permissionResult(permission,false, false);
            }
        }
    }

    private static int permissionCallBackHandler;
    /**
     * Reports through permissionResult. Permissions are granted at install below Android M, so
     * they are reported as granted there. READ_PHONE_STATE on a device without telephony is also
     * reported as granted.
     */
    public static void checkPermission(final String permission, final int luadataId) {
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                permissionCallBackHandler = luadataId;
                Log.d(TAG, "checkPermission" + permission);
                boolean notSupport = false;
                if(permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    PackageManager pm = sAppActivity.getPackageManager();
                    notSupport = !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notSupport) {
                    //check the permission has been allowed
                    int check = ContextCompat.checkSelfPermission(sAppActivity, permission);
                    if (check != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, the denial is reported at once with setting
                        // false and no request is made. A first-ever request has no rationale, so
                        // it goes to the system dialog with request code 1.
                        if (sAppActivity.shouldShowRequestPermissionRationale(permission)) {
                            permissionResult(permission,false, false);
                        }else{
                            //request permission
                            ActivityCompat.requestPermissions(sAppActivity, new String[] { permission }, 1);//callback：onRequestPermissionsResult
                        }
                    }else{
                        permissionResult(permission,true, false);
                    }
                }else {
                    permissionResult(permission,true, false);
                }
            }
        });
    }

    /**
     * Skips every check and always shows the system request. The answer arrives through
     * onRequestPermissionsResult.
     */
    public static void requestPermissionDirect(final String permission, final int luadataId) {
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                permissionCallBackHandler = luadataId;
                Log.d(TAG, "requestPermissionDirect" + permission);
                ActivityCompat.requestPermissions(sAppActivity, new String[] { permission }, 1);//callback：onRequestPermissionsResult
            }
        });
    }

    public static void permissionResult(String permission, boolean success, boolean showSetting){
        // A granted READ_PHONE_STATE refreshes userTel first, so a getPlayerInfo made from the Lua
        // callback sees the number. The "" passed for an interrupted request never matches.
        if (permission.equals(Manifest.permission.READ_PHONE_STATE) && success) {
            getPhoneNumber();
        }
        // The handler fires once and is then reset to 0. A second result with no new check or
        // request sends nothing.
        if(permissionCallBackHandler!=0){
            LuaTable jsoObj = new LuaTable();
            if(success){
                jsoObj.add("code",CODE_SUCCESS);
            } else {
                jsoObj.add("code", CODE_FAIL);
            }
            jsoObj.add("setting",showSetting);
            Log.d(TAG, "permissionResult" + success);
            LuaHelper.callLuaFunctionWithString(jsoObj.toString(),permissionCallBackHandler);
            permissionCallBackHandler=0;
        }
    }

    private static int settingCallBackHandler;
    public static void gotoSetting(int luadataId){
        // Opens this app's settings page. Any return under REQUEST_PRE_SET is reported to Lua as
        // CODE_SUCCESS, whether or not a permission changed.
        GameSDKProxy.settingCallBackHandler = luadataId;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", sAppActivity.getPackageName(), null));
        sAppActivity.startActivityForResult(intent, REQUEST_PRE_SET);
    }

    public static String getVersion(){
        PackageManager packageManager = sAppActivity.getPackageManager();
        String versionCode;
        try {
            // versionCode as a string, for example "37". "1" is returned if the package lookup
            // fails.
            versionCode = "" + packageManager.getPackageInfo(sAppActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "1";
        }
        return versionCode;
    }

    public static void getVersionCode(final int luadataId){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                LuaTable jsoObj = new LuaTable();
                // Uses callLuaRetainFunctionWithString, the same call onProgress uses for
                // non-final updates, not callLuaFunctionWithString.
                jsoObj.add("versionCode",getVersion());
                LuaHelper.callLuaRetainFunctionWithString(jsoObj.toString(), luadataId);
            }
        });
    }

    public static void expansionFilesDelivered(final int luadataId) {
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Builds the expansion file name from the current versionCode, so a file saved for
                // another version counts as missing.
                String obbName = LuaHelper.getExpansionAPKFileName(true, getVersion());
                File expansionFile = new File(LuaHelper.generateSaveFileName(obbName));
                boolean exist = expansionFile.exists();
                // 0 means the caller wants no answer.
                if (luadataId != 0) {
                    LuaTable jsoObj = new LuaTable();
                    jsoObj.add("exist",exist);
                    LuaHelper.callLuaRetainFunctionWithString(jsoObj.toString(),luadataId);
                }
            }
        });
    }

    /**
     * Sends unzip progress to the stored handler. Example: max 200, progress 50 sends code 4 with
     * the retain call; 200 of 200 sends code 0 once and clears the handler. With max 0 and
     * progress 0 the first call already ends it.
     */
    public static void onProgress(int max, int progress){
        if(unzipCallBackHandler!=0){
            LuaTable jsoObj = new LuaTable();
            jsoObj.add("progress", progress);
            jsoObj.add("max", max);
            if(max==progress){
                jsoObj.add("code", CODE_SUCCESS);
                LuaHelper.callLuaFunctionWithString(jsoObj.toString(),unzipCallBackHandler);
                unzipCallBackHandler=0;
            } else {
                jsoObj.add("code", CODE_WAIT);
                LuaHelper.callLuaRetainFunctionWithString(jsoObj.toString(), unzipCallBackHandler);
            }
        }
    }

    /**
     * Reports a fixed 100 of 100 with the result code and stops the worker thread. Nothing is sent
     * when onProgress already ended the run, because that cleared the handler.
     */
    public static void onFinish(Boolean result){
        LuaTable jsoObj = new LuaTable();
        if(result){
            jsoObj.add("code",CODE_SUCCESS);
        } else {
            jsoObj.add("code",CODE_FAIL);
        }
        jsoObj.add("progress",100);
        jsoObj.add("max",100);
        myHandlerThread.quit();
        workHandler.removeCallbacks(null);
        if(unzipCallBackHandler!=0) {
            LuaHelper.callLuaFunctionWithString(jsoObj.toString(), unzipCallBackHandler);
            unzipCallBackHandler=0;
        }
    }

    /**
     * Lua id for the running unzip, 0 when none. startUnZip sets it; onProgress, onFinish and the
     * missing-file path clear it.
     */
    private static int unzipCallBackHandler;
    /**
     * Depth-first: children are deleted before their directory, because a directory must be empty
     * to delete. Only the final delete decides the return value; a child that cannot be deleted
     * shows up as false there.
     */
    public static boolean deleteFile(File dirFile) {
        if(!dirFile.exists()){
            return false;
        }

        if (dirFile.isFile()) {
            return dirFile.delete();
        } else {
            for (File file : dirFile.listFiles()) {
                deleteFile(file);
            }
        }
        return dirFile.delete();
    }
    /**
     * One handler shared by every extraction task.
     */
    static private ZipExtractorHandler zipHandler = new ZipExtractorHandler();
    static private HandlerThread myHandlerThread;
    static private Handler workHandler;
    /**
     * Each call creates a fresh HandlerThread for its one piece of work, and the thread ends once
     * that work is done.
     */
    public static void startUnZip(final String updateDir, final int luadataId) {
        //Create a new thread
        myHandlerThread = new HandlerThread("handler-thread");
        // The Handler must be built after start(), since getLooper() needs a running thread.
        myHandlerThread.start();
        workHandler = new Handler(myHandlerThread.getLooper());
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread before the task starts, so progress callbacks find the
                // handler.
                unzipCallBackHandler = luadataId;
                String obbName = LuaHelper.getExpansionAPKFileName(true, getVersion());
                File expansionFile = new File(LuaHelper.generateSaveFileName(obbName));
                boolean exist = expansionFile.exists();

                if (exist) {
                    // The task gets the expansion file path, the target directory, true and the
                    // shared zipHandler.
                    ZipExtractorTask task = new ZipExtractorTask(expansionFile.getPath(), updateDir, true, zipHandler);
                    task.execute();
                } else {
                    // A missing expansion file reports CODE_FAIL with zero progress, unless
                    // luadataId is 0.
                    if(luadataId!=0){
                        LuaTable jsoObj = new LuaTable();
                        jsoObj.add("code", CODE_FAIL);
                        jsoObj.add("progress",0);
                        jsoObj.add("max",0);
                        LuaHelper.callLuaFunctionWithString(jsoObj.toString(),unzipCallBackHandler);
                        unzipCallBackHandler = 0;
                    }
                }
                // Quits this worker looper after its single job, on both paths.
                Looper.myLooper().quit();
            }
        });
    }

    private static void showTips(String desc) {
        // Uses the quit dialog title, and OK only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(sAppActivity);
        builder.setTitle(sAppActivity.getResources().getString(R.string.quite_title));
        builder.setMessage(desc);
        builder.setPositiveButton(sAppActivity.getResources().getString(R.string.ok_word), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static Boolean isPaying() {
        // Both the id and the params must be set for a pay to count as pending.
        if(curPayId != "" && curPayParams != null) {
            return true;
        }
        return false;
    }

    private static void queryPurchase()
    {
        // Each query disposes the previous helper and builds a new one. Callbacks that find mHelper
        // null after disposePay() stop early.
        disposePay();
        mHelper = new IabHelper(sAppActivity, signKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A setup failure shows a tip and fails the pay only while a pay is pending. The
                // login-time query fails silently.
                if (!result.isSuccess() || mHelper == null) {
                    Log.e(TAG,"Problem setting up In-app Billing: " + result);
                    if (isPaying()) {
                        showTips(sAppActivity.getResources().getString(R.string.google_init_failed));
                        sgPayFail();
                    }
                    return;
                }
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // true asks for SKU details for products along with purchases, and that is
                    // where the prices come from. A query already in progress is only printed and
                    // reports no pay result.
                    mHelper.queryInventoryAsync(true, products, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private static void buyProduct() {
        // Runs on the UI thread.
        sAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // productName, productId, roleId, amount and extInfo must all be present, or
                    // the pay fails. Only productId goes to Google and extInfo goes as the
                    // payload.
                    String productName = curPayParams.getString("productName");
                    String productId = curPayParams.getString("productId");
                    String roleId = curPayParams.getString("roleId");
                    double amount = curPayParams.getDouble("amount");//money
                    String extInfo = curPayParams.getString("extInfo");
                    String orderNum = roleId + "-" + productId + "-" + System.currentTimeMillis();
                    try {
                        // The flow finishes through onActivityResult (RC_INAPP_PAY) and then
                        // mPurchaseFinishedListener.
                        mHelper.launchPurchaseFlow(sAppActivity,
                                productId, RC_INAPP_PAY,
                                mPurchaseFinishedListener, extInfo);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        sgPayFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sgPayFail();
                }
            }
        });
    }

    private static void verifyPurchase(Purchase purchase)
    {
        // PayUtil builds the POST body from the purchase.
        String param = PayUtil.getVerifyInfo(purchase);
        try
        {
            // Network errors and replies that are not JSON are only printed. No pay result is sent
            // and the purchase stays unconsumed, so the next login-time inventory query checks it
            // again.
            HttpUtils.post(verifyUrl, param, new HttpUtils.HttpCallbackListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        JSONObject jObject  = new JSONObject(response);
                        final Object code = jObject.get("code");
                        System.out.println(code);
                        // The helper is only used on the UI thread, so the result is handled there.
                        sAppActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                verifyResult(code, purchase);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }
            });
        }
        catch(Exception e)
        {
            sgPayFail();
        }
    }

    private static void verifyResult(Object code, Purchase purchase) {
        // equals compares against the Integer 0. A reply of {"code":0} matches, but {"code":"0"}
        // or {"code":0.0} counts as failure.
        if ( code.equals(CODE_SUCCESS) ) {
            // Consumption starts before success is reported, and the report does not wait for it
            // to finish.
            consume(purchase);
            sgPaySuccess();
        }
        else {
            sgPayFail();
        }
    }

    private static void consume(Purchase purchase) {
        // An earlier consume callback may have disposed the helper while this purchase was being
        // verified. The purchase then stays owned and is verified again at the next login.
        if (mHelper == null) return;
        try {
            // The consume listener then either buys the pending product or disposes the helper.
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            sgPayFail();
            Log.d(TAG, "Error consuming gas. Another async operation in progress.");
        }
    }

    private static void disposePay() {
        // After this, every listener above stops at its mHelper null check.
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The Facebook login manager sees results only during a Facebook login. The share manager
        // sees every result.
        if(loginType.equals(FACEBOOK) && (fbLoginCb != null)) {
            fbLoginCb.onActivityResult(requestCode, resultCode, data);
        }
        if(fbShareCb != null) {
            fbShareCb.onActivityResult(requestCode, resultCode, data);
        }
        switch(requestCode) {
            case RC_SIGN_IN:
                // getResult throws ApiException on a failed or cancelled sign-in, which reports
                // login failure.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    String token = account.getServerAuthCode();
                    userId = "" + account.getId();
                    email = account.getEmail();
                    String name = "" + account.getDisplayName();
                    // The token sent to Lua is the base64 server auth code, and name is the
                    // display name.
                    sgLoginSuccess(getBase64(token), name);
                } catch (ApiException e) {
                    sgLoginFail();
                }
                break;
            case RC_INAPP_PAY:
                // Skipped when the helper was disposed first, so a late purchase result is
                // dropped.
                if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
                break;
            case RC_LINE_SIGN_IN:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                // Any code other than SUCCESS, cancel included, reports failure.
                if(result.getResponseCode() == LineApiResponseCode.SUCCESS) {
                    userId = result.getLineProfile().getUserId();
                    String userName = result.getLineProfile().getDisplayName();
                    String token = result.getLineCredential().getAccessToken().getTokenString();
                    sgLoginSuccess(token, userName);
                }
                else {
                    sgLoginFail();
                }
                break;
            case REQUEST_PRE_SET:
                // Reported as success whatever the user changed in settings.
                if(settingCallBackHandler!=0){
                    LuaTable jsoObj = new LuaTable();
                    jsoObj.add("code",CODE_SUCCESS);
                    jsoObj.add("msg","require permission success");
                    LuaHelper.callLuaFunctionWithString(jsoObj.toString(),settingCallBackHandler);
                    settingCallBackHandler=0;
                }
                break;
        }
    }
    /**
     * "unknow" is the default value that Lua receives until a value is found.
     */
    private static String loginIp = "unknow";
    private static String userTel = "unknow";
    /**
     * Leaves userTel unchanged without READ_PHONE_STATE. A null number becomes "unknow".
     */
    public static void getPhoneNumber() {
        TelephonyManager phoneMgr = (TelephonyManager)sAppActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(sAppActivity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        userTel = phoneMgr.getLine1Number();
        if(userTel==null){
            userTel="unknow";
        }else {
            if(userTel!=""){
                // Swaps the +82 prefix for 0: "+821012345678" becomes "01012345678".
                if(userTel.startsWith("+82")){//replace to local Number
                    userTel=userTel.replace("+82","0");
                }
            }
        }
        Log.i(TAG,"xxxxx==userTel : "+userTel);
        Log.i(TAG,"xxxxx==loginIp : "+loginIp);
    }

    public static void getPlayerInfo(int luadataId){
        // Answers at once with the current email and userTel, which may still be their defaults.
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_SUCCESS);
        jsoObj.add("msg","get info success");
        jsoObj.add("email",email);
        jsoObj.add("tel",userTel);
        LuaHelper.callLuaFunctionWithString(jsoObj.toString(),luadataId);
    }

    /**
     * The Lua callback runs on this new thread, not on the UI thread.
     */
    public static void pingNet(final String params,final int luadataId){
        new Thread(new Runnable() {
            public void run() {
                LuaTable jsoObj = new LuaTable();
                try {
                    JSONObject jsonparams = new JSONObject(params);
                    String ip = jsonparams.getString("ip");
                    // The ping runs on its own thread, so the UI does not wait for it.
                    PingNetEntity ping = PingNet.ping(new PingNetEntity(ip, 3, 5, new StringBuffer()));
                    Log.i("testPing",ping.getIp());
                    Log.i("testPing", "time=" + ping.getPingTime());
                    Log.i("testPing",""+ping.isResult());
                    // code is CODE_SUCCESS whenever ip parses. isResult() is only logged, and time
                    // is sent as PingNet measured it.
                    jsoObj.add("code",CODE_SUCCESS);
                    jsoObj.add("msg","ping success");
                    jsoObj.add("ip",ping.getIp());
                    jsoObj.add("time",ping.getPingTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsoObj.add("code",CODE_FAIL);
                    jsoObj.add("msg","ping failed");
                }
                LuaHelper.callLuaFunctionWithString(jsoObj.toString(),luadataId);
            }
        }).start();
    }

    public static void unlockAchievement(final String params){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonparams = new JSONObject(params);
                    String achievementId = jsonparams.getString("achievementId");
                    // Unlocks only when a Google account is signed in. Otherwise, or on bad JSON,
                    // nothing happens and nothing is reported.
                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(sAppActivity);
                    if(googleSignInAccount != null)
                        Games.getAchievementsClient(sAppActivity, googleSignInAccount).unlock(achievementId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void showAchievement(final String params,final int luadataId){
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(sAppActivity);
                LuaTable jsoObj = new LuaTable();
                if(googleSignInAccount != null) {
                    // Success is sent as soon as an account exists, before the achievements intent
                    // loads. If that load fails, nothing else is reported.
                    jsoObj.add("code",CODE_SUCCESS);
                    Games.getAchievementsClient(sAppActivity, googleSignInAccount).getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    sAppActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            });
                } else {
                    jsoObj.add("code",CODE_FAIL);
                }
                LuaHelper.callLuaFunctionWithString(jsoObj.toString(),luadataId);
            }
        });
    }

    public static void share(final String params, final int luadataId) {
        sAppActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // All five fields are required for every platform. A missing one reports share
                    // failure to the global onShareResult.
                    JSONObject jsonparams = new JSONObject(params);
                    String plat = jsonparams.getString("plat");
                    String title = jsonparams.getString("title");
                    String desc = jsonparams.getString("desc");
                    String imageUrl = jsonparams.getString("imageUrl");
                    String contentUrl = jsonparams.getString("contentUrl");
                    switch (plat) {
                        case FACEBOOK:
                            // Shares only contentUrl as a link. The outcome arrives through the
                            // callback registered in onCreate, and when the dialog cannot show,
                            // nothing is reported.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentUrl(Uri.parse(contentUrl))
                                        .build();
                                shareDialog.show(linkContent);
                            }
                            break;
                        case LINE:
                        {
                            if (checkApkExist("jp.naver.line.android")) {
                                ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                Bitmap image = null;
                                try {
                                    // imageUrl is read as a local file path. A missing file leaves
                                    // image null and nothing is shared.
                                    image = BitmapFactory.decodeStream(new FileInputStream(imageUrl));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if(image != null) {
                                    // The bitmap is stored in MediaStore to get a content URI LINE
                                    // can open. The intent goes to LINE's chat picker, and no
                                    // share result is reported on this path.
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(sAppActivity.getContentResolver(), image, null, null)));
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                                    intent.putExtra(Intent.EXTRA_TEXT, desc);
                                    intent.setComponent(comp);
                                    sAppActivity.startActivity(Intent.createChooser(intent, ""));
                                }
                            } else {
                                Log.d(TAG, "please install line first");
                            }

                            break;
                        }
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sgShareFail();
                }
            }
        });
    }

    public static boolean checkApkExist(String packagename) {
        if (packagename == null)
            return false;
        try {
            // Any lookup exception, such as an unknown package, means not installed.
            sAppActivity.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends init results to the global onInitResult.
     */
    public static void sgInitSuccess() {
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_SUCCESS);
        jsoObj.add("msg","initSDK success");
        Log.d(TAG, "initSDK : " + CODE_SUCCESS);
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onInitResult");
    }

    public static void sgInitFail() {
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_FAIL);
        jsoObj.add("msg","initSDK failed");
        Log.i(TAG, "initSDK : " + CODE_FAIL);
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onInitResult");
    }

    public static void sgLoginSuccess(String token, String userName) {
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_SUCCESS);
        jsoObj.add("msg","login success");
        jsoObj.add("userId",userId);
        jsoObj.add("account",userId);
        jsoObj.add("token",token);
        jsoObj.add("name",userName);
        jsoObj.add("plat",loginType);
        // channelId is always "10002".
        jsoObj.add("channelId","10002");
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onLoginResult");
        // Each login starts a billing query. With no pay pending, the inventory listener verifies
        // every owned purchase.
        queryPurchase();
    }

    public static void sgLoginFail() {
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_FAIL);
        jsoObj.add("msg","login failed");
        jsoObj.add("plat", loginType);
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onLoginResult");
    }

    public static void sgPaySuccess() {
        // Reports once and clears the handler.
        if (payCallBackHandler != 0) {
            LuaTable jsoObj = new LuaTable();
            jsoObj.add("code",CODE_SUCCESS);
            jsoObj.add("msg","pay success");
            LuaHelper.callLuaFunctionWithString(jsoObj.toString(),payCallBackHandler);
            payCallBackHandler = 0;
        }
    }

    /**
     * Disposes the helper on every failure, even when there is no Lua handler to tell.
     */
    public static void sgPayFail() {
        if(payCallBackHandler!=0){
            LuaTable jsoObj = new LuaTable();
            jsoObj.add("code",CODE_FAIL);
            jsoObj.add("msg","pay failed");
            LuaHelper.callLuaFunctionWithString(jsoObj.toString(),payCallBackHandler);
        }
        disposePay();
    }

    public static void sgShareSuccess() {
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_SUCCESS);
        jsoObj.add("msg","share success");
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onShareResult");
    }

    public static void sgShareFail() {
        LuaTable jsoObj = new LuaTable();
        jsoObj.add("code",CODE_FAIL);
        jsoObj.add("msg","share failed");
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(),"onShareResult");
    }

    /**
     * Sends one key per SKU with a loaded price to the global getProductPrice. Keys follow HashMap
     * order, not the order of products.
     */
    public static void sgSendPayInfo() {
        LuaTable jsoObj = new LuaTable();
        Set<String> set = productPrices.keySet();
        for (Iterator<String> it = set.iterator(); it.hasNext();){
            String sku = it.next();
            jsoObj.add(sku, productPrices.get(sku));
        }
        LuaHelper.callLuaGlobalFunctionWithString(jsoObj.toString(), "getProductPrice");
    }
}
