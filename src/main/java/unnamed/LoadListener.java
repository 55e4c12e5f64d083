package unnamed;

/**
 * Told when ImageLoader2 has placed a loaded image in its view.
 */
public interface LoadListener {
	public abstract void onImageLoaded();
}
