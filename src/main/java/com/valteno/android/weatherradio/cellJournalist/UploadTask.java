/*
 * Sends the photo and text fields held by the upload activity as one multipart POST, with a
 * horizontal progress dialog while it runs. onPreExecute builds and shows the dialog on the UI
 * thread, then doInBackground calls uploadFile. uploadFile assembles the body, stores its length
 * in totalBytes before sending so UploadProgressListener can turn byte counts into percents, and
 * executes the request. Progress reaches the dialog through publishUploadProgress and
 * onProgressUpdate. Any Exception or OutOfMemoryError sets failed; onPostExecute then shows an
 * error toast and keeps the form open, and otherwise finishes the activity.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.BasicHttpContext;

import unnamed.AtomFeedLoader;

final class UploadTask extends AsyncTask {
    final WDTCellJournalistUploadActivity activity;
    /**
     * Byte count used as the divisor for percent progress; set to the body's length once all parts
     * are added.
     */
    long totalBytes;
    private ProgressDialog progressDialog;
    /**
     * Set when the upload fails, so that onPostExecute keeps the form open and says so.
     */
    private boolean failed;

    UploadTask(WDTCellJournalistUploadActivity activity) {
        this.activity = activity;
    }

    // Lets the progress listener publish progress, since publishProgress is protected
    final void publishUploadProgress(Integer[] values) {
        publishProgress(values);
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setMessage("Uploading ...");
        this.progressDialog.setIndeterminate(false);
        // The horizontal bar, so setProgress shows a 0 to 100 percent fill.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setProgress(0);
        this.progressDialog.show();
    }

    /**
     * Builds the body from the feed loader's upload URL, title and name plus the activity's three
     * text fields and bitmap, then posts it. It returns null on every path, so the outcome travels
     * only through the failed field.
     */
    private Void uploadFile() {
        try {
            AtomFeedLoader atomFeedLoader = AtomFeedLoader.getInstance();
            DefaultHttpClient client = new DefaultHttpClient();
            // Takes the proxy the system settings name, as the platform's own client does.
            client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null));
            BasicHttpContext context = new BasicHttpContext();
            HttpPost post = new HttpPost(atomFeedLoader.getUploadUrl());
            ProgressRequestBody entity = new ProgressRequestBody(new UploadProgressListener(this));
            entity.addPart("vendorId", new StringBody(atomFeedLoader.getTitle()));
            entity.addPart("partitionId", new StringBody(atomFeedLoader.getName()));
            entity.addPart("tags", new StringBody(""));
            entity.addPart("title", new StringBody(this.activity.titleField.getText().toString()));
            entity.addPart("description", new StringBody(this.activity.descriptionField.getText().toString()));
            entity.addPart("email", new StringBody(this.activity.emailField.getText().toString()));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // At quality 100 the whole JPEG sits in memory as a byte array; an OutOfMemoryError
            // here is caught below and marks the upload failed.
            this.activity.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            entity.addPart("datafile", new ByteArrayBody(bos.toByteArray(), "image.jpg"));
            // Read only after every part is added, so the percent divisor covers the full body
            // rather than just the fields added so far.
            this.totalBytes = entity.getContentLength();
            post.setEntity(entity);
            HttpResponse response = client.execute(post, context);
            // A status outside 2xx, such as 404 for an unknown partition, is a failed upload.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new IOException(response.getStatusLine().toString());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Read through the server's reply, giving up after about a hundred lines
            boolean hasLines = true;
            int count = 0;
            while (hasLines) {
                // Each pass reads one line. The loop ends at end of stream, or on the pass where
                // count has already reached 100, so at most 101 lines are read. The reply's text
                // is not kept.
                if (reader.readLine() != null && count < 100) {
                    hasLines = true;
                } else {
                    hasLines = false;
                }
                count++;
            }
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            this.failed = true;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            this.failed = true;
            return null;
        } finally {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected final Object doInBackground(Object... vals) {
        return uploadFile();
    }

    @Override
    protected final void onPostExecute(Object o) {
        this.progressDialog.dismiss();
        // failed is set on the background thread and read here, after doInBackground has returned.
        if (this.failed) {
            Toast.makeText(this.activity, "Error while uploading image", Toast.LENGTH_LONG).show();
        } else {
            this.activity.finish();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        // publishUploadProgress passes its Integer[] straight in as the varargs array, which is
        // why progress can be cast back to Integer[] and its first element read as the percent.
        this.progressDialog.setProgress(((Integer[]) progress)[0].intValue());
    }
}
