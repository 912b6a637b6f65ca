package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK (an outside share service): the name of its WechatMoments platform.
 */
public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
