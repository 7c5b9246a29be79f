/*
 * Stand-in for the Play Store's in-app billing interface (IInAppBillingService.aidl, API 3), which
 * no registry serves: only the members that BillingRegistry_V2 calls. The store's side of it is
 * StoreBillingService in stubs/host.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Has no onTransact, so calls arriving through transact reach none of these methods, unlike
	 * the generated AIDL Stub.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The store runs in this process here, so the binder is always the local interface.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			// A binder from another process gives null here, unlike the generated code, which
			// wraps it in a proxy.
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
