/*
 * Keeps the current list of school closings, refreshed by a FeedFetchTask that a
 * PeriodicTaskRunner starts every 5 × millisPerMinute from construction on, and exposes it to
 * observers. parseFeed reads the XML into a map of feed-level fields plus a "records" list of
 * per-record field maps. parseClosings then turns those records into SchoolClosing objects sorted
 * by name. Either step that fails leaves a null result and a message in errorMessage.
 */
package unnamed;

import android.util.Xml;

import com.valteno.android.common.extras.PeriodicTaskRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Observable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SchoolClosingsManager extends Observable {
	private static SchoolClosingsManager instance;

	public static String fileTag = "file";
	public static String closingTag = "closing";
	/**
	 * Field names read inside a "closing" element; the alternate layout uses "record" elements and
	 * recordFields.
	 */
	public static ArrayList closingFields = new ArrayList(Arrays.asList("name", "name1", "name2",
			"status", "status2", "statuscode", "entitytype", "entitytypecode", "city", "county", "state",
			"zip", "group", "updatetime", "entityid"));

	public static String dataTag = "data";
	public static ArrayList dataFields = new ArrayList(Arrays.asList("source", "export_type", "num_closings",
			"run_date", "run_epoch"));

	public static String recordTag = "record";
	public static ArrayList recordFields = new ArrayList(Arrays.asList("rec_id", "forced_organization_name",
			"organization_name1", "organization_name2", "organization_name3", "alt_organization_name",
			"forced_county_name", "county_name1", "county_name2", "alt_county_name", "cat_code",
			"category_name1", "category_name2", "forced_status_name", "status_name1", "status_name2",
			"alt_status_text", "status_code", "status2_name1", "status2_name2", "status_code2", "expiration",
			"updated", "comments_line1", "comments_line2", "comments_line3", "address1", "address2", "city",
			"state", "zipcode", "organization_homepage"));

	ArrayList closings;
	PeriodicTaskRunner poller;
	private FeedFetchTask fetchTask;
	String feedUrl;
	String errorMessage;

	private SchoolClosingsManager() {
		long interval = TimeUtils.millisPerMinute * 5;

		fetchTask = new FeedFetchTask(this);
		// Polling starts in the constructor, so the first getInstance call begins fetching;
		// stopUpdates and startUpdates pause and resume it.
		poller = new PeriodicTaskRunner(fetchTask, interval, 10000L);

		poller.resume();
	}

	public static SchoolClosingsManager getInstance() {
		if (instance == null) {
			instance = new SchoolClosingsManager();
		}

		return instance;
	}

	private ArrayList parseClosings(HashMap feedMap) {
		if (feedMap == null) {
			// A missing map gives an empty list, unlike a parse error, which gives null.
			return new ArrayList();
		}

		ArrayList closingsArray = new ArrayList(feedMap.size());

		try {
			ArrayList records = (ArrayList) feedMap.get("records");
			// A feedMap with no "records" entry makes the loop below throw, which ends in a null
			// result and the parse error message.
			HashMap firstRecord = records == null || records.size() == 0 ? null : (HashMap) records.get(0);

			String forcedName = firstRecord == null ? null : (String) firstRecord
					.get("forced_organization_name");
			String record1 = firstRecord == null ? null : (String) firstRecord.get("organization_name1");
			String record2 = firstRecord == null ? null : (String) firstRecord.get("organization_name2");
			String record3 = firstRecord == null ? null : (String) firstRecord.get("organization_name3");
			String alt = firstRecord == null ? null : (String) firstRecord.get("alt_organization_name");

			// The first record decides whether the feed uses the organization name fields
			boolean newStyle = forcedName != null || record1 != null || record2 != null || record3 != null
					|| alt != null;

			// Example: a first record with only organization_name2 selects the organization and
			// status_name fields for every record, even for records that carry "name".
			for (HashMap record : (ArrayList<HashMap>) records) {
				String name;
				String status;

				if (newStyle) {
					name = (String) record.get("forced_organization_name");
					name = name == null ? (String) record.get("organization_name1") : name;
					name = name == null ? (String) record.get("organization_name2") : name;
					name = name == null ? (String) record.get("organization_name3") : name;
					name = name == null ? (String) record.get("alt_organization_name") : name;

					status = (String) record.get("forced_status_name");
					status = status == null ? (String) record.get("status_name1") : status;
					status = status == null ? (String) record.get("status_name2") : status;
					status = status == null ? (String) record.get("alt_status_text") : status;
				} else {
					name = (String) record.get("name");
					name = name == null ? (String) record.get("name1") : name;
					name = name == null ? (String) record.get("name2") : name;

					status = (String) record.get("status");
				}

				// One record lacking a name or a status discards the whole feed; the exception
				// only carries control to the catch below.
				if (name == null || status == null) {
					throw new XmlPullParserException("WDTSchoolClosingsManager");
				}

				closingsArray.add(new SchoolClosing(name, status));
			}

			Collections.sort(closingsArray, new ClosingNameComparator(this));
		} catch (Exception e) {
			// Null, not an empty list, marks a failed parse for the caller.
			closingsArray = null;
			errorMessage = "An error occurred parsing the closings feed.";
		}

		return closingsArray;
	}

	public final ArrayList parseFeed(InputStream stream) {
		ArrayList closings = null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);

			int eventType = parser.getEventType();
			HashMap feedMap = null;
			ArrayList recordsArray = null;

			String tagName = null;

			HashMap currentClosing = null;

			boolean done = false;

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					feedMap = new HashMap();
					break;
				case XmlPullParser.START_TAG:
					// Lowercased, so "<Closing>" and "<closing>" both match.
					tagName = parser.getName().toLowerCase();

					if (fileTag.equals(tagName) || dataTag.equals(tagName)) {
						// Each file or data element starts a new records list.
						recordsArray = new ArrayList();
					}

					if (dataFields.contains(tagName)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// which the next() call at the end of the loop steps past, so field end
						// tags never reach the END_TAG case.
						feedMap.put(tagName, parser.nextText());
					}

					if (closingTag.equals(tagName) || recordTag.equals(tagName)) {
						currentClosing = new HashMap();
					}

					if (closingFields.contains(tagName) || recordFields.contains(tagName)) {
						// A field tag outside any record finds currentClosing null and throws; the
						// outer catch turns that into an error.
						currentClosing.put(tagName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName().toLowerCase();

					if ((closingTag.equals(tagName) || recordTag.equals(tagName)) && currentClosing != null) {
						recordsArray.add(currentClosing);
					}

					if (fileTag.equals(tagName) || dataTag.equals(tagName)) {
						feedMap.put("records", recordsArray);
						// Parsing stops at the first closing file or data tag, and anything after
						// it is ignored.
						done = true;
					}
				}

				eventType = parser.next();
			}

			// Cleared before parseClosings, which may set its own message.
			errorMessage = null;
			// feedMap is null only if no START_DOCUMENT event was seen, and parseClosings answers
			// that with an empty list.
			closings = parseClosings(feedMap);
		} catch (Exception e) {
			errorMessage = "An error occurred reading the closings feed.";
		}

		return closings;
	}

	public final void setFeedUrl(String url) {
		feedUrl = url;
	}

	public final void stopUpdates() {
		poller.pause();
	}

	public final void startUpdates() {
		poller.resume();
	}

	/**
	 * Overridden so that FeedFetchTask, in this package, can mark a new result.
	 */
	@Override
	protected final synchronized void setChanged() {
		super.setChanged();
	}

	public final int getClosingCount() {
		return closings == null ? 0 : closings.size();
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final ArrayList getClosings() {
		// A shallow clone: callers can reorder the copy freely, but the SchoolClosing objects are
		// shared.
		return closings == null ? null : (ArrayList)closings.clone();
	}
}
