/*
 * Static helpers that each copy fields from a ShareData into ShareSDK ShareParams and call share
 * on one platform: QQ, QZone, Sina Weibo, WeChat session or WeChat Moments. None sets an action
 * listener or returns a value, so results are not reported back here. The Weibo helper first
 * rewrites the platform's dev info to share through the app client. Both WeChat helpers send a web
 * page with a 150x150 thumbnail.
 */
package com.lorvirex.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorvirex.share.domain.ShareData;

import java.util.HashMap;

/**
 * 分享调用 shareSDK分享
 */
public class ShareSDKUtil {

	/**
	 * 分享到qq
	 */
	public static void shareSDKQQ(ShareData shareData){
		 QQ.ShareParams sp = new QQ.ShareParams();
		 sp.setTitle(shareData.getTitle());
		 sp.setTitleUrl(shareData.getTarget_url()); // 标题的超链接
		 sp.setText(shareData.getText());
		 sp.setImageUrl(shareData.getImageUrl());
		 Platform qq = ShareSDK.getPlatform(QQ.NAME);
		 qq.share(sp);
	 }
	
	/**
	 * 分享到qq空间
	 */
	public static void shareSDKQQZone(ShareData shareData){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareData.getTitle());
		sp.setTitleUrl(shareData.getTarget_url()); // 标题的超链接
		sp.setText(shareData.getText());
		sp.setImageUrl(shareData.getImageUrl());
		// QZone receives target_url both as the title link and as the site URL.
		sp.setSiteUrl(shareData.getTarget_url());
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.share(sp);
	}
	
	/**
	 * 分享到新浪微博
	 */
	public static void shareSDKSina(Context con,ShareData shareData){
		HashMap<String, Object> map = new HashMap<String, Object>();
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareData.getTitle());
		// The link is appended directly to the text with no separator, so text "Hi" and target "T"
		// give "HiT". A null text gives "nullT" by string concatenation.
		String text = shareData.getText() + shareData.getTarget_url();
		sp.setText(text);
		sp.setImageUrl(shareData.getImageUrl());
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		// Copies the currently configured AppKey, AppSecret and RedirectUrl into the map, so those
		// keep their values when it is passed back with the two flags below.
		map.put("AppKey", sina.getDevinfo("AppKey"));
		map.put("AppSecret", sina.getDevinfo("AppSecret"));
		map.put("RedirectUrl", sina.getDevinfo("RedirectUrl"));
		map.put("ShareByAppClient", true);
		map.put("Enable", true);

		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);
		// The platform is looked up again after setPlatformDevInfo; the earlier handle only
		// supplied the old values.
		Platform sinaShare = ShareSDK.getPlatform(SinaWeibo.NAME);
		sinaShare.share(sp);
	}
	
	/**
	 * 分享到微信好友
	 */
	public static void shareSDKWXSession(Context con,ShareData shareData){
		Platform.ShareParams sp = new Platform.ShareParams();  
		// Web-page share: the title, text, URL and thumbnail image data are all set below.
		sp.setShareType(Platform.SHARE_WEBPAGE);  
		Bitmap bitmap = null;
		int THUMB_SIZE = 150;
		// Decoding is tried only for a non-empty path. If decodeFile returns null, the default
		// branch below runs.
		if(!TextUtils.isEmpty(shareData.getImagePath())){
			bitmap = BitmapFactory.decodeFile(shareData.getImagePath());
		}
		Bitmap bmpThum;
		if (bitmap != null) { //不为空，说明设置过本地图片路径，否则使用默认   
			// Scaled to 150x150 whatever the source shape, so a 600x300 image is stretched to a
			// square.
			bmpThum = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,  
					THUMB_SIZE, true);   
		} else {
			// With no usable local image, the thumbnail is a blank 150x150 ARGB_8888 bitmap.
			Bitmap bmp = Bitmap.createBitmap(THUMB_SIZE,  THUMB_SIZE, Bitmap.Config.ARGB_8888);   
			bmpThum = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,  
					THUMB_SIZE, true);   
		}   
		sp.setImageData(bmpThum);  
		sp.setTitle(shareData.getTitle());
		sp.setText(shareData.getText());
		sp.setUrl(shareData.getTarget_url());
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.share(sp);
	}
	
	/**
	 * 分享到微信朋友圈
	 */
	public static void shareSDKWXTimeline(Context con,ShareData shareData){
		Platform.ShareParams sp = new Platform.ShareParams();  
		sp.setShareType(Platform.SHARE_WEBPAGE);  
		Bitmap bitmap = null;
		int THUMB_SIZE = 150;
		if(!TextUtils.isEmpty(shareData.getImagePath())){
			bitmap = BitmapFactory.decodeFile(shareData.getImagePath());
		}
		Bitmap bmpThum;
		if (bitmap != null) { //不为空，说明设置过本地图片路径，否则使用默认   
			bmpThum = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,  
					THUMB_SIZE, true);   
		} else {
			Bitmap bmp = Bitmap.createBitmap(THUMB_SIZE,  THUMB_SIZE, Bitmap.Config.ARGB_8888);   
			bmpThum = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,  
					THUMB_SIZE, true);   
		}   
		sp.setImageData(bmpThum);  
		sp.setTitle(shareData.getTitle());
		sp.setText(shareData.getText());
		sp.setUrl(shareData.getTarget_url());
		// Builds the same params as shareSDKWXSession; only the target platform differs, here
		// WeChat Moments.
		Platform wechatMoments  = ShareSDK.getPlatform( WechatMoments.NAME);
		wechatMoments.share(sp);
	}
}
