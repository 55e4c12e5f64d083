/*
 * Multipart request body that reports upload progress by writing its content through a
 * ProgressOutputStream wrapped around the destination stream.
 */
package com.valteno.android.weatherradio.cellJournalist;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public final class ProgressRequestBody extends MultipartEntity {

	private final ProgressListener listener;

	public ProgressRequestBody( ProgressListener listener ) {
		this.listener = listener;
	}

	@Override
	public final void writeTo( OutputStream sink ) throws IOException {
		// Each writeTo call creates a new counter, so a repeated write starts counting from zero.
		super.writeTo( new ProgressOutputStream( sink, listener ) );
	}
}
