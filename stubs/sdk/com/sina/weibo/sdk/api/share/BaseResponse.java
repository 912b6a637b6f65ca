package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for Sina Weibo's share SDK (an outside share service, not rebuilt): the Weibo client's
 * answer to a share.
 */
public class BaseResponse {

	public int errCode;
	public String errMsg;
}
