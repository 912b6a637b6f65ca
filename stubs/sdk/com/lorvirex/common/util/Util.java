package com.lorvirex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the marketing SDK's helpers (no registry serves it).
 */
public class Util {

	/** Whether the device has a connected network. */
	public static boolean isNetworkEnabled(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Closes the SDK's progress dialog; the stand-in never shows one. */
	public static void dismissDialog() {
	}
}
