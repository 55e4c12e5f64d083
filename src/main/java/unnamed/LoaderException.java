/*
 * Checked exception for loader failures, with an optional underlying cause.
 */
package unnamed;

public final class LoaderException extends Exception {
	public LoaderException(String s)
	{
		super(s);
	}

	public LoaderException(String s, Throwable throwable)
	{
		super(s, throwable);
	}
}
