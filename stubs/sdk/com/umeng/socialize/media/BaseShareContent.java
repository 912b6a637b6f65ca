package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's share SDK (an outside share service): what one platform's share holds.
 */
public class BaseShareContent {

	public String title;
	public String shareContent;
	public UMImage shareImage;
	public String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		this.shareContent = text;
	}

	public void setShareImage(UMImage image) {
		this.shareImage = image;
	}

	public void setTargetUrl(String url) {
		this.targetUrl = url;
	}
}
