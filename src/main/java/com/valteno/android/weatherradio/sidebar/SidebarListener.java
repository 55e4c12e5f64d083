package com.valteno.android.weatherradio.sidebar;

/**
 * Callback interface for the sidebar opening and closing.
 */
public interface SidebarListener {
  /**
   * A drag may send this before toggle runs; callbackSent stops it from being sent twice.
   */
  public void onOpen();

  public void onClose();
}
