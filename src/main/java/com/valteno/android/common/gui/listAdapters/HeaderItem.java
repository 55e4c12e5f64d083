package com.valteno.android.common.gui.listAdapters;

/**
 * A section header with a checked state.
 */
public final class HeaderItem {
    /** The displayed title. */
    public String title;

    /** Flag to determine if this section is checked or not. */
    public boolean checked;

    /**
     * Constructor for this item.
     * 
     * @param name - the display title for this header item.
     */
    public HeaderItem(final String name) {
        this.title = name;
        // A new header starts unchecked, so it shows check_all_button until the flag is changed.
        this.checked = false;
    }
}
