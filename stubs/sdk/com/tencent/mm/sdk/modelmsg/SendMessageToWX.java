package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's open SDK (an outside chat and share service): the request that sends a
 * message to a chat (the default scene) or to the timeline.
 */
public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
