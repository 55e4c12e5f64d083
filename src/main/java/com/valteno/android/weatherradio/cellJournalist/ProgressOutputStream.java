/*
 * Passes writes through to a wrapped stream, counts the bytes and reports the cumulative total to
 * a ProgressListener after every write.
 */
package com.valteno.android.weatherradio.cellJournalist;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private long bytesWritten;

	public ProgressOutputStream( OutputStream delegate, ProgressListener listener ) {
		super( delegate );
		this.listener = listener;
		this.bytesWritten = 0;
	}

	@Override
	public final void write( int oneByte ) throws IOException {
		out.write( oneByte );
		bytesWritten++;
		listener.onProgress( bytesWritten );
	}

	/**
	 * Overriding the array form bypasses FilterOutputStream's default of writing one byte at a
	 * time. Each chunk is forwarded whole and reported once.
	 */
	@Override
	public final void write( byte[] buffer, int offset, int length ) throws IOException {
		out.write( buffer, offset, length );
		bytesWritten += length;
		listener.onProgress( bytesWritten );
	}
}
