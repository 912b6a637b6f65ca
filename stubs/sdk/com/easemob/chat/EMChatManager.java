package com.easemob.chat;

/**
 * Stand-in for Easemob's chat SDK (an outside chat service, not rebuilt): no chat server is reached
 * here, so there are no unread chat messages to reset.
 */
public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void resetAllUnreadMsgCount() {
	}
}
