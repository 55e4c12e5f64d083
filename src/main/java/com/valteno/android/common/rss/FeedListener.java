/*
 * Receives the list of parsed feed records, delivered from FeedParseTask's onPostExecute on the UI
 * thread.
 */
package com.valteno.android.common.rss;

import java.util.List;

public abstract interface FeedListener {
	@SuppressWarnings("rawtypes")
	abstract void onFeedLoaded(List feed);
}
