package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder glue for BillingService: a service implements it by extending this class, a client turns
 * the binder it was given into a BillingService with asInterface.
 */
public abstract class BillingServiceStub extends Binder implements BillingService {
	/**
	 * Must equal the descriptor of the remote service; it is written and checked on every call.
	 */
	private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	/**
	 * The only call; its code must match the one the service expects.
	 */
	static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

	public BillingServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns the local object when the binder lives in this process, else a proxy that sends
	 * each call over the binder; null for a null binder.
	 */
	public static BillingService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local instanceof BillingService) {
			return (BillingService) local;
		}
		return new Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == TRANSACTION_sendBillingRequest) {
			data.enforceInterface(DESCRIPTOR);
			// A leading int flags the Bundle: 0 means null, anything else means a Bundle follows.
			// The proxy writes the same layout.
			Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
			Bundle result = sendBillingRequest(request);
			// The reply starts with the no-exception marker that the proxy's readException checks.
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, 0);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		// Other codes, including the interface query, go to Binder.
		return super.onTransact(code, data, reply, flags);
	}

	private static final class Proxy implements BillingService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public Bundle sendBillingRequest(Bundle request) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				if (request != null) {
					data.writeInt(1);
					request.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
				// Throws here if the remote side wrote an exception instead of a result.
				reply.readException();
				return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
			} finally {
				// Both parcels come from a pool and go back to it even when the call throws.
				reply.recycle();
				data.recycle();
			}
		}
	}
}
