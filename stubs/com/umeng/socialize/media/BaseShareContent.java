// Stand-in for the Umeng social SDK: what is shared to one platform (text, title, link, image or video).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareImage;
	private UMVideo shareMedia;

	/** The platform this content is for. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setShareMedia(UMVideo shareMedia) {
		this.shareMedia = shareMedia;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	@Override
	public String toString() {
		return getTargetPlatform() + ": " + title + " / " + shareContent + " / " + targetUrl + " / "
				+ (shareMedia != null ? shareMedia : shareImage);
	}
}
