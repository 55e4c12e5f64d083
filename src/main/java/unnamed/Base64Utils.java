package unnamed;

import android.util.Base64;

/**
 *  # Base64Utils
 *  a utility class for encoding and decoding Base64 strings.
 */
public final class Base64Utils
{
    /**
	 *  encode String data to Base64 string
	 *  @param content a string representing data to encode
	 *  @return base-64 encoded string
	 */
	public static String encodeBase64(final String content){
		// Null, empty and the literal text "null" all give null rather than an encoded value.
		if (Strings.isValid(content)) {
			// getBytes uses the platform default charset, and Base64.DEFAULT wraps lines with
			// newlines in the output.
			return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
		}
		
		return null;
	}
	
	/**
	 *  decode Base64 string
	 *  @param content Base-64 encoded string to decode
	 *  @return Base-64 decoded String
	 */
	public static String decodeBase64(final String content){
		// Null, empty or "null" input gives null; malformed Base64 input is not caught here.
		if (Strings.isValid(content)) {
			return new String(Base64.decode(content, Base64.DEFAULT));
		}
		
		return null;
	}
	
}
