package com.valteno.android.common.rss;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.valteno.android.AppTest;

import java.time.Instant;
import java.util.List;

import org.junit.Test;

/** The feed parser on the elements it reads, through the loader the screens use. */
public class FeedLoaderTest extends AppTest {
	private List<WDTRSSFeedRecord> feed;

	@SuppressWarnings("unchecked")
	private List<WDTRSSFeedRecord> load(String url) throws Exception {
		feed = null;
		new FeedLoader(url, records -> feed = records).load();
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
		assertEquals(Instant.parse("2024-05-10T21:30:00Z").toEpochMilli(), WDTRSSFeedRecord.rfc822Format.parse(storms.getPubDate()).getTime());
		assertEquals("http://video.station.example/videos/storms-tonight.mp4", storms.getMediaUrl());
		assertEquals("http://feeds.station.example/images/storms-tonight_thumb.png", storms.getThumbnailUrl());
		// The next item has no thumbnail and no clip: none carries over from the one before.
		assertNull(news.get(1).getThumbnailUrl());
		assertEquals("", news.get(1).getMediaUrl());

		List<WDTRSSFeedRecord> photos = load("http://feeds.station.example/rss/photos.xml");
		WDTRSSFeedRecordAnimationInfo loop = photos.get(0).getAnimation();
		assertEquals(4, loop.frameUrls.size());
		assertEquals("http://feeds.station.example/images/radar-loop/frame2.png", loop.frameUrls.get(1));
		assertEquals(160, loop.width);
		assertEquals(0.5f, loop.frameDuration, 0f);
		assertEquals(2.0f, loop.pauseDuration, 0f);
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
		assertEquals(0, load("http://feeds.station.example/rss/missing.xml").size());
		assertEquals(0, load("http://feeds.station.example/rss/archive.xml").size());
	}

	private static Parcel parcel(WDTRSSFeedRecord record) {
		Parcel parcel = Parcel.obtain();
		record.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel;
	}
}
