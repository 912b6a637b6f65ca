package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK (an outside share service, not rebuilt): one share platform, with the
 * developer settings that ShareSDK.setPlatformDevInfo gave it. A share is accepted and kept as the
 * platform's last share; nothing is sent anywhere.
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	final HashMap<String, Object> devInfo = new HashMap<String, Object>();

	/** The parameters of the last share. */
	public ShareParams shared;

	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imageUrl;
		public String siteUrl;
		public int shareType;
		public Bitmap imageData;
		public String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public String getDevinfo(String key) {
		Object value = devInfo.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public void share(ShareParams params) {
		shared = params;
	}
}
