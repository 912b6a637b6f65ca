package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng's share SDK (an outside share and analytics service): it takes the report of
 * a share made outside the SDK and sends nothing anywhere.
 */
public class SocializeUtils {

	public static void sendAnalytic(Context context, String descriptor, String text, UMImage image, String platform) {
	}
}
