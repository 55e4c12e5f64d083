/*
 * Contract for storing, reading and clearing cookie strings keyed by URL.
 */
package unnamed;

public interface CookieStore {
	
	public String getCookie(String url);
	public abstract void clearCookies();
	public abstract void setCookie(String url, String cookie);
}
