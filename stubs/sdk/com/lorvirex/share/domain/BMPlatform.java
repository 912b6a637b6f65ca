package com.lorvirex.share.domain;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): the share platforms, each
 * with the name that the share grid shows.
 */
public enum BMPlatform {
	PLATFORM_WXSESSION("微信好友"),
	PLATFORM_WXTIMELINE("微信朋友圈"),
	PLATFORM_TENCENTWEIBO("腾讯微博"),
	PLATFORM_EMAIL("邮件"),
	PLATFORM_MESSAGE("短信"),
	PLATFORM_COPYLINK("复制链接"),
	PLATFORM_SINAWEIBO("新浪微博"),
	PLATFORM_RENN("人人网"),
	PLATFORM_QQ("QQ"),
	PLATFORM_QZONE("QQ空间"),
	PLATFORM_MORE_SHARE("更多");

	private final String platformName;

	BMPlatform(String platformName) {
		this.platformName = platformName;
	}

	/** The platforms that BMShare can share to, in the order the grid shows them. */
	public static List<BMPlatform> getOpenedShare() {
		return Arrays.asList(PLATFORM_WXSESSION, PLATFORM_WXTIMELINE, PLATFORM_SINAWEIBO, PLATFORM_QQ, PLATFORM_QZONE);
	}

	public static String getPlatformName(BMPlatform platform) {
		return platform.platformName;
	}

	public static BMPlatform getBMPlatformByName(String name) {
		for (BMPlatform platform : values()) {
			if (platform.platformName.equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
