package com.umeng.socialize.media;

/**
 * Stand-in for Umeng's share SDK (an outside share service): a share's content for Sina Weibo.
 */
public class SinaShareContent extends BaseShareContent {
}
