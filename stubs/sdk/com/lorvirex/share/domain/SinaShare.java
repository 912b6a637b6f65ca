package com.lorvirex.share.domain;

import android.app.Activity;

import com.lorvirex.share.util.ShareSDKUtil;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): a share to Sina Weibo,
 * handed on to ShareSDKUtil's Weibo share.
 */
public class SinaShare {

	private final Activity activity;
	private final ShareData shareData;

	public SinaShare(Activity activity, ShareData shareData) {
		this.activity = activity;
		this.shareData = shareData;
	}

	public void shareToSina() {
		ShareSDKUtil.shareSDKSina(activity, shareData);
	}
}
