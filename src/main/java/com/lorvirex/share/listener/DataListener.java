/*
 * Callback for a data load: onSuccess receives the ShareData, and onError receives a message.
 */
package com.lorvirex.share.listener;

import com.lorvirex.share.domain.ShareData;

/**
 * 获取数据监听
 */
public abstract class DataListener {
	public abstract void onSuccess(ShareData shareData);
	public abstract void onError(String error);
}
