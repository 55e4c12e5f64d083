/*
 * Cookie store backed by a map from URL to cookie string, logging each cookie it stores.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

public final class CookieStoreImpl implements CookieStore {
	@SuppressWarnings("unchecked")
	public CookieStoreImpl()
	{
		this.log = Logger.getLogger(this);
		this.cookies = new HashMap();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public final void clearCookies()
	{
		// Removing through the iterator empties the map in place, and an empty map is left
		// unchanged.
		for (Iterator i = cookies.keySet().iterator(); i.hasNext();)
		{
			i.next();
			i.remove();
		}
	}
	
	@Override
	public final String getCookie(String url)
	{
		// Returns null for a URL that has never been set.
		return (String)cookies.get(url);
	}
	@SuppressWarnings("unchecked")
	
	@Override
	public final void setCookie(String key, String value)
	{
		// Setting the same key again overwrites the earlier cookie.
		cookies.put(key, value);
		log.debug("got cookie: " + value + ", for url: " + key);
	}

private final Logger log;
private HashMap cookies;		
static public String defaultCookie = "_uid=UID_PLACEHOLDER;expires=Dec, 21 Aug 2012 06:40:41 GMT;domain=.fwmrm.net;path=/;";
}
