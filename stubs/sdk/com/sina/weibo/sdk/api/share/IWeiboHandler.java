package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for Sina Weibo's share SDK (an outside share service): what receives the Weibo client's
 * answers.
 */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
