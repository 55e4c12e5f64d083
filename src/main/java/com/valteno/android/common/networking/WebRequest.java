/*
 * Holds one HTTP request: the URL, method, headers, timeout, cache flag and an optional
 * If-Modified-Since value, plus an extra object and request type that callers read back when the
 * reply arrives. execute, executeWithHandler and postAsync each hand this object to a new
 * DownloadTask. performRequest opens the connection itself, records the response code, message,
 * Last-Modified time or any IOException on this object, and returns the body bytes. Tasks started
 * through execute and executeWithHandler are kept so that cancelAll can stop them.
 */
package com.valteno.android.common.networking;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class to simplify sending HTTP requests.
 * 
 */

public class WebRequest {
	/**
	 * "GET" unless postAsync set "POST"; a DownloadTask sends the body for any method but "GET".
	 */
	String method = "GET";
	/**
	 * Header values must be Strings, because performRequest casts each key and value to String.
	 */
	HashMap headers;
	private String url = null;
	private long lastModified = 0;
	private int responseCode = 0;
	private String responseMessage = null;
	private IOException exception = null;
	private String ifModifiedSince = null;
	private boolean useCaches = false;
	/**
	 * The timeout is in milliseconds, so 30 * 1000 means 30 seconds, and it is applied to both
	 * connect and read. A value of zero or less leaves the connection defaults in place.
	 */
	private int timeout = 30 * 1000;
	/**
	 * This list is shared with cancelAll, so every access to it synchronizes on the list itself.
	 */
	ArrayList tasks;
	private Object extra;
	private int requestType;
	byte[] body = new byte[0];

	private static final String userAgent = "Android iMWR 2.0 ("
			+ Build.MODEL + " - Android "
			+ Build.VERSION.RELEASE + ", SDK "
			+ Build.VERSION.SDK_INT + ")";

	public WebRequest(String urlIn) {
		url = urlIn;
		headers = new HashMap();
		this.headers.put("User-Agent", userAgent);
		tasks = new ArrayList();
	}

	public final String getUrl() {
		return url;
	}

	public final void setResponseCode(int responseCodeIn) {
		responseCode = responseCodeIn;
	}

	public final void setLastModified(long lastModifiedIn) {
		lastModified = lastModifiedIn;
		// The header uses Date.toString formatting. performRequest later overwrites lastModified
		// with the value from the response.
		ifModifiedSince = (new Date(lastModifiedIn)).toString();
	}

	public final void execute(ResponseListener responseListener) {
		DownloadTask task = new DownloadTask(this, responseListener, this);
		task.setUseCaches(useCaches);
		if (timeout > 0)
			task.setTimeout(timeout);
		task.execute();
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	public final void executeWithHandler(DownloadCallback responseHandler) {
		DownloadTask task = new DownloadTask(this, responseHandler, this);
		task.setUseCaches(useCaches);
		if (timeout > 0)
			task.setTimeout(timeout);
		task.execute();
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	public final void setException(IOException e) {
		exception = e;
	}

	public final void setExtra(Object obj) {
		extra = obj;
	}

	public final void setResponseMessage(String message) {
		responseMessage = message;
	}

	public final void addHeader(String key, String value) {
		headers.put(key, value);
	}

	public final void setUseCaches(boolean enable) {
		useCaches = enable;
	}

	public final void setBody(byte[] data) {
		body = data;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final void setRequestType(int requestTypeIn) {
		requestType = requestTypeIn;
	}

	public final void postAsync(ResponseListener responseListener) {
		// The method stays "POST" on this object, so later execute calls also post. This task is
		// not added to tasks, so cancelAll cannot reach it.
		method = "POST";
		DownloadTask task = new DownloadTask(this, responseListener, this);
		task.setUseCaches(useCaches);
		if (timeout > 0)
			task.setTimeout(timeout);
		task.execute();
	}

	public final String getResponseMessage() {
		return responseMessage;
	}

	public final IOException getException() {
		return exception;
	}

	public final void resetTimeout() {
		timeout = 30 * 1000;
	}

	public final long getLastModified() {
		return lastModified;
	}

	public final int getRequestType() {
		return requestType;
	}

	public final Object getExtra() {
		return extra;
	}

	public final void cancelAll() {
		synchronized (tasks) {
			Iterator iterator = tasks.iterator();
			while (iterator.hasNext()) {
				DownloadTask task = (DownloadTask) iterator.next();
				task.cancelRequest();
			}

			tasks.clear();
		}
	}

	/**
	 * Performs the request specified by this object.
	 * 
	 * @return The data downloaded by the request.
	 */
	public final byte[] performRequest() {
		byte[] buffer = null;

		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod(method);
			conn.setUseCaches(useCaches);

			for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry pairs = (Map.Entry) it.next();
				conn.setRequestProperty((String) pairs.getKey(),
						(String) pairs.getValue());
			}

			if ((timeout > 0)) {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
			}

			if (ifModifiedSince != null) {
				conn.setRequestProperty("If-Modified-Since", ifModifiedSince);
			}

			conn.connect();

			// Only GET reads the response body. For any other method the returned buffer stays
			// null, even when the request succeeds.
			if ("GET".equals(method)) {
				// Get the response data
				BufferedInputStream is = new BufferedInputStream(conn
						.getInputStream(), 16 * 1024);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(16 * 1024);

				// The stream is copied in 16 KB chunks until read returns -1.
				byte[] buff = new byte[16 * 1024];
				int read;

				while ((read = is.read(buff, 0, buff.length)) != -1) {
					baos.write(buff, 0, read);
				}
				baos.flush();
				buffer = baos.toByteArray();
				is.close();
				baos.close();
			}

			// These values are read for every method, so POST callers still get the code and
			// message.
			lastModified = conn.getLastModified();
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();
		} catch (IOException e) {
			// If the read fails, buffer is still null and responseCode keeps its earlier value,
			// which starts at 0. If only getResponseCode fails, the downloaded body is still
			// returned.
			exception = e;
			responseMessage = e.getMessage();
		}
		return buffer;
	}

}
