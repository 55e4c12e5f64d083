/*
 * Checks the RSS parser through FeedLoader, the loader the screens use. load resets the shared
 * feed field, starts the loader whose callback fills it, and lets threads and the main looper run
 * until the records arrive. loadItems wraps items in a minimal RSS document with the media
 * namespace, writes it to a temporary file and loads it by file URI. The tests cover text, links,
 * dates, thumbnails, clips, animation loops and parcelling, what an item keeps of the one before,
 * malformed media elements, failed and empty feeds, and parsing dates under a German default
 * locale.
 */
package com.valteno.android.common.rss;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.valteno.android.AppTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The feed parser on the elements it reads, through the loader the screens use. */
public class FeedLoaderTest extends AppTest {
	/**
	 * Written by the loader's callback and read by waitFor's check, so a null means no result yet.
	 */
	private List<WDTRSSFeedRecord> feed;

	@SuppressWarnings("unchecked")
	private List<WDTRSSFeedRecord> load(String url) throws Exception {
		feed = null;
		new FeedLoader(url, records -> feed = records).load();
		// The outcome of waitFor is ignored: on a timeout load returns null and the caller fails
		// at size().
		waitFor(() -> feed != null);
		return feed;
	}

	@Test
	public void readsItemsWithTheirTextLinksDatesAndMedia() throws Exception {
		List<WDTRSSFeedRecord> news = load("http://feeds.station.example/rss/news.xml");
		assertEquals(3, news.size());
		WDTRSSFeedRecord storms = news.get(0);
		assertEquals("Strong storms likely tonight", storms.getTitle());
		assertEquals("http://www.station.example/blog/storms-tonight.html", storms.getLink());
		assertEquals("A line of strong storms moves in after 8 pm. Hail and gusty winds are the main threats.", storms.getDescription());
		// The date stays a string in the record; parsing it with rfc822Format and comparing epoch
		// ms keeps the check free of its exact form and of time zones.
		assertEquals(Instant.parse("2024-05-10T21:30:00Z").toEpochMilli(), WDTRSSFeedRecord.rfc822Format.parse(storms.getPubDate()).getTime());
		assertEquals("http://video.station.example/videos/storms-tonight.mp4", storms.getMediaUrl());
		assertEquals("http://feeds.station.example/images/storms-tonight_thumb.png", storms.getThumbnailUrl());
		// The next item has no thumbnail and no clip: none carries over from the one before.
		assertNull(news.get(1).getThumbnailUrl());
		// A missing clip reads as an empty string, while a missing thumbnail reads as null.
		assertEquals("", news.get(1).getMediaUrl());

		List<WDTRSSFeedRecord> photos = load("http://feeds.station.example/rss/photos.xml");
		WDTRSSFeedRecordAnimationInfo loop = photos.get(0).getAnimation();
		// The loop has four frame URLs at width 160, 0.5 s per frame and a 2 s pause.
		assertEquals(4, loop.frameUrls.size());
		assertEquals("http://feeds.station.example/images/radar-loop/frame2.png", loop.frameUrls.get(1));
		assertEquals(160, loop.width);
		assertEquals(0.5f, loop.frameDuration, 0f);
		assertEquals(2.0f, loop.pauseDuration, 0f);
		// The second photo has a plain image and no animation; the third has no thumbnail.
		assertEquals("http://feeds.station.example/images/shelf-cloud.png", photos.get(1).getImageUrl());
		assertNull(photos.get(1).getAnimation());
		assertNull(photos.get(2).getThumbnailUrl());
		// The screens hand records on in intents: the animation and the date go with them.
		WDTRSSFeedRecord parcelled = (WDTRSSFeedRecord) WDTRSSFeedRecord.CREATOR.createFromParcel(parcel(photos.get(0)));
		assertEquals(loop.frameUrls, parcelled.getAnimation().frameUrls);
		assertEquals(photos.get(0).getPubDate(), parcelled.getPubDate());

		List<WDTRSSFeedRecord> videos = load("http://feeds.station.example/rss/videos.xml");
		WDTRSSFeedRecord morning = videos.get(0);
		assertEquals("http://video.station.example/videos/morning-forecast.mp4", morning.getLink());
		// The group's clip loses its query; its poster image is not taken as the clip.
		assertEquals("http://video.station.example/videos/morning-forecast.mp4", morning.getMediaUrl());
	}

	@Test
	public void aFeedThatFailsOrIsEmptyGivesNoRecords() throws Exception {
		// A failed fetch and a feed with no items both end in an empty list rather than null, so
		// load still returns.
		assertEquals(0, load("http://feeds.station.example/rss/missing.xml").size());
		assertEquals(0, load("http://feeds.station.example/rss/archive.xml").size());
	}

	/** The feed of these items, read from a file. */
	private List<WDTRSSFeedRecord> loadItems(String items) throws Exception {
		File file = File.createTempFile("feed", ".xml");
		// deleteOnExit removes the temporary file when the JVM exits.
		file.deleteOnExit();
		// The media prefix is bound to its namespace so the parser matches the media elements.
		Files.write(file.toPath(), ("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>"
				+ items + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		return load(file.toURI().toString());
	}

	@Test
	public void anItemWithoutLinkOrDescriptionKeepsNoneOfTheItemBefore() throws Exception {
		List<WDTRSSFeedRecord> feed = loadItems("<item><title>One</title><link>http://www.station.example/one.html</link><description>First</description></item>"
				+ "<item><title>Two</title></item>");
		assertEquals(2, feed.size());
		assertNull(feed.get(1).getLink());
		assertNull(feed.get(1).getDescription());
	}

	@Test
	public void groupContentWithoutASizeUrlOrTypeEndsNoFeed() throws Exception {
		// Three faulty contents: an empty fileSize, one without a url, one without a type or
		// medium. The first url is still taken and the second item is still read.
		List<WDTRSSFeedRecord> feed = loadItems("<item><title>One</title><media:group><media:content url=\"http://video.station.example/videos/one.mp4\" medium=\"video\" fileSize=\"\"/>"
				+ "<media:content medium=\"image\"/><media:content url=\"http://video.station.example/videos/one.m4v\"/></media:group></item>"
				+ "<item><title>Two</title></item>");
		assertEquals(2, feed.size());
		assertEquals("http://video.station.example/videos/one.mp4", feed.get(0).getMediaUrl());
	}

	@Test
	public void mediaContentWithoutAMediumOrTypeEndsNoFeed() throws Exception {
		// Content with a url but no medium or type is not taken as the image, and the next item
		// still parses.
		List<WDTRSSFeedRecord> feed = loadItems("<item><title>One</title><media:content url=\"http://feeds.station.example/images/one\"/></item>"
				+ "<item><title>Two</title></item>");
		assertEquals(2, feed.size());
		assertNull(feed.get(0).getImageUrl());
	}

	@Test
	public void datesAreReadOnADeviceInAnotherLanguage() throws Exception {
		Locale locale = Locale.getDefault();
		// Under a German default locale the parse must not depend on localized month and day
		// names.
		Locale.setDefault(Locale.GERMANY);
		try {
			List<WDTRSSFeedRecord> news = load("http://feeds.station.example/rss/news.xml");
			assertEquals(Instant.parse("2024-05-10T21:30:00Z").toEpochMilli(), WDTRSSFeedRecord.rfc822Format.parse(news.get(0).getPubDate()).getTime());
		} finally {
			// The original locale is restored even on failure, so later tests are unaffected.
			Locale.setDefault(locale);
		}
	}

	private static Parcel parcel(WDTRSSFeedRecord record) {
		Parcel parcel = Parcel.obtain();
		record.writeToParcel(parcel, 0);
		// Rewinds the parcel so createFromParcel reads from the first byte written.
		parcel.setDataPosition(0);
		return parcel;
	}
}
