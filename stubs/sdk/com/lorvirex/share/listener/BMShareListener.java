package com.lorvirex.share.listener;

import com.lorvirex.share.ErrorInfo;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): told how a share ended.
 */
public interface BMShareListener {

	void onSuccess(String platformName);

	void onCancel();

	void onError(ErrorInfo error);
}
