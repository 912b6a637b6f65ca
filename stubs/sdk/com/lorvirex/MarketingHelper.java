package com.lorvirex;

import android.content.Context;

/**
 * Stand-in for the marketing SDK (an outside ad and campaign service, not rebuilt): no campaign
 * server is reached here, so no campaign is active.
 */
public class MarketingHelper {

	private static final MarketingHelper current = new MarketingHelper();

	public static MarketingHelper currentMarketing(Context context) {
		return current;
	}

	public boolean isActive(String campaignKey) {
		return false;
	}
}
