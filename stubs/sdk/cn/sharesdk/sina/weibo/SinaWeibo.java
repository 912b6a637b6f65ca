package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK (an outside share service): the name of its SinaWeibo platform.
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
