/*
 * Shows one food post as three swipeable share cards and sends the chosen card to WeChat, QQ,
 * QZone or Weibo, according to the "sharetype" extra. onCreate reads the post, the share type and
 * the draft, then init builds the three ShareCardSubFragment pages into the array that
 * ShareCardAdapter serves, and wires the tab indicator, the back button and the share button. The
 * page listener records the selected position and reloads that page with the tag preference and
 * the language value stored by setLunage. The share button opens the dialog of the page at that
 * position. showShareDilag builds the image and text for each platform and kind, posts the share,
 * and then reports it to a statistics URL.
 */
package com.solnonor.in;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util.BaseFragment;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util._AbstractFragmentActivity;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.Post;
import com.solnonor.in.fragments.ShareCardSubFragment;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.viewpagerindicator.TabPageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCardTagActivity extends _AbstractFragmentActivity implements BaseFragment.FragmentCallback {
	/**
	 * The array has four slots, but init fills at most indices 0 to 2 and the adapter's count is
	 * 3. Pager positions index straight into this array.
	 */
	private ShareCardSubFragment fragments[] = new ShareCardSubFragment[4];
	private ViewPager pager;
	private ShareCardAdapter adapter;
	private TabPageIndicator indicator;
	private Post post;
	private Draft draf;
	/**
	 * Holds "postcard", "sharecard" or "shareDetialCard". It picks the branch in init, the back
	 * handling in onKeyDown and the image source in showShareDilag. Any other value leaves every
	 * fragment slot null.
	 */
	private String sharetype;
	private IWXAPI iwxapi;
	private Bitmap thumbBmp;
	private UMSocialService mController = null;
	/**
	 * The language value handed to loadPost on each page change. It starts at 2 and changes only
	 * through setLunage.
	 */
	private int selectlunage = 2;
	/**
	 * For a postcard, init copies the draft picture path here and into sharepath. The two media
	 * scanner connections then scan these paths.
	 */
	private String path;
	private String sharepath;
	/**
	 * The page last reported by the listener. It stays 0 until the first page change, so the share
	 * button targets the first page before any swipe.
	 */
	private int selectposition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init makes the three pages anew from the intent on every create, so the pages saved with
		// an instance that is recreated (a rotation) are not restored: the adapter then shows the
		// fragments that the array holds, which the page listener and the share button use.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharecardtag);
		// The WeChat API is registered with the app id from resources. iwxapi sends images
		// directly when kind is not 2.
		iwxapi = WXAPIFactory.createWXAPI(this,
				getString(R.string.wechat_id), true);
		iwxapi.registerApp(getString(R.string.wechat_id));
		// A single social service carries the QQ, QZone, Weibo and WeChat link shares. Each share
		// replaces the current media with setShareMedia before postShare.
		mController = UMServiceFactory.getUMSocialService(
				"com.night.snack", RequestType.SOCIAL);
		aQuery = new AQuery(this);
		// init calls sharetype.equals on this value, and for the non-postcard types it reads
		// post.images.get(0). So a missing extra, or a post with no images, throws before the
		// pages exist.
		post = (Post) getIntent().getSerializableExtra("post");
		sharetype = getIntent().getStringExtra("sharetype");
		// The draft is read before init because init clears it with Utils.clearDraft, after the
		// postcard pages have taken its picture path.
		draf = Utils.getDraft(this);
		init();
	}

	private void init() {
		if (sharetype.equals("postcard")) {
			fragments[0] = new ShareCardSubFragment(0, post, draf.uesrPicPath,
					sharetype);
			fragments[1] = new ShareCardSubFragment(1, post, draf.uesrPicPath,
					sharetype);
			fragments[2] = new ShareCardSubFragment(2, post, draf.uesrPicPath,
					sharetype);
			// path comes from usePicPath, while the pages above use uesrPicPath. sharepath equals
			// path, so both chained scans target the same file.
			path =draf.usePicPath;
			sharepath = path;
			// From KitKat on, the file is scanned through cardmsc, which then connects msc.
			// Earlier versions use a scan broadcast instead.
			if (hasKitkat()) {
				cardmsc.connect();
			} else {
				scanPhotos(path, this);
			}
			aQuery.id(R.id.back_btn).visible()
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Before finishing, the postcard back button logs an event and resets
							// the location, tag map and check-list fields in ResourceTaker.
							// onKeyDown repeats these resets for the hardware back key.
							UmengLog("post_share_finish");
							ResourceTaker.BACK_FROM_LOCATIONSEL = true;
							ResourceTaker.tagmappath="";
							ResourceTaker.checkList = null;
							overridePendingTransition(R.anim.slide_in_left,R.anim.silde_out_up);
							finish();
						}

					});
			// Shows the "message" extra if one was passed, otherwise a fixed reward text. The
			// popup stays up for 2000 ms.
			if (getIntent().getStringExtra("message") != null) {
				new CustomPopupNoButton(this, 0).setContent("晒美食", getIntent().getStringExtra("message"))
						.setIcon(R.drawable.tick).show(2000);
			} else {
				new CustomPopupNoButton(this, 0).setContent("晒美食", "获得 经验+3  积分+3")
						.setIcon(R.drawable.tick).show(2000);
			}

		} else if (sharetype.equals("sharecard")) {
			// Shared and detail cards take their picture from the post's first image URL rather
			// than from the draft.
			fragments[0] = new ShareCardSubFragment(0, post, post.images.get(0).url,
					sharetype);
			fragments[1] = new ShareCardSubFragment(1, post, post.images.get(0).url,
					sharetype);
			fragments[2] = new ShareCardSubFragment(2, post, post.images.get(0).url,
					sharetype);
			aQuery.id(R.id.back_btn).visible()
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.silde_in_down,
									R.anim.silde_out_up);
						}

					});
		}else if (sharetype.equals("shareDetialCard")) {
			fragments[0] = new ShareCardSubFragment(0, post, post.images.get(0).url,
					sharetype);
			fragments[1] = new ShareCardSubFragment(1, post, post.images.get(0).url,
					sharetype);
			fragments[2] = new ShareCardSubFragment(2, post, post.images.get(0).url,
					sharetype);
			aQuery.id(R.id.back_btn).visible()
					.clicked(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
							overridePendingTransition(R.anim.silde_in_down,
									R.anim.silde_out_up);
						}

					});
		}

		indicator = (TabPageIndicator) aQuery.id(R.id.indicator).getView();
		adapter = new ShareCardAdapter(getSupportFragmentManager());
		pager = (ViewPager) aQuery.id(R.id.pager).getView();
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) indicator
				.getLayoutParams();
		// setMargins takes pixels, so the indicator is inset by 108 px on each side whatever the
		// screen density.
		param.setMargins(108, 0, 108, 0);
		indicator.setLayoutParams(param);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				UmengLog("post_share_image_only");
				UmengLog("post_share_image_tag_on");
				UmengLog("post_share_image_tag_off");
				// The "share_card_tag" preference counts as true when it is unset. The selected
				// page reloads with that flag and the current language value.
				if (sharedPreferences.getBoolean("share_card_tag", true)) {
					fragments[position].loadPost(true, selectlunage);
				} else {
					fragments[position].loadPost(false, selectlunage);
				}
				// The position is stored only after loadPost, so an exception in loadPost leaves
				// the previous page as the share target.
				selectposition = position;
			}
		});
		// The draft is cleared only after the pages have their paths. The check locations and the
		// "draft_check" preference are reset with it.
		Utils.clearDraft(this);
		ResourceTaker.CHECK_LOCATIONA = null;
		ResourceTaker.CHECK_LOCATIONB = null;
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// commit writes the empty value synchronously before the share button is wired.
		edit.putString("draft_check", "").commit();
		cQuery.id(R.id.btn_share)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The share button uses selectposition, so it always acts on the page the
						// listener last reported.
						fragments[selectposition]
								.showSharingDialog();
					}

				});
	}

	/**
	 * Only stores the value. It takes effect the next time a page is selected.
	 */
	public void setLunage(int lunage) {
		this.selectlunage = lunage;
	}

	/**
	 * These FragmentCallback methods have no behaviour here. getSharedPreferences returns null and
	 * checkLogin returns false.
	 */
	@Override
	public SharedPreferences getSharedPreferences() {
		return null;
	}

	@Override
	public void switchContent(Fragment fragment) {

	}

	@Override
	public void toggleSlidingMenu() {

	}

	@Override
	public void refreshMessages() {

	}

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void setSearchTAG() {

	}

	/**
	 * Serves the pre-built fragments with a fixed count of 3. Its titles match the "kind" labels
	 * that showShareDilag reports for kinds 0 and 1, plus a link page.
	 */
	class ShareCardAdapter extends FragmentPagerAdapter {

		public ShareCardAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String s = "";
			// Any position other than 0, 1 or 2 falls through and gets the empty title.
			switch (position) {
			case 0:
				s = "方图";
				break;
			case 1:
				s = "圆图";
				break;
			case 2:
				s = "链接";
				break;
			}
			return s;
		}

		@Override
		public Fragment getItem(int position) {
			Log.i(getClass().getName(), "tab pos = " + position);
			// Returns the instance already in the array rather than creating one. The listener and
			// the share button therefore act on the same objects the pager displays.
			return fragments[position];
		}
	}

	public void deleteMyphoto() {
		// Asks for confirmation. On yes, it posts a delete request with the card id, the auth
		// token, app "msxx" and kind 2. The cancel button only closes the dialog.
		new CustomPopupDialog(this)
				.setContent(getString(R.string.circle_delete_card))
				.setFirstButton(getString(R.string.text_yes),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(ShareCardTagActivity.this,
										"卡片列表页删除");
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("auth_token",
										ResourceTaker.userInfo.authToken);
								params.put("card_id", post.cardId);
								params.put("app", "msxx");
								params.put("kind", 2);
								cQuery.ajax(ResourceTaker.getDeleteCardURL(),
										params, JSONObject.class,
										new AjaxCallback<JSONObject>() {
											@Override
											public void callback(
													String url,
													JSONObject object,
													AjaxStatus status) {
												if (object != null) {
													try {
														// A result_code of 1 removes the post locally and
														// leaves through deletePhoto. Any other code, or a
														// null response, shows a 1500 ms failure popup. A
														// JSON error is only printed.
														if (object
																.getInt("result_code") == 1) {
															new ResourceTaker(
																	ShareCardTagActivity.this)
																	.deletePost(post);
															deletePhoto();
														} else {
															new CustomPopupNoButton(
																	ShareCardTagActivity.this)
																	.setContent(
																			getString(R.string.card_delete_failed))
																	.setIcon(
																			R.drawable.warning)
																	.show(1500);
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												} else {
													new CustomPopupNoButton(
															ShareCardTagActivity.this)
															.setContent(
																	getString(R.string.card_delete_failed))
															.setIcon(
																	R.drawable.warning)
															.show(1500);
												}
											}
										});
							}
						})
				.setSecondButton(getString(R.string.text_cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
	}

	public void savePhoto(int kind, int lunage, boolean issettag,
			Bitmap commentbitmap, BitmapDrawable notagbitmap, BitmapDrawable tagBitmap) {
		// The bitmaps travel to SaveCardActivity through static ResourceTaker fields rather than
		// the intent, which carries only kind, tag flag, language and card id. Both drawables must
		// be non-null because getBitmap is called on them.
		ResourceTaker.saveCardCommentTag = commentbitmap;
		ResourceTaker.saveCardNoTag = notagbitmap.getBitmap();
		ResourceTaker.saveCardTag  = tagBitmap.getBitmap();
		Intent intent = new Intent(ShareCardTagActivity.this,
				SaveCardActivity.class)
				.putExtra("kind", kind)
				.putExtra("istag", issettag)
				.putExtra("lunage", lunage)
				.putExtra("cardid", post.cardId);
		startActivity(intent);
	}

	public void savePhoto(int kind, int lunage, boolean issettag,
			Bitmap showbitmap, boolean showpopup) {
		// This overload stores only the one bitmap and starts SaveCardActivity without any extras.
		ResourceTaker.saveCardCommentTag = showbitmap;
		Intent intent = new Intent(ShareCardTagActivity.this,
				SaveCardActivity.class);
		startActivity(intent);
	}
	// The share image is scanned first (cardmsc), then the photo itself (msc).
	final MediaScannerConnection msc = new MediaScannerConnection(this,
			new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					msc.scanFile(path, "image/jpeg");
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					// Disconnecting both here ends the chain after the second scan.
					cardmsc.disconnect();
					msc.disconnect();
				}
			});
	final MediaScannerConnection cardmsc = new MediaScannerConnection(this,
			new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					cardmsc.scanFile(sharepath, "image/jpeg");
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					// Connecting msc from this completion callback makes the second scan start
					// only after the first one finishes.
					msc.connect();
				}
			});
	public static boolean hasKitkat() {
		// KitKat is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	public static void scanPhotos(String filePath, Context context) {
		// Before KitKat, a single broadcast for the file asks the media scanner to index it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	public void deletePhoto() {
		Intent intent = new Intent();
		// Result code 190 comes back to the starting activity in onActivityResult before this one
		// closes.
		ShareCardTagActivity.this.setResult(190, intent);
		finish();
		overridePendingTransition(R.anim.silde_in_down,
				R.anim.silde_out_up);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// The back key is always consumed, even when sharetype matches no branch and nothing
		// happens. Other keys go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharetype.equals("sharecard") || sharetype.equals("shareDetialCard")) {
				finish();
				overridePendingTransition(R.anim.silde_in_down,
						R.anim.silde_out_up);
			} else if (sharetype.equals("postcard")) {		
				ResourceTaker.BACK_FROM_LOCATIONSEL = true;
				ResourceTaker.tagmappath="";
				ResourceTaker.checkList = null;
				overridePendingTransition(R.anim.slide_in_left,R.anim.silde_out_up);
				finish();
			}
			
		}else {
			handled = super.onKeyDown(keyCode, event);
		}		
		return handled;
	}

	public void showShareDilag(boolean issettag, String type, int kind,
			String photopath, Bitmap showbitmap) {
		// params collects statistics for the share and is posted at the end for every type. For an
		// unknown type it keeps the default platform and gets no "kind".
		Map<String, Object> params = new HashMap<String, Object>();
		if (ResourceTaker.userInfo != null)
			params.put("user_id", ResourceTaker.userInfo.userId);
		params.put("card_id", post.cardId);
		// This is the default; each type below puts its own platform.
		params.put("share_platform", "朋友圈");
		// For WeChat friends, kind 2 goes through the social service as a link share. Other kinds
		// send the rendered bitmap directly through iwxapi.
		if (type.equals("WechatFriend")) {
			params.put("share_platform", "微信好友");
			if (kind == 2) {
				params.put("kind", "H5");
				UMWXHandler wxHandler = new UMWXHandler(this,
						getString(R.string.wechat_id));
				wxHandler.addToSocialSDK();
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				UMImage mUMImgBitmap;
				if (kind == 0) {
					mUMImgBitmap = new UMImage(this,
							showbitmap);
				} else if (issettag) {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.sharePicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								photopath);
					}
				} else {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.uesrPicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								post.images.get(0).url);
					}
				}
				// These are static limits. Setting them to 2000 affects this image and every later
				// UMImage in the process.
				UMImage.MAX_WIDTH = 2000;
				UMImage.MAX_HEIGHT = 2000;
				// The link target is built from the post's share id and its poster id turned into
				// a string.
				weixinContent.setTargetUrl(Utils.getShareUrl(post.shareId,
						post.postUserId + ""));
				if (post.restName != null && !post.restName.equals("")) {
					weixinContent.setTitle(post.restName);
				} else {
					weixinContent.setTitle(" ");
				}
				if (kind == 2) {
					if (post.restName != null && !post.restName.equals("")) {
						weixinContent.setShareContent(post.restName);
					} else {
						weixinContent.setShareContent(" ");
					}
				}
				weixinContent.setShareImage(mUMImgBitmap);
				mController.setShareMedia(weixinContent);
				mController.postShare(this, SHARE_MEDIA.WEIXIN, null);
			} else {
				if (kind == 1) {
					params.put("kind", "圆图");
				} else {
					params.put("kind", "方图");
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bitmap is encoded as JPEG at quality 90 and sent as image bytes, with the
				// restaurant name as the description. No scene is set here, unlike the timeline
				// branch.
				showbitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageData = baos.toByteArray();
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.description = post.restName;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the request's transaction string.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				iwxapi.sendReq(req);

				// A copy is saved as "IMG" plus a yyyyMMdd_HHmmss timestamp plus "_share.jpg" and
				// reported to analytics. A save failure is only printed, because the WeChat
				// request has already been sent.
				SimpleDateFormat nameFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String name = "IMG" + nameFormat.format(new Date())
						+ "_share.jpg";
				try {
					String path = Utils.savePicToSdCard(showbitmap, name,
							Bitmap.CompressFormat.JPEG, 90);
					SocializeUtils.sendAnalytic(this, "com.umeng.share", null,
							new UMImage(this, new File(path)),
							SHARE_MEDIA.WEIXIN.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (type.equals("WechatTimeline")) {
			// Timeline shares mirror the friend branch, but the link title comes from the post
			// comment instead of the restaurant name.
			params.put("share_platform", "朋友圈");
			if (kind == 2) {
				params.put("kind", "H5");
				UMWXHandler wxCircleHandler = new UMWXHandler(this,
						getString(R.string.wechat_id));
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				CircleShareContent circleMedia = new CircleShareContent();
				UMImage mUMImgBitmap;
				if (kind == 0) {
					mUMImgBitmap = new UMImage(this,
							showbitmap);
				} else if (issettag) {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.sharePicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								photopath);
					}
				} else {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.uesrPicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								post.images.get(0).url);
					}
				}
				circleMedia.setTargetUrl(Utils.getShareUrl(post.shareId,
						post.postUserId + ""));
				if (post.comment != null && !post.comment.equals("")) {
					circleMedia.setTitle(post.comment + " ");
				} else {
					circleMedia.setTitle(" ");
				}
				if (kind == 2) {
					if (post.restName != null && !post.restName.equals("")) {
						circleMedia.setShareContent(post.restName);
					} else {
						circleMedia.setShareContent(" ");
					}
				}
				circleMedia.setShareImage(mUMImgBitmap);
				mController.setShareMedia(circleMedia);
				mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, null);
			} else {
				if (kind == 1) {
					params.put("kind", "圆图");
				} else {
					params.put("kind", "方图");
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bytes sent to the timeline use JPEG quality 80, while the saved copy below
				// still uses 90.
				showbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				WXImageObject imgObj = new WXImageObject();
				imgObj.imageData = baos.toByteArray();
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.description = post.restName;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				// Setting the timeline scene is what separates this request from the friend share
				// above.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				req.message = msg;
				iwxapi.sendReq(req);

				SimpleDateFormat nameFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String name = "IMG" + nameFormat.format(new Date())
						+ "_share.jpg";
				try {
					String path = Utils.savePicToSdCard(showbitmap, name,
							Bitmap.CompressFormat.JPEG, 90);
					SocializeUtils.sendAnalytic(this, "com.umeng.share", null,
							new UMImage(this, new File(path)),
							SHARE_MEDIA.WEIXIN_CIRCLE.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (type.equals("QQFriend")) {
			params.put("share_platform", "QQ");
			// QQ registers its handler on each share. Kinds 0 and 1 share the rendered bitmap.
			// Kind 2 uses the file or URL image, and every kind gets the link target and title.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
					"YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			QQShareContent qqShareContent = new QQShareContent();
			UMImage mUMImgBitmap;
			if (kind == 0 || kind == 1) {
				if (kind == 1) {
					params.put("kind", "圆图");
				} else {
					params.put("kind", "方图");
				}
				mUMImgBitmap = new UMImage(this, showbitmap);
			} else {
				if (issettag) {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.sharePicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								photopath);
					}
				} else {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.uesrPicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								post.images.get(0).url);
					}
				}
			}
			qqShareContent.setTargetUrl(Utils.getShareUrl(post.shareId,
					post.postUserId + ""));
			if (post.comment != null && !post.comment.equals("")) {
				qqShareContent.setTitle(post.comment + " ");
			} else {
				qqShareContent.setTitle(" ");
			}
			// Only kind 2 adds share text, namely the restaurant name plus a space or a lone
			// space. Kinds 0 and 1 send none.
			if (kind == 2) {
				params.put("kind", "H5");
				if (post.restName != null && !post.restName.equals("")) {
					qqShareContent.setShareContent(post.restName + " ");
				} else {
					qqShareContent.setShareContent(" ");
				}
			}
			qqShareContent.setShareImage(mUMImgBitmap);
			mController.setShareMedia(qqShareContent);
			mController.postShare(this, SHARE_MEDIA.QQ, null);
		} else if (type.equals("QQZone")) {
			params.put("share_platform", "QQ空间");
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
					"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qZoneSsoHandler.addToSocialSDK();
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setTargetUrl(Utils.getShareUrl(post.shareId, post.postUserId
					+ ""));
			UMImage mUMImgBitmap;
			// QZone always uses the file or URL image and never showbitmap, even for kinds 0 and
			// 1.
			if (issettag) {
				if (sharetype.equals("postcard")) {
					mUMImgBitmap = new UMImage(this, draf.sharePicPath);
				} else {
					mUMImgBitmap = new UMImage(this, photopath);
				}
			} else {
				if (sharetype.equals("postcard")) {
					mUMImgBitmap = new UMImage(this, draf.uesrPicPath);
				} else {
					mUMImgBitmap = new UMImage(this, post.images.get(0).url);
				}
			}
			if (kind == 2) {
				params.put("kind", "H5");
				qzone.setTargetUrl(Utils.getShareUrl(post.shareId,
						post.postUserId + ""));
			} else if (kind == 1) {
				params.put("kind", "圆图");
			} else {
				params.put("kind", "方图");
			}
			if (post.comment != null && !post.comment.equals("")) {
				qzone.setTitle(post.comment + " ");
			} else {
				qzone.setTitle("");
			}
			// The text falls back in order: restaurant name, then the city name for a citycode
			// that is neither "china" nor empty, then a single space. For example, an empty
			// restName with citycode "china" gives " ".
			if (post.restName != null && !post.restName.equals("")) {
				qzone.setShareContent(post.restName + " ");
			} else if (post.citycode != null
					&& !post.citycode.equals("china")
					&& !post.citycode.equals("")) {
				String cityname = new ResourceTaker(this)
						.getCurrentCityName(post.citycode);
				qzone.setShareContent(cityname + " ");
			} else {
				qzone.setShareContent(" ");
			}
			qzone.setShareImage(mUMImgBitmap);
			mController.setShareMedia(qzone);
			mController.postShare(this, SHARE_MEDIA.QZONE, null);
		} else if (type.equals("WeiboFriend")) {
			params.put("share_platform", "新浪微博");
			UMImage mUMImgBitmap;
			// For Weibo, kind 2 uses the file or URL image chosen by the tag flag and share type.
			// Kinds 0 and 1 share the rendered bitmap.
			if (kind == 2) {
				if (kind == 0) {
					mUMImgBitmap = new UMImage(this,
							showbitmap);
				} else if (issettag) {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.sharePicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								photopath);
					}
				} else {
					if (sharetype.equals("postcard")) {
						mUMImgBitmap = new UMImage(this,
								draf.uesrPicPath);
					} else {
						mUMImgBitmap = new UMImage(this,
								post.images.get(0).url);
					}
				}
			} else {
				mUMImgBitmap = new UMImage(this,
						showbitmap);
			}
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			mController.getConfig().setSsoHandler(sinaSsoHandler);
			mController.getConfig().setSinaCallbackUrl(
					"http://www.sina.com");
			SinaShareContent sina = new SinaShareContent();
			sina.setTitle(" ");
			// The text is the post comment, or an empty string when it is null.
			sina.setShareContent((post.comment!=null?(""+post.comment):""));
			sina.setShareImage(mUMImgBitmap);
			mController.setShareMedia(sina);
			// The listener only logs the start. The completion result is not examined.
			mController.postShare(this, SHARE_MEDIA.SINA,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
							Log.i(getClass().getName(),
									"share weibo onStart");
						}

						@Override
						public void onComplete(SHARE_MEDIA share_media,
								int eCode, SocializeEntity socializeEntity) {
						}
					});

		}
		// The statistics request goes out right after the share call, whatever the share's
		// outcome. Its response passes straight to the default callback.
		params.put("platform", "Android");
		cQuery.ajax(ResourceTaker.getShareStatisticURL(), params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url,
							String object, AjaxStatus status) {
						super.callback(url, object, status);
					}

				});

	}
}
