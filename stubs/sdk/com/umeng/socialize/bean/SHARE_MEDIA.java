package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share SDK (an outside share service): the platforms a share goes to.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
