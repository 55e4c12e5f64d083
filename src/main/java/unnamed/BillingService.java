package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The in-app billing (version 1) service interface, as the Market billing service exposes it:
 * one call that takes a request Bundle and answers with a result Bundle.
 */
public interface BillingService extends IInterface {
	/**
	 * The request and the result may each be null; both cross the binder as Bundles.
	 */
	Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
