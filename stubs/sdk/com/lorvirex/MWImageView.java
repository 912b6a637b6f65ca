package com.lorvirex;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the marketing SDK (an outside ad and campaign service, not rebuilt): a campaign's
 * banner, a plain ImageView; with no campaign server its banner has no picture.
 */
public class MWImageView extends ImageView {

	public MWImageView(Context context) {
		super(context);
	}

	public void bindEvent(String campaignKey) {
	}
}
