/*
 * Holds the descriptive fields of one media item, all as Strings that start null, through plain
 * getters and setters. It is not Serializable. ChatVideo extends it without adding fields, and
 * ArchiveHealthyprescrip keeps lists of both.
 */
package com.gc.app.jsk.entity;

public class ChatAudio {

	/**
	 * Nothing here keeps MediaID unique across items.
	 */
	private String MediaID;

	private String MediaIcon;

	private String MediaImg;

	private String MediaName;

	private String MediaSpeaker;

	private String MediaType;

	private String MediaUrl;

	private String PublishDate;

	private String MediaDesc;

	/**
	 * AccessTimes and MediaDuration are text, so no unit or number format is enforced.
	 */
	private String AccessTimes;

	private String MediaDuration;

	public String getMediaID() {
		return MediaID;
	}

	public void setMediaID(String mediaID) {
		MediaID = mediaID;
	}

	public String getMediaIcon() {
		return MediaIcon;
	}

	public void setMediaIcon(String mediaIcon) {
		MediaIcon = mediaIcon;
	}

	public String getMediaImg() {
		return MediaImg;
	}

	public void setMediaImg(String mediaImg) {
		MediaImg = mediaImg;
	}

	public String getMediaName() {
		return MediaName;
	}

	public void setMediaName(String mediaName) {
		MediaName = mediaName;
	}

	public String getMediaSpeaker() {
		return MediaSpeaker;
	}

	public void setMediaSpeaker(String mediaSpeaker) {
		MediaSpeaker = mediaSpeaker;
	}

	public String getMediaType() {
		return MediaType;
	}

	public void setMediaType(String mediaType) {
		MediaType = mediaType;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}

	public String getPublishDate() {
		return PublishDate;
	}

	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}

	public String getMediaDesc() {
		return MediaDesc;
	}

	public void setMediaDesc(String mediaDesc) {
		MediaDesc = mediaDesc;
	}

	public String getAccessTimes() {
		return AccessTimes;
	}

	public void setAccessTimes(String accessTimes) {
		AccessTimes = accessTimes;
	}

	public String getMediaDuration() {
		return MediaDuration;
	}

	public void setMediaDuration(String mediaDuration) {
		MediaDuration = mediaDuration;
	}

}
