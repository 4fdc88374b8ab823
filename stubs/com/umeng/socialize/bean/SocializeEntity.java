// Stand-in for the Umeng social SDK: one share as recorded here (platform, text, and the content set for it).
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {

	private final String descriptor;
	private final SHARE_MEDIA platform;
	private final String text;
	private final BaseShareContent content;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform, String text, BaseShareContent content) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.text = text;
		this.content = content;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	/** The content set for the platform, or null when only text was set. */
	public BaseShareContent getContent() {
		return content;
	}

	@Override
	public String toString() {
		return descriptor + " -> " + platform + ": " + (content != null ? content : text);
	}
}
