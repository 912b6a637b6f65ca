package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for Umeng's share SDK (an outside share service): a share's content for a WeChat chat.
 */
public class WeiXinShareContent extends BaseShareContent {
}
