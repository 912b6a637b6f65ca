package com.lorvirex.common.util;

/**
 * Stand-in for the marketing SDK's settings store (an outside ad and share service, not rebuilt):
 * no campaign server configures it here, so it holds no Sina Weibo app id.
 */
public class SPHelper {

	private static final SPHelper instance = new SPHelper();

	public static SPHelper create() {
		return instance;
	}

	public String getShareSinaAppId() {
		return null;
	}
}
