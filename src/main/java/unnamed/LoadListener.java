package unnamed;

/**
 * Told when UrlImageLoader has placed a loaded image in its view.
 */
public interface LoadListener {
	/**
	 * Carries no image or view, so a listener must know which load it is watching.
	 */
	public abstract void onImageLoaded();
}
