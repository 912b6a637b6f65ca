package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the sign-in handler for QQ.
 */
public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
