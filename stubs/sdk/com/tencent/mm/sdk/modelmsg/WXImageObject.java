package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's open SDK (an outside chat and share service): a picture, as encoded bytes.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
}
