/*
 * Stand-in for the Market app's billing interface (the AIDL interface
 * com.android.vending.billing.IMarketBillingService), written the way AIDL output is used.
 * Only the local (same process) path: asInterface gives the interface held by the binder, or null.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	public static abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMarketBillingService) {
				return (IMarketBillingService) iin;
			}
			// A binder from another process gives null here, where generated AIDL code would wrap
			// it in a proxy.
			return null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
