/*
 * Receiver of a search's outcome: either an error message or the list of parsed results.
 */
package com.valteno.android.common.locationAndSearch;

import java.util.ArrayList;

public abstract interface LocationSearchCallback
{
  public abstract void onError(String errMsg);

  public abstract void onResults(ArrayList results);
}
