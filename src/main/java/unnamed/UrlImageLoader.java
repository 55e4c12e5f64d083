package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.go.abclocal.kgo.android.weather.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads images into ImageViews on a background thread, newest request first, with optional rounded
 * corners and fade-in.
 */
public final class UrlImageLoader {
	// Shows a loaded bitmap in its view, rounding corners and fading in as configured
	static void showBitmap(UrlImageLoader loader, ImageView imageView, Bitmap bitmap) {
		// Only a positive radius rounds; the default 0 shows the bitmap unchanged.
		if (loader.cornerRadius > 0) {
			imageView.setImageBitmap(ImageUtils.roundCorners(bitmap, loader.cornerRadius));
		}
		else { imageView.setImageBitmap(bitmap); }

		// Called once for every image shown, before its fade-in starts.
		if (loader.loadedCallback != null) { loader.loadedCallback.onImageLoaded(); }

		if (loader.fadeIn) {
			imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fadein_image));
		}
		imageView.setVisibility(View.VISIBLE);
	}

	public final void roundCorners() {
		// The only radius this class can set is 5; there is no way back to 0.
		this.cornerRadius = 5;
	}

	public final void setTargetSize(int w, int h) {
		this.targetSize = new IntPair(w, h);
	}

	public final void load(String url, ImageView imageView) {
		ImageUtils.recycleDrawable(imageView);
		
		// The view is cleared so the fade-in does not start from the previous image.
		if (this.fadeIn) { imageView.setImageBitmap(null); }

		// The tag records the latest URL, presumably so an older result can be recognised as
		// stale.
		imageView.setTag(url);

		synchronized (this.pendingRequests) {
			// Inserted at the front, so the most recently requested image is served first.
			this.pendingRequests.add(0, new PendingRequest(
					this, url, new WeakReference(imageView)));

			// A loader thread that has found no request left is ending and takes no more, so a new
			// one is started on the same task (a Thread cannot be restarted).
			if (!this.loading) {
				this.loading = true;
				this.loaderThread = new Thread(this.loaderTask);
				this.loaderThread.start();
			}
		}
	}

	/** The next request to serve, or null when none is left, which ends the loader thread. */
	final PendingRequest nextRequest() {
		synchronized (this.pendingRequests) {
			// Cleared under the same lock load takes. A request added afterwards therefore finds
			// loading false and starts a new thread, so none is left unserved.
			if (this.pendingRequests.isEmpty()) {
				this.loading = false;
				return null;
			}
			// Index 0 holds the newest request, since load inserts there: last in, first out.
			return (PendingRequest) this.pendingRequests.remove(0);
		}
	}

	public final void loadWithCallback(String url, ImageView view,
			LoadListener callback) {
		// A single callback is shared by all loads; a later call replaces it for any pending
		// images.
		this.loadedCallback = callback;
		this.load(url, view);
	}

	public final void disableFadeIn() {
		this.fadeIn = false;
	}

	final ArrayList pendingRequests = new ArrayList();

	/**
	 * new Handler() binds to the looper of the thread that constructs the loader, and throws if
	 * that thread has none.
	 */
	final Handler handler = new Handler();

	private Thread loaderThread;

	/** Whether a loader thread is serving the pending requests; guarded by pendingRequests. */
	private boolean loading;

	private ImageLoaderThread loaderTask;
	IntPair targetSize;
	int cornerRadius;
	boolean fadeIn;
	LoadListener loadedCallback;
	
	public UrlImageLoader() {
		this.loaderTask = new ImageLoaderThread(this);
		this.cornerRadius = 0;
		// Fade-in is on until disableFadeIn is called.
		this.fadeIn = true;
		this.loaderThread = new Thread(this.loaderTask);
	}
}
