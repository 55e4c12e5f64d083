/*
 * Thread that performs one URL load for a UrlLoader after the request's delay. It stores the
 * result, sets the loaded flag and then lets the loader handle the result. Any failure, including
 * an interrupted sleep, becomes an error event.
 */
package unnamed;

final class DelayedLoader extends Thread {
	@Override
	public final void run()
	{
		try
		{
			if (request.delayMillis > 0)
			{
				Thread.sleep(request.delayMillis);
			}

			// For example, 2.5 seconds becomes 2500 ms. The cast truncates, so 0.0015 s becomes 1
			// ms.
			int timeoutMillis = (int)(1000D * timeoutSeconds);
			loader.result = UrlLoader.load(request, timeoutMillis);
			// The flag is set before handleResult runs, so code called from there already sees the
			// load as done.
			loader.loaded.set(true);
			loader.handleResult(loader.result, request);
		}
		catch (Throwable throwable)
		{
			loader.dispatchEvent(new AdEvent("URLLoader.Load.Error", "RuntimeError: " + throwable));
			loader.log.error("load failed on url: " + request.url);
			throwable.printStackTrace();
		}
	}

	final UrlLoader loader;
	final LoadRequest request;
	final double timeoutSeconds;

	DelayedLoader(UrlLoader urlLoader, LoadRequest loadrequest, double seconds)
	{
		super();
		
		loader = urlLoader;
		request = loadrequest;
		timeoutSeconds = seconds;
	}
}
