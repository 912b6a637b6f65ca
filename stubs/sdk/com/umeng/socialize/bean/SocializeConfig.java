package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the service's settings; it keeps
 * nothing, since no sign-in or callback page is reached here.
 */
public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void setSinaCallbackUrl(String url) {
	}
}
