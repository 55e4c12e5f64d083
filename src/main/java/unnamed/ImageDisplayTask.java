/*
 * Shows a downloaded bitmap on the main thread, where ImageLoaderThread posts it through the
 * loader's handler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageDisplayTask implements Runnable {
    private final Bitmap bitmap;
    final ImageLoaderThread owner;
    private final PendingRequest req;

    ImageDisplayTask(ImageLoaderThread owner, PendingRequest req, Bitmap bitmap) {
        this.owner = owner;
        this.req = req;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ImageView imageView = (ImageView) this.req.imageRef.get();

        // only display if the view still exists
        // and hasn't been replaced by another image
        if (imageView != null) {
            Object tag = imageView.getTag();

            // A view whose tag no longer equals this request's URL has moved on to another image,
            // and it keeps that image.
            if (tag.equals(this.req.url)) {
                UrlImageLoader.showBitmap(this.owner.loader, imageView, this.bitmap);
            }
        }
    }
}
