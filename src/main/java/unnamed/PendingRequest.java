/*
 * Queued image load: URL plus a weak reference to the target view, letting discarded views be
 * collected.
 */
package unnamed;

import java.lang.ref.WeakReference;

final class PendingRequest {
	public String url;
	public WeakReference imageRef;
	public PendingRequest(UrlImageLoader imageLoader, String url, WeakReference imageRef) {
		this.loader = imageLoader;
		this.url = url;
		this.imageRef = imageRef;
	}

	final UrlImageLoader loader;
}
