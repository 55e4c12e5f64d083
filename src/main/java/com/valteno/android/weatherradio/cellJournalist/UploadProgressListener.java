/*
 * Turns each byte count the upload body reports into a whole percent of the task's totalBytes, so
 * 512 of 2048 gives 25, and publishes it through the owning task.
 */
package com.valteno.android.weatherradio.cellJournalist;

final class UploadProgressListener implements ProgressListener {
    final UploadTask task;

    UploadProgressListener(UploadTask uploadTask) {
        this.task = uploadTask;
    }

    @Override
    public final void onProgress(long totalBytesWritten) {
        this.task.publishUploadProgress(new Integer[]{Integer.valueOf((int) (((float) totalBytesWritten) / ((float) this.task.totalBytes) * 100.0f))});
    }
}
