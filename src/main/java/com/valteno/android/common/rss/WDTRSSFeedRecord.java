package com.valteno.android.common.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One RSS item, parcelable so it can be passed between Android components.
 */
public class WDTRSSFeedRecord implements Parcelable, Comparable {
	/**
	 * Date format used to parse and format the records' publication dates, with the English day
	 * and month names that feeds use
	 */
	static SimpleDateFormat rfc822Format = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat ("yyyy-MMM-dd HH:mm:ss");
	
	@SuppressWarnings("rawtypes") 
	public static final Parcelable.Creator CREATOR
	    = new WDTRSSFeedRecordCreator();
	
	
	/**
	 * guid is not written to the parcel or copied by copy(), so it returns to "" in both.
	 */
	private String guid = "";
	private String title;
	private String description;
	private String link;
	private String thumbnailUrl;
	private String mediaUrl;
	private int fileSize = 0;
	private String imageUrl;
	private Date pubDate;
	private WDTRSSFeedRecordAnimationInfo animation;
	
	public WDTRSSFeedRecord() {
		
	}
	
	/**
	 * Must read fields in the same order writeToParcel writes them.
	 */
	public WDTRSSFeedRecord(Parcel in){
		String strDate = in.readString();
		
		// An empty string stands for a missing date, as written by getPubDate.
		if(strDate != null && strDate.equals("") == false){
			try {
				pubDate = rfc822Format.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		title = in.readString();
		
		link = in.readString();
		
		description = in.readString();
		
		thumbnailUrl = in.readString();
		
		mediaUrl = in.readString();
		
		fileSize = in.readInt();
		
		imageUrl = in.readString();
		
		animation = (WDTRSSFeedRecordAnimationInfo)in.readParcelable(WDTRSSFeedRecordAnimationInfo.class.getClassLoader());
	}

	/**
	 * Returns this WDTRSSFeedRecord object's Title string.
	 * @return Title string
	 */
	public final String getTitle() {
		return title;
	}
	
	public final void setFileSize(int fs){
		fileSize = fs;
	}
	
	/**
	 * frameCount is stored as cycles; frames are added afterwards through addFrame.
	 */
	public final void createAnimation(int width, int height, int frameCount, float duration, float pauseDuration){
		animation = new WDTRSSFeedRecordAnimationInfo();
		
		animation.width = width;
		animation.height = height;
		animation.cycles = frameCount;
		animation.frameDuration = duration;
		animation.pauseDuration = pauseDuration;
		animation.frameUrls = new ArrayList<String>();
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Returns this WDTRSSFeedRecord's Link as a String.
	 * @return Link as a String
	 */
	public final String getLink() {
		return link;
	}
	
	public final void setLink(String link) {
		this.link = link;
	}

	/**
	 * Returns this WDTRSSFeedRecord's Description as a String.
	 * @return Description as a String
	 */
	public final String getDescription() {
		return description;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Records are not ordered; every comparison returns 0.
	 */
	@Override
	public int compareTo(Object arg) {
		// Sorting leaves the order unchanged and the class is inconsistent with equals.
		return 0;
	}
	
	/**
	 * Returns the url to this record's thumbnail graphic.
	 */
	public final String getThumbnailUrl() {
		return this.thumbnailUrl;
	}
	
	public final void setThumbnailUrl(String url) {
		this.thumbnailUrl = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the url to this record's media object.
	 */
	public final String getMediaUrl() {
		return this.mediaUrl;
	}
	
	public final void setMediaUrl(String url) {
		this.mediaUrl = url;
	}
	
	public final String getGuid() {
		return guid;
	}
	
	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public final String getImageUrl() {
		return imageUrl;
	}
	
	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public final String getPubDate() {
		// Returns "" instead of null so the parcel and callers get a plain string.
		if (pubDate == null) {
			return "";
		} else {
			return rfc822Format.format(pubDate);
		}
	}
	
	public final void setPubDate(String pubDateStr) {
		try {
			// A null argument throws NullPointerException before the parse.
			this.pubDate = rfc822Format.parse(pubDateStr.trim());
		} catch (ParseException e) {
			// unparseable dates are ignored
		}
	}
	
	public final WDTRSSFeedRecordAnimationInfo getAnimation(){
		return this.animation;
	}
	
	public final void clearAnimation(){
		this.animation = null;
	}
	
	public final void addFrame(String url){
		// Throws NullPointerException when createAnimation has not run for this record.
		this.animation.frameUrls.add(url);
	}
	
	/**
	 * Makes a new record; strings are shared, animation is copied through its own copy(), and guid
	 * is not carried over.
	 */
	public final WDTRSSFeedRecord copy(){
		WDTRSSFeedRecord record = new WDTRSSFeedRecord();
		
		record.pubDate = pubDate;
		record.title = title;
		record.link = link;
		record.description = description;
		record.thumbnailUrl = thumbnailUrl;
		record.mediaUrl = mediaUrl;
		record.fileSize = fileSize;
		record.imageUrl = imageUrl;
		
		if(animation != null) record.animation = animation.copy();
		
		return record;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getPubDate());
		
		dest.writeString(title);
		
		dest.writeString(link);
		
		dest.writeString(description);
		
		dest.writeString(thumbnailUrl);
		
		dest.writeString(mediaUrl);
		
		dest.writeInt(fileSize);
		
		dest.writeString(imageUrl);
		
		// Writes null when there is no animation; the reader then gets null back.
		dest.writeParcelable(animation, 0);
	}
}
