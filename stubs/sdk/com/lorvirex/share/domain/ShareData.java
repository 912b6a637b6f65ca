package com.lorvirex.share.domain;

/**
 * Stand-in for the marketing SDK's share module (no registry serves it): what a share carries.
 */
public class ShareData {

	private final String title;
	private final String text;
	private final String target_url;
	private final String imageUrl;
	private final String imagePath;

	public ShareData(String title, String text, String target_url, String imageUrl, String imagePath) {
		this.title = title;
		this.text = text;
		this.target_url = target_url;
		this.imageUrl = imageUrl;
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTarget_url() {
		return target_url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** A local picture file, or null. */
	public String getImagePath() {
		return imagePath;
	}
}
