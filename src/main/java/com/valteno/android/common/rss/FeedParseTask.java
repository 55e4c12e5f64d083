/*
 * Downloads an RSS document and turns its items into a list of WDTRSSFeedRecord. parseFeed builds
 * an android.sax element tree for rss/channel/item and attaches listeners that all write into one
 * scratch record. At the end of each item, ItemEndListener copies that record into the list and
 * resets most of its fields. The parse runs in doInBackground, and onPostExecute hands the list to
 * the loader's listener. Errors are logged, and the items finished so far are still delivered.
 */
package com.valteno.android.common.rss;

import android.os.AsyncTask;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class FeedParseTask extends AsyncTask{
	final FeedLoader loader;
	
	FeedParseTask(FeedLoader loader){
		super();
		
		this.loader = loader;
	}

	/**
	 * The IOException is wrapped so it ends up in parseFeed's catch block, which logs it and
	 * returns whatever was collected.
	 */
	private InputStream openFeedStream(){
	    try {
	      return loader.parsedUrl.openConnection().getInputStream();
	    } catch (IOException e) {
	      throw new RuntimeException(e);
	    }
	  }
	
	@SuppressWarnings("rawtypes")
	private List parseFeed(){
        // One scratch record is shared by every listener below; its fields build up while an item
        // is open.
        final WDTRSSFeedRecord tempRec = new WDTRSSFeedRecord();
        
        RootElement root = new RootElement("rss");
        // This list is also the return value, so items completed before an error are kept.
        final List records = new ArrayList();
        Element channel = root.getChild("channel");
        // Only items directly under rss/channel are handled, and these names are matched with no
        // namespace.
        Element item = channel.getChild("item");
        
        item.setEndElementListener(new ItemEndListener(this, records, tempRec));
        
        Element title = item.getChild("title");
        title.setEndTextElementListener(new TitleEndListener(this, tempRec));
        
        Element link = item.getChild("link");
        // A text listener handles both the href attribute at start and the element text at end.
        link.setTextElementListener(new LinkTextListener(this, tempRec));
        
        Element description = item.getChild("description");
        description.setEndTextElementListener(new DescriptionEndListener(this, tempRec));
        
        Element pubDate = item.getChild("pubDate");
        pubDate.setEndTextElementListener(new PubDateEndListener(this, tempRec));
        
        Element enclosure = item.getChild("enclosure");
        enclosure.setStartElementListener(new EnclosureStartListener(this, tempRec));
        
        // The thumbnail and both content elements below use the Media RSS namespace.
        Element alternateThumb = item.getChild("http://search.yahoo.com/mrss/", "thumbnail");
        alternateThumb.setStartElementListener(new ThumbnailStartListener(this, tempRec));
        
        // Content inside a media group goes to GroupContentStartListener, and content directly
        // under the item goes to MediaContentStartListener; both can set the media URL, so the
        // later element in the document wins.
        Element mediaGroup = item.getChild("http://search.yahoo.com/mrss/", "group");
        Element mediaContent = mediaGroup.getChild("http://search.yahoo.com/mrss/", "content");
        mediaContent.setStartElementListener(new GroupContentStartListener(this, tempRec));
        
        Element itemMediaContent = item.getChild("http://search.yahoo.com/mrss/", "content");
        itemMediaContent.setStartElementListener(new MediaContentStartListener(this, tempRec));
        
        Element animation = item.getChild("urn:x-valteno.com:rss-animation-extension-1.0", "animation");
        animation.setStartElementListener(new AnimationStartListener(this, tempRec));
        
        // Frame is a child of animation in this tree, so the animation's start listener always
        // runs before any of its frames.
        Element frame = animation.getChild("urn:x-valteno.com:rss-animation-extension-1.0", "frame");
        frame.setStartElementListener(new FrameStartListener(this, tempRec));
        
        try{
	        // The stream is decoded as UTF-8.
	        Xml.parse(this.openFeedStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        }
	    catch(Exception e){
	        e.printStackTrace();
	        
	        Log.e("WDTRssFeedParser", e.toString());
	    }
      
        return records;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return parseFeed();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@SuppressWarnings("rawtypes")
	@Override
    protected final void onPostExecute(Object result) {
        // Never null, because parseFeed always returns its list; no listener is called if the task
        // is cancelled.
        List feed = (List) result;
        
        loader.listener.onFeedLoaded(feed);
    }

	@Override
	protected final void onProgressUpdate(Object... values) {
	}
}
