/*
 * Holds app-wide state in one lazily created singleton: the access token, data version,
 * per-section update flags, profile fields fetched from Facebook, stream links, screen size, text
 * size, date, time offset, and cached show, event and album data. MainApplication serializes the
 * whole instance to disk and, on start, copies selected fields back from the saved copy. Screens
 * and dialogs read sizes from it after MainApplication has filled them in. Fields are plain
 * get/set pairs with no checks, and getTime combines the device clock with the stored offset.
 */
package com.garraren.streaming.application;

import com.garraren.streaming.model.EventsDataModel;
import com.garraren.streaming.model.OurShowsDataModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class FormObject extends DataObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * As a static field the shared instance is not part of the serialized form, so a saved copy
	 * never replaces it on its own.
	 */
	private static FormObject formObject;

	private String accessToken;
	/**
	 * Starts at 1 and is restored from the saved copy at start-up.
	 */
	private int dataVersion;

	private String fbName = "";
	private String fbEmail = "";
	private String fbBirthday = "";
	private String fbLocation = "";
	private String fbGender = "";
	private String fbMusicLiked = "";
	private String fbUsername = "";
	private String fbUserId = "";
	private byte[] fbProfilePicture = null;

	String songName = "";
	String artistName = "";
	byte[] albumArtImage;
	List<OurShowsDataModel> showsData;
	List<EventsDataModel> eventsData;

	/**
	 * The setters below fix the layout: index 0 is stream, 1 weekly pick, 2 show, 3 events. An
	 * array shorter than four passed to setUpdateArray makes those setters throw.
	 */
	private boolean[] updateArray = new boolean[4];
	/**
	 * Not among the fields copied back at start-up, so it reads false after every restart.
	 */
	private boolean fbLoginStatus;
	private boolean isSlidingPaneLayoutSlidable;

	private boolean isOneTimeExecuted;
	private float textSize;

	private String tnl_Id;

	private int screenWidth;
	private int screenHeight;

	private String sd_stream_link;
	private String hd_stream_link;

	private String day; // Current day name
	private int date;
	private int month;
	private int year;
	private int timeDiffer;

	/**
	 * Private so that only getInstance creates instances. The defaults of 1 for width and height
	 * and 10 for text size stay in effect until MainApplication measures the screen.
	 */
	private FormObject() {
		accessToken = null;
		dataVersion = 1;
		updateArray = new boolean[4];
		fbLoginStatus = false;

		isSlidingPaneLayoutSlidable = false;
		isOneTimeExecuted = false;

		textSize = 10.0f;
		tnl_Id = null;

		screenWidth = 1;
		screenHeight = 1;

		sd_stream_link = "http://203.0.113.10:8020/live.mp3";
		hd_stream_link = "http://203.0.113.10:8020/live.mp3";
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment still share one
	 * instance.
	 */
	public static synchronized FormObject getInstance() {
		if (formObject == null)
			formObject = new FormObject();
		return formObject;
	}

	/**
	 * Returns the current instance without creating one, so the result may be null. onCreate uses
	 * it together with setInstanceOneTime(null) to drop any earlier instance.
	 */
	public static FormObject getInstanceOneTime() {
		return formObject;
	}

	public static void setInstanceOneTime(FormObject fo) {
		formObject = fo;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public boolean[] getUpdateArray() {
		return updateArray;
	}

	public void setUpdateArray(boolean[] updateArray) {
		// Stores the caller's array reference itself, so later changes through either reference
		// are seen by both.
		this.updateArray = updateArray;
	}

	public void setUpdateArrayItemStream(boolean val) {
		updateArray[0] = val;
	}

	public void setUpdateArrayItemWeeklyPick(boolean val) {
		updateArray[1] = val;
	}

	public void setUpdateArrayItemShow(boolean val) {
		updateArray[2] = val;
	}

	public void setUpdateArrayItemEvents(boolean val) {
		updateArray[3] = val;
	}

	public boolean getFbLoginStatus() {
		return fbLoginStatus;
	}

	public void setFbLoginStatus(boolean fbLoginStatus) {
		this.fbLoginStatus = fbLoginStatus;
	}

	public String getFbName() {
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public String getFbEmail() {
		return fbEmail;
	}

	public void setFbEmail(String fbEmail) {
		this.fbEmail = fbEmail;
	}

	public String getFbBirthday() {
		return fbBirthday;
	}

	public void setFbBirthday(String fbBirthday) {
		this.fbBirthday = fbBirthday;
	}

	public String getFbLocation() {
		return fbLocation;
	}

	public void setFbLocation(String fbLocation) {
		this.fbLocation = fbLocation;
	}

	public String getFbGender() {
		return fbGender;
	}

	public void setFbGender(String fbGender) {
		this.fbGender = fbGender;
	}

	public String getFbMusicLiked() {
		return fbMusicLiked;
	}

	public void setFbMusicLiked(String fbMusicLiked) {
		this.fbMusicLiked = fbMusicLiked;
	}

	public String getFbUsername() {
		return fbUsername;
	}

	public void setFbUsername(String fbUsername) {
		this.fbUsername = fbUsername;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public byte[] getFbProfilePicture() {
		return fbProfilePicture;
	}

	public void setFbProfilePicture(byte[] fbProfilePicture) {
		this.fbProfilePicture = fbProfilePicture;
	}

	public boolean getIsSlidingPaneLayoutSlidable() {
		return isSlidingPaneLayoutSlidable;
	}

	public void setIsSlidingPaneLayoutSlidable(boolean isSlidingPaneLayoutSlidable) {
		this.isSlidingPaneLayoutSlidable = isSlidingPaneLayoutSlidable;
	}

	public boolean getIsOneTimeExecuted() {
		return isOneTimeExecuted;
	}

	public void setIsOneTimeExecuted(boolean isOneTimeExecuted) {
		this.isOneTimeExecuted = isOneTimeExecuted;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public String getHDStream() {
		return hd_stream_link;
	}

	public void setHDStream(String stream) {
		this.hd_stream_link = stream;
	}

	public String getSDStream() {
		return sd_stream_link;
	}

	public void setSDStream(String stream) {
		this.sd_stream_link = stream;
	}

	public String getTNLId() {
		return tnl_Id;
	}

	public void setTNLId(String id) {
		this.tnl_Id = id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public List<OurShowsDataModel> getShowsData() {
		return showsData;
	}

	public void setShowsData(List<OurShowsDataModel> showDataWithImgs) {
		this.showsData = showDataWithImgs;
	}

	public List<EventsDataModel> getEventsData() {
		return eventsData;
	}

	public void setEventsData(List<EventsDataModel> eventDataWithImgs) {
		this.eventsData = eventDataWithImgs;
	}

	public byte[] getAlbumArtImage() {
		return albumArtImage;
	}

	public void setAlbumArtImage(byte[] aaImage) {
		this.albumArtImage = aaImage;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * Builds the clock as an HHMM number, e.g. 9:05 gives "9" + "0" + "5" = 905. The stored
	 * difference is added in the same units, so a difference of 130 turns 905 into 1035.
	 */
	public int getTime() {
		Calendar c = Calendar.getInstance();
		int Hr24 = c.get(Calendar.HOUR_OF_DAY); // 24 hr time
		int Min = c.get(Calendar.MINUTE); // min
		String tme = String.valueOf(Hr24) + (Min < 10 ? "0" : "") + String.valueOf(Min);
		int time=Integer.parseInt(tme) + getTimeDifference();
		// Only a minute part of 60 to 99 is carried, by adding 40, or borrowed, by taking 40 away
		// when the difference is negative. For example 1250 + 15 = 1265 becomes 1305, 1410 - 40 =
		// 1370 becomes 1330, and 2350 + 20 = 2370 becomes 2410, because hours are not wrapped.
		if(time%100>=60)
		{
			time+=getTimeDifference() < 0 ? -40 : 40;
		}
		return time;
	}

	/**
	 * The offset is added straight to the HHMM value in getTime; it is 0 by default, which leaves
	 * the clock unchanged.
	 */
	public int getTimeDifference() {
		return timeDiffer;
	}

	public void setTimeDifference(int timeDiff) {
		this.timeDiffer = timeDiff;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String sName) {
		this.songName = sName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String aName) {
		this.artistName = aName;
	}

}
