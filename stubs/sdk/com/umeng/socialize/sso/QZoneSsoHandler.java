package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the sign-in handler for QQ Zone.
 */
public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
