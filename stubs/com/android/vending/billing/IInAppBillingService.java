// Stand-in for the Play Store's in-app billing service interface (v3 shape), in-process only:
// no Parcel marshalling, so a Stub is only ever reached through queryLocalInterface.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Unlike AIDL-generated code, asInterface gives null instead of a proxy for a binder from another
 * process.
 */
public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int api, String pkg, String type) throws RemoteException;

    Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) throws RemoteException;

    Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) throws RemoteException;

    Bundle getPurchases(int api, String pkg, String type, String continueToken) throws RemoteException;

    int consumePurchase(int api, String pkg, String token) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
