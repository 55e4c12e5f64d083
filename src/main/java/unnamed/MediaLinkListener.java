/*
 * SAX start-element callback that routes an element's href into an Atom entry according to its
 * type attribute, compared case-insensitively: original sets the id, thumbnail the summary,
 * primaryimage the link and video the content. Elements with no type or any other type are
 * ignored, and a missing href is passed on as null.
 */
package unnamed;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class MediaLinkListener implements StartElementListener
{
    private final AtomEntry callback;
    final AtomFeedLoader owner;
    
    MediaLinkListener(AtomFeedLoader owner, AtomEntry callback)
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void start(Attributes attributes)
    {
        String linkType = attributes.getValue("type");
        String href = attributes.getValue("href");
        if (linkType != null)
        {
            if (linkType.equalsIgnoreCase("original"))
                this.callback.setId(href);
            else if (linkType.equalsIgnoreCase("thumbnail"))
                this.callback.setSummary(href);
            else if (linkType.equalsIgnoreCase("primaryimage"))
                this.callback.setLink(href);
            else if (linkType.equalsIgnoreCase("video"))
                this.callback.setContent(href);
        }
    }
}
