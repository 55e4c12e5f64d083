package com.valteno.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The animation of one RSS item: frame size, frame count, frame and end pause durations in
 * seconds, and the frame image URLs; parcelable along with its record.
 */
public class WDTRSSFeedRecordAnimationInfo implements Parcelable {
	/**
	 * Parcel uses this to rebuild an info from what writeToParcel wrote.
	 */
	@SuppressWarnings("rawtypes") 
	public static final Parcelable.Creator CREATOR
	    = new WDTRSSFeedRecordAnimationInfoCreator();
	
	public int width;
	public int height;
	public int cycles;
	public float frameDuration;
	public float pauseDuration;
	public ArrayList<String> frameUrls;
	
	public WDTRSSFeedRecordAnimationInfo() {
		
	}
	
	/**
	 * Must read fields in the same order writeToParcel writes them.
	 */
	public WDTRSSFeedRecordAnimationInfo(Parcel in){
		width = in.readInt();
		height = in.readInt();
		cycles = in.readInt();
		frameDuration = in.readFloat();
		pauseDuration = in.readFloat();
		// Returns null when a null list was written, so a null frameUrls survives the round trip.
		frameUrls = in.createStringArrayList();
	}
	
	/**
	 * Makes a new info with its own frame list.
	 */
	public final WDTRSSFeedRecordAnimationInfo copy(){
		WDTRSSFeedRecordAnimationInfo info = new WDTRSSFeedRecordAnimationInfo();
		
		info.width = width;
		info.height = height;
		info.cycles = cycles;
		info.frameDuration = frameDuration;
		info.pauseDuration = pauseDuration;
		// The copy has its own list, so adding or removing frames on one does not touch the other;
		// a null list stays null.
		if(frameUrls != null) info.frameUrls = new ArrayList<String>(frameUrls);
		
		return info;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(cycles);
		dest.writeFloat(frameDuration);
		dest.writeFloat(pauseDuration);
		dest.writeStringList(frameUrls);
	}
}
