package unnamed;

/**
 * One entry of the station's Atom upload feed. The media links of the entry fill it (see
 * MediaLinkListener): id is the original upload, summary its thumbnail, link its primary image and
 * content its video.
 */
public final class AtomEntry
{
    /**
     * Every field stays null until the parser sets it, and any may still be null when the entry is
     * done.
     */
    private String id;
    private String title;
    private String summary;
    private String link;
    private String content;

    public final String getId()
    {
        return this.id;
    }

    public final void setId(String id)
    {
        this.id = id;
    }

    public final String getTitle()
    {
        return this.title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final String getSummary()
    {
        return this.summary;
    }

    public final void setSummary(String summary)
    {
        this.summary = summary;
    }

    public final String getLink()
    {
        return this.link;
    }

    public final void setLink(String link)
    {
        this.link = link;
    }

    public final String getContent()
    {
        return this.content;
    }

    public final void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Makes a new entry with the same values.
     */
    final AtomEntry copy()
    {
        // A copy field by field, so the parser can clear and reuse its one working entry while the
        // list keeps this one.
        AtomEntry entry = new AtomEntry();
        entry.id = this.id;
        entry.title = this.title;
        entry.summary = this.summary;
        entry.link = this.link;
        entry.content = this.content;
        return entry;
    }

    /**
     * Empties every value, ready for the next entry.
     */
    final void clear()
    {
        // Without this, a value from one entry would carry over into a later entry that lacks it.
        this.id = null;
        this.title = null;
        this.summary = null;
        this.link = null;
        this.content = null;
    }
}
