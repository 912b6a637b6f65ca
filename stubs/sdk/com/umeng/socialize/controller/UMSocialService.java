package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for Umeng's share SDK (an outside share service, not rebuilt): it takes the content to
 * share and, on postShare, tells the listener that the share started and completed with the
 * success code, without sending anything anywhere.
 */
public class UMSocialService {

	/** The success code that a completed share reports. */
	public static final int SUCCESS = 200;

	/** The content given by the last setShareMedia. */
	public BaseShareContent shareMedia;

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, SUCCESS, new SocializeEntity());
		}
	}
}
