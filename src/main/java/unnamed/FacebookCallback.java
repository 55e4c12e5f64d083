/*
 * Receives login outcomes, fetched data and errors from the Facebook listeners.
 */
package unnamed;

public interface FacebookCallback {
	
	void onLoggedIn();
	
	void onDataReceived(RequestType type, Object data);
	
	void onError(String message);
	
	void onCancel();
}
