package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's share SDK (an outside share service): a share's content for QQ.
 */
public class QQShareContent extends BaseShareContent {
}
