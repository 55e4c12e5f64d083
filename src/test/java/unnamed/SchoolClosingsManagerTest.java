/*
 * Feeds XML strings to SchoolClosingsManager.parseFeed and flattens the result to "name: status;"
 * text, so a whole list can be compared in one assertion. A failure shows up as a null result
 * together with getErrorMessage(), which gives different texts for a readable feed missing data
 * and for malformed XML.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valteno.android.AppTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

/** The closings feed parser on the two feed formats and on feeds it cannot read. */
public class SchoolClosingsManagerTest extends AppTest {
	/**
	 * A null result is passed through as null, so a failure can be told apart from an empty list,
	 * which gives "".
	 */
	private static String parse(String xml) {
		ArrayList<SchoolClosing> closings = SchoolClosingsManager.getInstance().parseFeed(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		if (closings == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (SchoolClosing closing : closings) {
			out.append(closing.getName()).append(": ").append(closing.getStatus()).append(";");
		}
		return out.toString();
	}

	@Test
	public void bothFormatsGiveTheClosingsInNameOrder() {
		// In the closing format the name comes from name2 or name, not name1; Adams comes before
		// Zion although the feed lists Zion first.
		assertEquals("Adams: Late;Zion: Closed;", parse("<file><closing><name2>Zion</name2><status>Closed</status><county>Cleveland</county></closing>"
				+ "<closing><name>Adams</name><name1>Adams Elementary</name1><status>Late</status></closing></file>"));
		// In the record format, forced_organization_name and alt_status_text are the values shown,
		// and the output is again in name order.
		assertEquals("Jefferson: Delayed;Lincoln: Closed;", parse("<data><source>WX</source><num_closings>2</num_closings>"
				+ "<record><organization_name2>Lincoln</organization_name2><status_name2>Closed</status_name2></record>"
				+ "<record><forced_organization_name>Jefferson</forced_organization_name><organization_name1>Jefferson High</organization_name1>"
				+ "<alt_status_text>Delayed</alt_status_text></record></data>"));
		// A successful parse leaves no error message.
		assertNull(SchoolClosingsManager.getInstance().getErrorMessage());
	}

	@Test
	public void aFeedItCannotReadGivesItsError() {
		// Well-formed XML whose closing has no status gives the parsing error.
		assertNull(parse("<file><closing><name>Adams</name></closing></file>"));
		assertEquals("An error occurred parsing the closings feed.", SchoolClosingsManager.getInstance().getErrorMessage());
		// A mismatched end tag makes the XML malformed, which gives the reading error instead.
		assertNull(parse("<file><closing><name>Adams</nam></closing></file>"));
		assertEquals("An error occurred reading the closings feed.", SchoolClosingsManager.getInstance().getErrorMessage());
	}
}
