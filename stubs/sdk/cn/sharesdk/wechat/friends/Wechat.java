package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK (an outside share service): the name of its Wechat platform.
 */
public class Wechat {

	public static final String NAME = "Wechat";
}
