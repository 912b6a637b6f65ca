package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's open SDK (an outside chat and share service): a message with its media.
 */
public class WXMediaMessage {

	/** The media a message carries, such as a picture. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
