/*
 * Creator used as WDTRSSFeedRecord.CREATOR; it rebuilds a record from a Parcel in the order
 * writeToParcel wrote it.
 */
package com.valteno.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

final class WDTRSSFeedRecordCreator implements Parcelable.Creator{

	@Override
	public final Object createFromParcel(Parcel source) {
		return new WDTRSSFeedRecord(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new WDTRSSFeedRecord[size];
	}
}
