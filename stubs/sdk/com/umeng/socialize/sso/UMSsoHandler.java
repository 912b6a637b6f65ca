package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng's share SDK (an outside share service): a platform's sign-in handler; no
 * platform client is reached here, so adding one changes nothing.
 */
public class UMSsoHandler {

	public void addToSocialSDK() {
	}
}
