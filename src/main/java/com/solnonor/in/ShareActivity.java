/*
 * Shows the finished post's photo with its tags, and lets the user share the draft's share picture
 * to WeChat friends, the WeChat timeline, QQ or QZone. All four share targets go through one Umeng
 * social service, and each button builds its own handler and content before posting. The draft is
 * read once in onCreate and its original picture is decoded into a bitmap that this activity owns
 * until onDestroy; after that the stored draft and its check state are cleared. A tag toggle keeps
 * the image's tag visibility and the "share_card_tag" preference in step, and two tab buttons
 * switch between the photo and card layouts.
 */
package com.solnonor.in;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.pelrinor.util.CustomTagShowingImageView;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.Post;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareActivity extends _AbstractActivity {

    /**
     * Read from Utils in onCreate before the stored draft is cleared; the share listeners later
     * take sharePicPath, ownercomment and shopname from it.
     */
    private Draft draf;
    /**
     * Comes from the "post" intent extra; its tags place the overlays, and its shareId and
     * postUserId build the QZone link.
     */
    private Post post;
	private IWXAPI iwxapi;
	/**
	 * Decoded from the draft's original picture. It is null when decoding fails, which is why
	 * onResume and onDestroy check it before use.
	 */
	private Bitmap thumbBmp;
	/**
	 * 友盟分享需要
	 */
	private UMSocialService mController = null;
	
	/**
	 * Mirrors the "share_card_tag" preference; the tag toggle flips both together.
	 */
	private boolean issettag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		iwxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_id), true);
		// 将应用的appId注册到微信
		iwxapi.registerApp(getString(R.string.wechat_id));
		
		// One service is shared by all four share listeners. Each listener sets its media right
		// before postShare, so the post always carries the content of the button just pressed.
		mController = UMServiceFactory.getUMSocialService("com.night.snack", RequestType.SOCIAL);
		post = (Post) getIntent().getSerializableExtra("post");
		aQuery = new AQuery(this);
		// Back does nothing on this screen (see onBackPressed), so this button is the way to leave
		// it.
		aQuery.id(R.id.next_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_share_finish");
				ResourceTaker.BACK_FROM_LOCATIONSEL = true;
				ResourceTaker.tagmappath = "";
				finish();
			}
		});
		
		draf = Utils.getDraft(this);
		
		thumbBmp = BitmapFactory.decodeFile(draf.originPicPath);
		
		Display display = getWindowManager().getDefaultDisplay();
		CustomTagShowingImageView imgDish = (CustomTagShowingImageView) aQuery
				.id(R.id.iamge_share_photo).getImageView();
		imgDish.setImageBitmap(thumbBmp);
		imgDish.setImageLoaded(true);
		imgDish.setScaleType(ImageView.ScaleType.FIT_XY);
		imgDish.setImageAnimetion(false);
		// Clears any tags already on the view before the post's own tags or a default location tag
		// are added.
		imgDish.removeAllTags();
		//标签
		if (post.tags.size() > 0) {
			for (PostTag postTag : post.tags) {
				Rect position = new Rect();
				// Both coordinates scale by display width. With a 720 px wide display and a tag at
				// xPercent 50, yPercent 53, left is 360 and top is (53 - 3) / 100 * 720 = 360.
				position.left = (int) (postTag.xPercent / 100.0 * display.getWidth());
				position.top = (int) ((postTag.yPercent - 3.0) / 100.0 * display.getWidth());
				// For a type 103 tag on a post without a restaurant name, " · " is stripped from
				// the content. This changes the post's own tag object in place.
				if((post.restName == null || post.restName.equals("")) && postTag.type == 103){
					postTag.content = postTag.content.replace(" · ", "");
				}
				imgDish.addTag(position,postTag.content, postTag.type, postTag.rotated);
			}
		} else {
			Rect position = new Rect();
			// Fixed offsets scaled from a 720 px reference. At width 720, left is 22 and top is
			// 720 - 74 = 646; at width 1080, left is 33 and top is 1080 - 111 = 969.
			position.left = (int) (22.0F * display.getWidth() / 720.0F);
			position.top = display.getWidth() - (int) (74.0F * display.getWidth() / 720.0F);
			// With a restaurant name, the label is the city name with "市" removed, joined to the
			// name by "·"; without one, it is the city name alone.
			if (post.restName != null && !post.restName.equals("")) {
				imgDish.addTag(position, new ResourceTaker(this)
						.getCurrentCityName(post.citycode)
						.replace("市", "")
						+ "·"
						+ post.restName, PostTag.LOCATION,false);
			} else {
				imgDish.addTag(position, new ResourceTaker(this)
						.getCurrentCityName(post.citycode)
						.replace("市", ""), PostTag.LOCATION,false);
			}
		}
		// The preference defaults to true, so tags show the first time this screen opens.
		if(sharedPreferences.getBoolean("share_card_tag", true)){
			issettag = true;
			imgDish.setShowTags(true);
			aQuery.id(R.id.iamge_settag).background(R.drawable.share_selsect_icon);
		}else {
			issettag = false;
			imgDish.setShowTags(false);
			aQuery.id(R.id.iamge_settag).background(R.drawable.share_noselect_icon);
		}
		aQuery.id(R.id.btnShareWechatFriend).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 微信分享
				UMWXHandler wxHandler = new UMWXHandler(ShareActivity.this,getString(R.string.wechat_id));
				wxHandler.addToSocialSDK();
				
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				
				// Shares the draft's separate share picture, not the decoded original held in
				// thumbBmp.
				UMImage mUMImgBitmap = new UMImage(ShareActivity.this,draf.sharePicPath);
				weixinContent.setTitle("美食秀秀");
				weixinContent.setShareImage(mUMImgBitmap);
				mController.setShareMedia(weixinContent);
				mController.postShare(ShareActivity.this, SHARE_MEDIA.WEIXIN,null);
			}
		});
		/**
		 * 微信朋友圈分享
		 */
		aQuery.id(R.id.btnShareWechatTimeline).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 微信朋友圈分享
				UMWXHandler wxCircleHandler = new UMWXHandler(ShareActivity.this,getString(R.string.wechat_id));
				// setToCircle is what makes this handler target the timeline; the rest mirrors the
				// friend share.
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				CircleShareContent circleMedia = new CircleShareContent();
				UMImage mUMImgBitmap = new UMImage(ShareActivity.this,draf.sharePicPath);
				circleMedia.setTitle("美食秀秀");
				circleMedia.setShareImage(mUMImgBitmap);
				mController.setShareMedia(circleMedia);
				mController.postShare(ShareActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,null);
			}
		});
		/**
		 * QQ 分享
		 */
		aQuery.id(R.id.btnShareQQFriend).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(ShareActivity.this, "YOUR_QQ_APP_ID",
						"YOUR_QQ_APP_KEY");
				qqSsoHandler.addToSocialSDK();
				QQShareContent qqShareContent = new QQShareContent();
				UMImage mUMImgBitmap = new UMImage(ShareActivity.this,draf.sharePicPath);
				qqShareContent.setTitle("美食秀秀");
				qqShareContent.setShareContent(" ");
				qqShareContent.setShareImage(mUMImgBitmap);
				mController.setShareMedia(qqShareContent);
				mController.postShare(ShareActivity.this, SHARE_MEDIA.QQ,null);
			}
		});
		/**
		 * QQ空间分享
		 */
		aQuery.id(R.id.btnShareQQZone).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ShareActivity.this,
						"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				qZoneSsoHandler.addToSocialSDK();
				QZoneShareContent qzone = new QZoneShareContent();
				// Only QZone gets a target link; its title and text are the draft's comment and
				// shop name, each with a space appended.
				qzone.setTargetUrl(Utils.getShareUrl(post.shareId, post.postUserId+""));
				UMImage mUMImgBitmap = new UMImage(ShareActivity.this,draf.sharePicPath);
				qzone.setTitle(draf.ownercomment + " ");
				qzone.setShareContent(draf.shopname + " ");
				qzone.setShareImage(mUMImgBitmap);
				mController.setShareMedia(qzone);
				mController.postShare(ShareActivity.this, SHARE_MEDIA.QZONE,null);
			}
		});
		
		aQuery.id(R.id.btn_share_photo).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Photo tab: hides the QZone button, the title and the card background, and shows
				// the tag-setting row, so QZone sharing is offered only on the card tab.
				aQuery.id(R.id.btn_share_photo).background(R.drawable.buttonstylegreed);
				aQuery.id(R.id.btn_share_cardtag).background(R.drawable.buttonstyleblack);
				aQuery.id(R.id.btnShareQQZone).gone();
				aQuery.id(R.id.text_share_title).gone();
				aQuery.id(R.id.layout_setcardtag).visible();
				
				aQuery.id(R.id.btn_share_photo).textColor(Color.parseColor("#01D7A2"));
				aQuery.id(R.id.btn_share_cardtag).textColor(Color.parseColor("#888888"));
				aQuery.id(R.id.layout_card_bg).gone();
			}
		});
		
		aQuery.id(R.id.btn_share_cardtag).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Card tab: exactly reverses the photo tab's visibility and highlight changes.
				aQuery.id(R.id.btn_share_photo).background(R.drawable.buttonstyleblack);
				aQuery.id(R.id.btn_share_cardtag).background(R.drawable.buttonstylegreed);
				aQuery.id(R.id.btnShareQQZone).visible();
				aQuery.id(R.id.text_share_title).visible();
				aQuery.id(R.id.layout_setcardtag).gone();
				
				aQuery.id(R.id.btn_share_photo).textColor(Color.parseColor("#888888"));
				aQuery.id(R.id.btn_share_cardtag).textColor(Color.parseColor("#01D7A2"));
				aQuery.id(R.id.layout_card_bg).visible();
			}
		});
		aQuery.id(R.id.iamge_settag).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the flag and stores it at once, so the next visit opens with the same
				// choice.
				if(issettag){
					aQuery.id(R.id.iamge_settag).background(R.drawable.share_noselect_icon);
					issettag = false;
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("share_card_tag", issettag);
					edit.commit();
				}else {
					aQuery.id(R.id.iamge_settag).background(R.drawable.share_selsect_icon);
					issettag = true;
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("share_card_tag", issettag);
					edit.commit();
				}
				// Tag visibility is flipped from the view's own state rather than from issettag.
				// onCreate set both to the same value, so they stay in step.
				if(imgDish.getShowTags()){
					imgDish.setShowTags(false);
				}else {
					imgDish.setShowTags(true);
				}
			}
		});
		// Runs last, after draf has been read and the bitmap decoded. It empties the stored draft,
		// the two check locations and the "draft_check" preference.
		Utils.clearDraft(this);
		ResourceTaker.CHECK_LOCATIONA = null;
		ResourceTaker.CHECK_LOCATIONB = null;
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("draft_check", "");
		edit.commit();
	}
	

	@Override
	protected void onResume() {
		// Sets the bitmap again when the user comes back from a share app; skipped when decoding
		// failed.
		if(thumbBmp != null)
			aQuery.id(R.id.iamge_share_photo).image(thumbBmp);
		super.onResume();
	}
	
	/**
	 * The empty body swallows the back key.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onDestroy() {
		// Frees the bitmap's pixel memory once, skipping it if already recycled, before the
		// activity is torn down.
		if(thumbBmp != null && !thumbBmp.isRecycled()){
			thumbBmp.recycle();
		}
		super.onDestroy();
	}
}
