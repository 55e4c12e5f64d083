package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML property list (the bundled plists and the forecast feed): dict gives a
 * LinkedHashMap in document order, array an ArrayList, string a String, integer an Integer (a Long
 * when it does not fit), real a Double, true and false a Boolean; date and data are kept as their
 * text. The document is read once, on the first call.
 */
public final class ForecastParser {
	private InputStream stream;
	private Object root;
	/**
	 * Set before reading, so a failed read is not retried; later calls return the same root, null
	 * after a failure.
	 */
	private boolean parsed;

	/**
	 * The stream may be null (an asset that could not be opened); it then reads as an empty dict.
	 */
	public ForecastParser(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * Returns the root dict, or null when the root is not a dict or the document cannot be read.
	 */
	public final HashMap parse() {
		Object value = readRoot();
		return (value instanceof HashMap) ? (HashMap) value : null;
	}

	/**
	 * Returns the root array, or null when the root is not an array.
	 */
	public final ArrayList getRootArray() {
		Object value = readRoot();
		return (value instanceof ArrayList) ? (ArrayList) value : null;
	}

	/**
	 * The station ids listed in a root array, as strings; empty when there is none.
	 */
	public final ArrayList getStationIds() {
		ArrayList ids = new ArrayList();
		ArrayList entries = getRootArray();
		if (entries != null) {
			for (Object entry : entries) {
				ids.add(String.valueOf(entry));
			}
		}
		return ids;
	}

	private Object readRoot() {
		if (!parsed) {
			parsed = true;
			// A null stream gives an empty dict, so parse returns an empty map rather than null.
			if (stream == null) {
				root = new LinkedHashMap();
			} else {
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(stream, null);
					int event = parser.next();
					// Skips to the first start tag other than plist, so the value inside the plist
					// wrapper becomes the root; with no such tag root stays null.
					while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.START_TAG && !parser.getName().equals("plist"))) {
						event = parser.next();
					}
					if (event == XmlPullParser.START_TAG) {
						root = readValue(parser);
					}
				} catch (XmlPullParserException e) {
					root = null;
				} catch (IOException e) {
					root = null;
				} finally {
					try {
						// The stream is closed after its one read, whether the read succeeded or
						// not.
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return root;
	}

	/**
	 * Reads the value whose start tag the parser is on, and leaves the parser on its end tag.
	 */
	private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if (tag.equals("dict")) {
			LinkedHashMap map = new LinkedHashMap();
			// Each key tag sets the key for the value after it; a value with no key before it goes
			// under null, and a repeated key keeps the later value.
			String key = null;
			while (nextTag(parser) == XmlPullParser.START_TAG) {
				if (parser.getName().equals("key")) {
					key = parser.nextText();
				} else {
					map.put(key, readValue(parser));
				}
			}
			return map;
		}
		if (tag.equals("array")) {
			ArrayList list = new ArrayList();
			while (nextTag(parser) == XmlPullParser.START_TAG) {
				list.add(readValue(parser));
			}
			return list;
		}
		if (tag.equals("true") || tag.equals("false")) {
			// Reads past the empty element, so the parser ends on its end tag like every other
			// value.
			parser.nextText();
			return Boolean.valueOf(tag.equals("true"));
		}
		String text = parser.nextText();
		// Example: 42 comes back as an Integer, while 2147483648 does not fit an int and comes
		// back as a Long.
		if (tag.equals("integer")) {
			long value = Long.parseLong(text.trim());
			if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
				return Integer.valueOf((int) value);
			}
			return Long.valueOf(value);
		}
		if (tag.equals("real")) {
			return Double.valueOf(text.trim());
		}
		return text;
	}

	/**
	 * Moves to the next start or end tag, skipping text and comments.
	 */
	private static int nextTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		int event = parser.next();
		while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT) {
			event = parser.next();
		}
		if (event == XmlPullParser.END_DOCUMENT) {
			// A document that ends inside a dict or an array counts as unreadable.
			throw new XmlPullParserException("unexpected end of document");
		}
		return event;
	}
}
