package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for Sina Weibo's share SDK (an outside share service): the app's handle on the Weibo
 * client.
 */
public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);
}
