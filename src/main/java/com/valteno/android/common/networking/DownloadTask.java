/*
 * Runs one HTTP request for a WebRequest on a background thread and hands the result to a listener
 * on the UI thread. doInBackground sends "GET" through fetchBytes and every other method through
 * postBytes, which writes request.body before reading the reply. Both store the last-modified
 * time, response code and message, or the exception, back on the request. onPostExecute then calls
 * whichever of the ResponseListener or DownloadCallback was given and removes this task from
 * manager.tasks. setTimeout and setUseCaches are read when the connection opens, so they need to
 * be called before execute.
 */
package com.valteno.android.common.networking;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

final class DownloadTask extends AsyncTask{
	/**
	 * Returns the array of bytes.
	 */
	private byte[] fetchBytes() {
		// Stays null when any IOException is thrown; the catch block also clears succeeded, which
		// sends onPostExecute down the failure path.
		byte[] data = null;
		
		try {
			URL url = new URL(request.getUrl());
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			
			urlConn.setUseCaches(this.useCaches);
			
			// Every header entry becomes a request property, with its key and value cast to
			// String.
			Iterator it = request.headers.entrySet().iterator();
			
			while(it.hasNext()){
				Map.Entry kvp = (Map.Entry) it.next();
				
				urlConn.setRequestProperty((String)kvp.getKey(), (String)kvp.getValue()); 
			}
			
			// A value of 0 or less keeps the connection's default timeouts; a positive value, for
			// example 5000, gives a 5 s limit to connecting and the same limit to each read.
			if(timeoutMillis > 0){
				urlConn.setConnectTimeout(this.timeoutMillis);
				urlConn.setReadTimeout(this.timeoutMillis);
			}
			
			urlConn.connect();
			
			InputStream in = urlConn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			// The body is read in 512-byte chunks into a growing buffer until read returns -1.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(50);
			byte[] buffer = new byte[512];
			int bytesRead = 0;
			
			while((bytesRead = bis.read(buffer)) != -1){
				baos.write(buffer, 0, bytesRead);
			}
			
			data = baos.toByteArray();
			
			// Response metadata is copied onto the request only after the whole body has been
			// read.
			request.setLastModified(urlConn.getLastModified());
			request.setResponseCode(urlConn.getResponseCode());
			request.setResponseMessage(urlConn.getResponseMessage());
		} catch (IOException e) {
			// The failure is recorded on the request so the listener can inspect it from the
			// request alone.
			request.setException(e);
			request.setResponseMessage(e.getMessage());
			succeeded = false;
		}
		
		return data;
	}
	
	private byte[] postBytes() {
		byte[] data = null;
		
		try {
			URL url = new URL(request.getUrl());
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			
			urlConn.setRequestMethod(manager.method);
			urlConn.setUseCaches(this.useCaches);
			urlConn.setDoOutput(true);
			// The length comes from request.body, so the body must be non-null, and exactly that
			// many bytes are written below.
			urlConn.setFixedLengthStreamingMode(request.body.length);
			
			Iterator it = request.headers.entrySet().iterator();
			
			while(it.hasNext()){
				Map.Entry kvp = (Map.Entry) it.next();
				
				urlConn.setRequestProperty((String)kvp.getKey(), (String)kvp.getValue()); 
			}
			
			if(timeoutMillis > 0){
				urlConn.setConnectTimeout(this.timeoutMillis);
				urlConn.setReadTimeout(this.timeoutMillis);
			}
			
			// The body is written and flushed before the response stream is requested.
			OutputStream out = new BufferedOutputStream(urlConn.getOutputStream());
			
			out.write(request.body, 0, request.body.length);
			out.flush();
			
			urlConn.connect();
			
			InputStream in = urlConn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(50);
			byte[] buffer = new byte[512];
			int bytesRead = 0;
			
			while((bytesRead = bis.read(buffer)) != -1){
				baos.write(buffer, 0, bytesRead);
			}
			
			data = baos.toByteArray();
			
			request.setLastModified(urlConn.getLastModified());
			request.setResponseCode(urlConn.getResponseCode());
			request.setResponseMessage(urlConn.getResponseMessage());
		} catch (IOException e) {
			request.setException(e);
			request.setResponseMessage(e.getMessage());
			succeeded = false;
		}
		
		return data;
	}
	
	/**
	 * The WebRequest whose tasks list this task removes itself from after completing.
	 */
	final WebRequest manager;
	private ResponseListener callback;
	private DownloadCallback listener;
	private boolean useCaches = false;
	/**
	 * Starts true and is cleared only by an IOException in either transfer method.
	 */
	private boolean succeeded = true;
	
	/**
	 * If we cancelled, we don't want to inform listeners of completed downloads 
	 */
	private boolean active = true;
	/**
	 * 0 means no explicit timeout is set.
	 */
	private int timeoutMillis = 0;
	private WebRequest request;
	
	public DownloadTask(WebRequest manager, ResponseListener callback, WebRequest request) {
		super();
		
		this.manager = manager;
		
		// The assert runs only when assertions are enabled; otherwise a null callback is stored,
		// and onPostExecute skips it.
		assert callback != null;
		
		this.callback = callback;
		this.request = request;
	}
	
	/**
	 * Each constructor sets exactly one of callback or listener; the other stays null.
	 */
	public DownloadTask(WebRequest manager, DownloadCallback callback, WebRequest request) {
		super();
		
		this.manager = manager;
		
		assert callback != null;
		
		this.listener = callback;
		this.request = request;
	}

	/**
	 * Cancels the request and suppresses the listener callbacks.
	 */
	public final void cancelRequest(){
		// Clearing active makes a later onPostExecute skip the listeners and the removal from
		// manager.tasks.
		this.cancel(true);
		active = false;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// Every method other than "GET" sends the request body.
		if ("GET".equals(request.method)) return fetchBytes();
		else return postBytes();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		
		active = false;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// Null after a failed transfer.
		byte[] data = (byte[]) obj;
		
		if(active){
			if (this.callback != null){
				if(succeeded){
					// On failure a ResponseListener gets onRequestComplete instead of
					// onResponseReceived, while a DownloadCallback gets onResponse with null data.
					callback.onResponseReceived(request, data);
				} else {
					callback.onRequestComplete(request);
				}
			}
			
			if (this.listener != null) {
				if (succeeded) {
					listener.onResponse(request, data);
				} else { 
					listener.onResponse(request, null);
				}
			}
			
			//Delete Task Object
			WebRequest manager = this.manager;
			
			// The list's own monitor guards the lookup and removal; indexOf returns -1 when this
			// task is not listed, and then nothing is removed.
			synchronized(manager.tasks){
				int i = manager.tasks.indexOf(this);
				
				if(i != -1){
					manager.tasks.remove(i);
				}
			}
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
	
	/** 
	 * Sets the timeout on this request in milliseconds.
	 */
	public final void setTimeout(int millis){
		this.timeoutMillis = millis;
	}
	
	/**
	 * Sets whether or not HTTP Caches should be used on this request
	 */
	public final void setUseCaches(boolean useCaches){
		this.useCaches = useCaches;
	}
}
