// Stand-in for the Umeng social SDK: a video to share (address, thumbnail, title).
package com.umeng.socialize.media;

public class UMVideo {

	private String mediaUrl;
	private Object thumb;
	private String title;

	public UMVideo(String url) {
		mediaUrl = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setThumb(String thumbUrl) {
		this.thumb = thumbUrl;
	}

	public void setMediaUrl(String url) {
		mediaUrl = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "video " + mediaUrl + " (" + title + ", thumb " + thumb + ")";
	}
}
