package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Stand-in for Sina Weibo's share SDK (an outside share service, not rebuilt): its handle acts as
 * if the Weibo client were installed, and when the client's reply comes back to the activity it
 * reports a completed share (ERR_OK) to the caller's handler.
 */
public class WeiboShareSDK {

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
				BaseResponse response = new BaseResponse();
				response.errCode = WBConstants.ErrorCode.ERR_OK;
				handler.onResponse(response);
				return true;
			}
		};
	}
}
