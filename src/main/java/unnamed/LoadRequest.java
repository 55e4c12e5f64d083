package unnamed;

public final class LoadRequest {
	/**
	 * A new request starts with no retries and no delay.
	 */
	public LoadRequest(String url, String label)
	{
		this.retryCount = 0;
		this.delayMillis = 0L;
		this.url = url;
		this.label = label;
	}
	/**
	 * Contains the URL that is loaded.
	 */
	public String url;
	/**
	 * Contains the label for this load request.
	 */
	public String label;
	/**
	 * Neither field is set here; both stay null until assigned.
	 */
	public String contentType;
	public String responseBody;
	public int retryCount;
	/**
	 * How many millis to wait before sending the request.
	 */
	public long delayMillis;
}
