/*
 * Keeps one shared loader whose entry list and upload URL are replaced by each successful parse of
 * the feed at feedUrl. fetchFeed runs load on a new thread under fetchLock, so overlapping fetches
 * run one after another. load fetches with WebRequest, parses only an HTTP 200 reply with a body,
 * and notifies observers whether or not that worked. parse fills fresh locals through android.sax
 * listeners and copies them into the fields only after the whole document has parsed. Polling runs
 * a RefreshTimerTask on the daemon Timer held in timer.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.valteno.android.common.networking.WebRequest;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Timer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Singleton that loads the station's Atom feed of viewer uploads and notifies observers with the
 * new list of AtomEntry after each fetch (also after a failed one, with the list unchanged). While
 * polling it fetches at once and then every five minutes. The feed names the URL that uploads go
 * to in a feed-level link of type "upload"; the title and name are the upload service's vendor and
 * partition ids.
 */
public final class AtomFeedLoader extends Observable
{
    /**
     * The parser is namespace aware, so feed, link, entry and title elements in any other
     * namespace are ignored.
     */
    static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

    private static AtomFeedLoader instance;

    /**
     * parse replaces this list as a whole and never edits it in place; getEntries and observers
     * receive the list itself.
     */
    private ArrayList entries = new ArrayList();
    private String feedUrl;
    private String title;
    private String name;
    private String uploadUrl;
    private Timer timer;
    /**
     * Serializes load calls. It is separate from the object monitor that startPolling and
     * stopPolling use, so a long fetch does not block them.
     */
    private final Object fetchLock = new Object();

    private AtomFeedLoader()
    {
    }

    public static synchronized AtomFeedLoader getInstance()
    {
        if (instance == null)
            instance = new AtomFeedLoader();
        return instance;
    }

    /**
     * Drops the loader, stopping its polling; the next getInstance starts a new, empty one.
     */
    public static synchronized void resetInstance()
    {
        if (instance != null)
            instance.stopPolling();
        instance = null;
    }

    public final ArrayList getEntries()
    {
        return this.entries;
    }

    public final void setFeedUrl(String feedUrl)
    {
        this.feedUrl = feedUrl;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getUploadUrl()
    {
        return this.uploadUrl;
    }

    public final synchronized void startPolling()
    {
        // A second startPolling while polling does nothing, because a timer is only created when
        // none exists.
        if (this.timer == null)
        {
            this.timer = new Timer("AtomFeedLoader", true);
            this.timer.schedule(new RefreshTimerTask(this), 0, TimeUtils.millisPerMinute * 5);
        }
    }

    public final synchronized void stopPolling()
    {
        if (this.timer != null)
        {
            // Timer.cancel drops the scheduled runs but lets a run that is already executing
            // finish.
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Fetches the feed on a background thread; fetches run one at a time.
     */
    public final void fetchFeed()
    {
        new Thread("AtomFeedLoader.fetch")
        {
            @Override
            public void run()
            {
                // Each call starts its own thread, so a second fetch waits here for the first load
                // to finish.
                synchronized (fetchLock)
                {
                    load();
                }
            }
        }.start();
    }

    private void load()
    {
        // An invalid URL skips the request, but observers are still notified below.
        String url = this.feedUrl;
        if (Strings.isValid(url))
        {
            WebRequest request = new WebRequest(url);
            byte[] response = request.performRequest();
            if (request.getResponseCode() == HttpURLConnection.HTTP_OK && response != null)
            {
                try
                {
                    parse(response);
                }
                catch (Exception e)
                {
                    // Parse errors are only logged, so entries and uploadUrl keep their values
                    // from the last good parse.
                    e.printStackTrace();
                }
            }
        }
        ArrayList current = this.entries;
        // Without setChanged, notifyObservers does nothing. After a failed or skipped fetch,
        // observers get the old list.
        setChanged();
        notifyObservers(current);
    }

    private void parse(byte[] response) throws Exception
    {
        // One entry object is reused: listeners fill it, and the end of each entry element stores
        // a copy and clears it, so values never carry over to the next entry.
        final AtomEntry current = new AtomEntry();
        final ArrayList parsed = new ArrayList();
        // A one-element array lets the anonymous listener store the link, because captured locals
        // must be final.
        final String[] upload = new String[1];

        RootElement root = new RootElement(ATOM_NAMESPACE, "feed");
        root.getChild(ATOM_NAMESPACE, "link").setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                // Only feed-level links count here. With several upload links the last one wins;
                // with none, uploadUrl becomes null.
                if ("upload".equalsIgnoreCase(attributes.getValue("type")))
                    upload[0] = attributes.getValue("href");
            }
        });

        Element entry = root.getChild(ATOM_NAMESPACE, "entry");
        entry.setEndElementListener(new EndElementListener()
        {
            @Override
            public void end()
            {
                parsed.add(current.copy());
                current.clear();
            }
        });
        entry.getChild(ATOM_NAMESPACE, "title").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                current.setTitle(body.trim());
            }
        });
        entry.getChild(ATOM_NAMESPACE, "link").setStartElementListener(new MediaLinkListener(this, current));

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(root.getContentHandler());
        reader.parse(new InputSource(new ByteArrayInputStream(response)));

        // Assigned only after reader.parse returns, so a half-built list is never published.
        this.uploadUrl = upload[0];
        this.entries = parsed;
    }
}
