package com.valteno.android.weatherradio.map;

/**
 * Represents available weather map buttons.
 */
enum ToolbarButton {
    /**
     * The tag values that ToolbarClickListener switches on.
     */
    SETTINGS, ANIMATE, LAYERS, SHARE, LOCATE;
}
