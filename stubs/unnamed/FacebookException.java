// Stands in for the old Facebook Android SDK's DialogError (com.facebook.android), which is not on
// Maven; the app names it unnamed.FacebookException. A login that could not be carried out.
package unnamed;

public class FacebookException extends Exception {
	public FacebookException(String message, Throwable cause) {
		super(message, cause);
	}
}
