// Stands in for the URL repair helper of the FreeWheel ad SDK, used by the app's
// RedirectFixingHandler.
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

public final class UrlFixer {
	private static final String ILLEGAL = " \"<>\\^`{|}";

	private UrlFixer() {
	}

	/**
	 * Percent-encodes the characters a URI may not hold (spaces, quotes, braces, non-ASCII...).
	 * Returns the repaired URL, or null when there was nothing to repair or it still does not parse.
	 */
	public static String fix(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder fixed = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				if (c < 0x21 || c > 0x7e || ILLEGAL.indexOf(c) >= 0) {
					for (byte b : String.valueOf(c).getBytes("UTF-8")) {
						fixed.append('%').append(String.format("%02X", b & 0xff));
					}
				} else {
					fixed.append(c);
				}
			}
			String result = fixed.toString();
			if (result.equals(url)) {
				return null;
			}
			new URI(result);
			return result;
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
