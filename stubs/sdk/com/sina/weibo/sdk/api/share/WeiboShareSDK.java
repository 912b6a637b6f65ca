package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Sina Weibo's share SDK (an outside share service, not rebuilt): its handle acts as
 * if the Weibo client were installed, and when the client's reply comes back to the activity it
 * hands the result code and message that the reply carries (under {@link #EXTRA_ERR_CODE} and
 * {@link #EXTRA_ERR_MSG}) to the caller's handler; an intent without a code is no reply.
 */
public class WeiboShareSDK {

	public static final String EXTRA_ERR_CODE = "weibo_err_code";
	public static final String EXTRA_ERR_MSG = "weibo_err_msg";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
