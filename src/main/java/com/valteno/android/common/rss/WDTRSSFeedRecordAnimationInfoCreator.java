/*
 * Parcel creator for animation info: it rebuilds one object through the Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package com.valteno.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

final class WDTRSSFeedRecordAnimationInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new WDTRSSFeedRecordAnimationInfo(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new WDTRSSFeedRecordAnimationInfo[size];
	}
}
