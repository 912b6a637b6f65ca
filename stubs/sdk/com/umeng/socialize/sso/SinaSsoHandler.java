package com.umeng.socialize.sso;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the sign-in handler for Sina Weibo.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
