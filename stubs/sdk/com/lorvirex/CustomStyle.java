package com.lorvirex;

import android.graphics.Color;

/**
 * Stand-in for the marketing SDK's styles (an outside ad and campaign service): no campaign server
 * styles a window here, so every share pop-up is white.
 */
public class CustomStyle {

	public static int getSocialPopUpBg(String windowKey) {
		return Color.WHITE;
	}
}
