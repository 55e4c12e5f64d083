// Stands in for the old Facebook Android SDK's FacebookError (com.facebook.android), which is not
// on Maven; the app names it in package unnamed. An error reported by Facebook.
package unnamed;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
