/*
 * Callback that receives the running count of bytes written so far.
 */
package com.valteno.android.weatherradio.cellJournalist;

public interface ProgressListener {

	public void onProgress( long totalBytesWritten );
}
