package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK (an outside share service): the name of its QZone platform.
 */
public class QZone {

	public static final String NAME = "QZone";
}
