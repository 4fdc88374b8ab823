// Stand-in for the Umeng social SDK's share and sign-in service: shares are recorded here (getShares), not sent;
// sign-in answers "not signed in" unless a test's own call gave the platform a user (setSignedInUser).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	private static final int STATUS_OK = 200;
	private static final int STATUS_NOT_SIGNED_IN = -101;

	private static final Map<SHARE_MEDIA, Map<String, Object>> users = new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);
	private static final List<SocializeEntity> shares = new ArrayList<SocializeEntity>();

	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String shareText;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	/** For tests: the user a platform's sign-in answers with (e.g. openid, nickname, headimgurl); null signs out. */
	public static synchronized void setSignedInUser(SHARE_MEDIA platform, Map<String, Object> info) {
		if (info == null) {
			users.remove(platform);
		} else {
			users.put(platform, new HashMap<String, Object>(info));
		}
	}

	/** The shares made so far, oldest first. */
	public static synchronized List<SocializeEntity> getShares() {
		return Collections.unmodifiableList(new ArrayList<SocializeEntity>(shares));
	}

	private static synchronized Map<String, Object> userOf(SHARE_MEDIA platform) {
		Map<String, Object> info = users.get(platform);
		return info == null ? null : new HashMap<String, Object>(info);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Text shared where no content was set for the platform. */
	public void setShareContent(String text) {
		shareText = text;
	}

	/** Content for the platform it is made for; a later one for the same platform replaces it. */
	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	/**
	 * Always reports 200 here; the Umeng SDK reports other codes when a post fails or is
	 * cancelled.
	 */
	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		SocializeEntity entity = new SocializeEntity(descriptor, platform, shareText, contents.get(platform));
		synchronized (UMSocialService.class) {
			shares.add(entity);
		}
		if (listener != null) {
			listener.onComplete(platform, STATUS_OK, entity);
		}
	}

	/** The share board: the configured platforms and custom entries, in the configured order. */
	public void openShare(final Activity activity, boolean forceLogin) {
		final List<Object> entries = config.getBoardEntries();
		String[] labels = new String[entries.size()];
		for (int i = 0; i < labels.length; i++) {
			Object entry = entries.get(i);
			labels[i] = entry instanceof CustomPlatform ? ((CustomPlatform) entry).mShowWord : ((SHARE_MEDIA) entry).getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Object entry = entries.get(which);
				if (entry instanceof SHARE_MEDIA) {
					directShare(activity, (SHARE_MEDIA) entry, null);
				} else if (((CustomPlatform) entry).mClickListener != null) {
					((CustomPlatform) entry).mClickListener.onClick(activity,
							new SocializeEntity(descriptor, null, shareText, null), null);
				}
			}
		}).show();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, Object> info = userOf(platform);
		if (info == null) {
			listener.onError(new SocializeException("not signed in"), platform);
			return;
		}
		Bundle value = new Bundle();
		Object uid = info.containsKey("uid") ? info.get("uid") : info.get("openid");
		value.putString("uid", uid == null ? null : String.valueOf(uid));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = userOf(platform);
		if (info == null) {
			listener.onComplete(STATUS_NOT_SIGNED_IN, new HashMap<String, Object>());
		} else {
			listener.onComplete(STATUS_OK, info);
		}
	}
}
