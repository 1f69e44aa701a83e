/*
 * startSetup binds to the Play Store's billing service, and other calls fail with
 * ERROR_REMOTE_EXCEPTION until that connection arrives, because service() throws while it is
 * missing. Inventory queries and consumes run on a new worker thread and post their listener back
 * to the main thread. The purchase flow starts an activity and ends in handleActivityResult, so
 * the host must forward its activity results there. flagStartAsync and flagEndAsync allow one
 * operation at a time, and disposeWhenFinished waits for it before unbinding; results posted after
 * disposal are dropped.
 */
package com.bririrex.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API v3) for one-time products. Every
 * purchase's signature is checked against the app's public key; one that does not verify is
 * never handed out.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Version 3 of the billing API is passed with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    // The service answers SKU details for at most 20 products a query.
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * The service's own codes are 0 and up; the negative codes below are this helper's own, for
     * failures found on the client side, and share IabResult with the service's codes.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int ERROR_REMOTE_EXCEPTION = -1001;
    private static final int ERROR_BAD_RESPONSE = -1002;
    private static final int ERROR_VERIFICATION_FAILED = -1003;
    private static final int ERROR_USER_CANCELLED = -1005;
    private static final int ERROR_SERVICE_UNAVAILABLE = -1011;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by flagStartAsync when another operation is still running, so the caller has to try
     * again later.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Async results are posted back to the main thread whichever thread started the operation.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * volatile because the binder callback writes it and worker threads read it through service().
     * It is null before connection, after a disconnect and after disposal.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mBound;
    /**
     * volatile so that worker threads and posted runnables see disposal; once true, it is never
     * set back to false.
     */
    private volatile boolean mDisposed;
    /**
     * Set when disposal is asked for during an async operation; flagEndAsync then completes the
     * disposal.
     */
    private boolean mDisposeAfterAsync;
    /**
     * Name of the running async operation, or null when none is running; it is read and written
     * only under this object's lock.
     */
    private String mAsyncOperation;
    private int mRequestCode;
    /**
     * Non-null only between a started purchase screen and its result, which is how
     * handleActivityResult tells a live flow from a stray result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds to the billing service; the listener hears on the UI thread whether billing works. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection object is kept so that disposeWhenFinished can unbind this same one.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after disposal is ignored, and the listener is not
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // A non-zero response, e.g. billing not supported for the account, becomes the
                    // setup result's code unchanged.
                    int response = service().isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, "In-app billing supported: " + (response == BILLING_RESPONSE_RESULT_OK));
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_SERVICE_UNAVAILABLE, "Billing service unavailable: " + e.getMessage());
                }
                logDebug("Setup finished. " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The intent names the Play Store package, since Android 5 rejects implicit intents for
        // binding services.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            // bindService returns false when no matching service exists, e.g. on a device without
            // the Play Store; the connection callback then never fires.
            mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w(TAG, "Binding the billing service was refused: " + e);
        }
        // Both a refused bind and an unavailable service are reported at once, so the listener
        // still hears back.
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(ERROR_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Reads the owned in-app purchases and, if asked, the SKU details of itemSkus off the UI
     * thread, and answers on it. No subscriptions are sold, so subsSkus is not read.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
            List<String> subsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The operation is claimed on the calling thread before the worker starts, so a second
        // call fails at once with IabAsyncInProgressException.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                // When querySkuDetails is false an empty list is passed, so the details loop never
                // runs and only owned purchases are read.
                final IabResult result = queryInventory(inv, querySkuDetails ? itemSkus : new ArrayList<String>());
                // The operation is released on the worker before posting, so the listener may
                // start another operation from its callback.
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the helper was disposed of while the query ran.
                        if (!mDisposed) listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, List<String> skus) {
        String pkg = mContext.getPackageName();
        try {
            // Owned purchases come back as two parallel lists, each purchase's JSON and its
            // signature at the same index.
            Bundle owned = service().getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, null);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            int response = responseOf(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error querying owned items.");
            }
            // Lists of different lengths would pair data with the wrong signature, so the whole
            // response is rejected.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(ERROR_BAD_RESPONSE, "Bad owned items response.");
            }
            for (int i = 0; i < data.size(); i++) {
                // An unverified purchase is skipped on its own; the query as a whole still
                // succeeds.
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Owned purchase left out, its signature does not verify: " + data.get(i));
                }
            }
            // SKUs go out in batches of 20, e.g. 45 SKUs are sent as indices 0-19, 20-39 and
            // 40-44. Each subList is copied into a new ArrayList because the Bundle needs one.
            for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(
                        skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
                Bundle details = service().getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
                ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                response = responseOf(details);
                if (response != BILLING_RESPONSE_RESULT_OK || list == null) {
                    // A failing batch ends the query as a failure, though inv keeps the owned
                    // purchases and the details from earlier batches.
                    return new IabResult(list == null ? ERROR_BAD_RESPONSE : response, "Error querying SKU details.");
                }
                for (String json : list) {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            // Thrown by Purchase or SkuDetails when a string does not parse or has no productId.
            return new IabResult(ERROR_BAD_RESPONSE, "Bad JSON while refreshing inventory.");
        }
    }

    /** Starts the service's purchase screen for a result; handleActivityResult ends the flow. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // If the screen starts, the operation stays claimed after this method returns, and only
        // handleActivityResult releases it.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // extraData is sent as the developer payload, which Purchase later reads back from the
            // purchase JSON.
            Bundle buy = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            int response = responseOf(buy);
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // A missing intent counts as a bad response even when the code is OK; otherwise the
            // service's own code is kept.
            failure = new IabResult(pendingIntent == null ? ERROR_BAD_RESPONSE : response, "Unable to buy " + sku);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            mPurchaseListener = null;
            failure = new IabResult(ERROR_REMOTE_EXCEPTION, "Could not start the purchase screen: " + e);
        }
        // On each failure path the operation is released before the listener is told, with a null
        // purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Turns the purchase screen's result into a verified Purchase or a failure. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Results with another request code, or results arriving when no flow is open, are ignored
        // here.
        if (requestCode != mRequestCode || listener == null) return;
        // The flow is cleared and released first, so a second delivery of the same result is
        // ignored.
        mPurchaseListener = null;
        flagEndAsync();
        // With no Intent there is no response code, so OK is assumed; with RESULT_OK the case then
        // fails on the missing data check as ERROR_BAD_RESPONSE.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : responseOf(data.getExtras());
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        IabResult result;
        // A cancel takes precedence over any response code the Intent carries.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(ERROR_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A bad resultCode with an OK response still needs a failure code, so
            // ERROR_BAD_RESPONSE is used, e.g. resultCode 5 with response 0 gives -1002.
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? ERROR_BAD_RESPONSE : response,
                    "Problem purchasing item, result code " + resultCode);
        } else if (json == null || signature == null) {
            result = new IabResult(ERROR_BAD_RESPONSE, "Purchase data or signature missing.");
        } else if (!verifyPurchase(json, signature)) {
            result = new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                purchase = new Purchase(json, signature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
            } catch (JSONException e) {
                result = new IabResult(ERROR_BAD_RESPONSE, "Bad purchase JSON.");
            }
        }
        logDebug("Purchase finished. " + result);
        listener.onIabPurchaseFinished(result, purchase);
    }

    /** Consumes a purchase off the UI thread, so it can be bought again; answers on the UI thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // An empty token fails locally without calling the service; Purchase holds an
                    // empty string when purchaseToken is absent.
                    response = purchase.getToken().isEmpty() ? ERROR_BAD_RESPONSE
                            : service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = ERROR_REMOTE_EXCEPTION;
                }
                // Any non-zero code, the service's own included, makes this result a failure.
                final IabResult result = new IabResult(response, "Consuming " + purchase.getSku());
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed) listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Unbinds from the service now, or once the running async operation ends. */
    public synchronized void disposeWhenFinished() {
        // During an async operation disposal is deferred, and the helper keeps working until
        // flagEndAsync calls back in.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        // From here on flagStartAsync throws IllegalStateException, and listeners already posted
        // are dropped.
        mDisposed = true;
        mService = null;
        // mBound makes a repeat call, or a call after a failed bind, skip unbindService, which
        // throws for a connection that is not bound.
        if (mBound) {
            mBound = false;
            mContext.unbindService(mServiceConn);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because "
                    + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
        // This re-enters disposeWhenFinished under the same reentrant lock; with mAsyncOperation
        // already null, disposal now completes.
        if (mDisposeAfterAsync) disposeWhenFinished();
    }

    private IInAppBillingService service() throws RemoteException {
        IInAppBillingService service = mService;
        // A missing connection becomes a RemoteException, so callers handle it on the same path as
        // a failed remote call.
        if (service == null) throw new RemoteException("Billing service not connected.");
        return service;
    }

    /** The service sends RESPONSE_CODE as an int or a long; a missing one means OK. */
    private static int responseOf(Bundle b) {
        // A null Bundle, as from an Intent without extras, takes the same path as a missing code.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        // Int and long values both arrive as Number, e.g. 7L becomes 7; any other type maps to
        // ERROR_BAD_RESPONSE.
        return o instanceof Number ? ((Number) o).intValue() : ERROR_BAD_RESPONSE;
    }

    /** SHA1withRSA over the purchase JSON, checked against the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // A new verifier is built on each call, so checks on worker and UI threads share no
            // state.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The base64 X.509 key passed to the constructor is decoded again on every check.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            verifier.update(signedData.getBytes("UTF-8"));
            // Any failure, including bad base64 or a bad key, counts as not verified.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Purchase signature check failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
