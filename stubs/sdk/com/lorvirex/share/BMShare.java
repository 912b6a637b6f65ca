package com.lorvirex.share;

import android.content.Context;

import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareData;
import com.lorvirex.share.util.ShareSDKUtil;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): hands a share on to
 * ShareSDKUtil's share for the chosen platform (those of BMPlatform.getOpenedShare).
 */
public class BMShare {

	private final Context context;

	public BMShare(Context context) {
		this.context = context;
	}

	public void doListShare(BMPlatform platform, ShareData shareData) {
		switch (platform) {
		case PLATFORM_WXSESSION:
			ShareSDKUtil.shareSDKWXSession(context, shareData);
			break;
		case PLATFORM_WXTIMELINE:
			ShareSDKUtil.shareSDKWXTimeline(context, shareData);
			break;
		case PLATFORM_SINAWEIBO:
			ShareSDKUtil.shareSDKSina(context, shareData);
			break;
		case PLATFORM_QQ:
			ShareSDKUtil.shareSDKQQ(shareData);
			break;
		case PLATFORM_QZONE:
			ShareSDKUtil.shareSDKQQZone(shareData);
			break;
		default:
			break;
		}
	}
}
