/*
 * Runs the share module under Robolectric, checking the platform grid dialog and the Weibo
 * delegate, and reads each SDK platform's parameters back through its shared field. The Weibo
 * tests hand the data and listener to the delegate through its static fields, which are set before
 * onCreate and which onDestroy clears.
 */
package com.lorvirex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorvirex.share.activity.ShareWeiboActivity;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareData;
import com.lorvirex.share.listener.BMShareListener;
import com.lorvirex.share.view.GridDialog;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {

	/**
	 * The first four values are, as the asserts show, the title, the text, the page link and the
	 * picture link.
	 */
	private final ShareData data = new ShareData("一碗面", "好吃", "http://127.0.0.1/card/7",
			"http://127.0.0.1/files/dish1.png", null);

	/** The grid lists the opened platforms; the one tapped gets the share and the grid closes. */
	@Test
	public void gridSharesToThePickedPlatform() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridDialog dialog = new GridDialog(activity, new BMShare(activity), data, "share");
		dialog.show();
		// Idles the main looper so that the dialog's posted work has run before its views are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// Reaches the grid by position, the first child of the content's first child, so a change
		// to the dialog's layout breaks this lookup.
		GridView grid = (GridView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(3, grid.getNumColumns());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(String.valueOf(grid.getAdapter().getItem(i)));
		}
		assertEquals("[微信好友, 微信朋友圈, 新浪微博, QQ, QQ空间]", names.toString());

		// Position 3 is QQ in the list asserted above, counting from 0.
		grid.performItemClick(null, 3, 3);
		Platform.ShareParams shared = ShareSDK.getPlatform(QQ.NAME).shared;
		assertEquals("一碗面", shared.title);
		assertEquals("http://127.0.0.1/card/7", shared.titleUrl);
		assertEquals("http://127.0.0.1/files/dish1.png", shared.imageUrl);
		assertFalse(dialog.isShowing());
	}

	/** The Weibo delegate sends the share on create and reports the client's reply; no reply, nothing. */
	@Test
	public void weiboDelegateSharesAndReportsTheReply() {
		Activity host = host();
		Listener listener = new Listener();
		ShareWeiboActivity.shareData = data;
		ShareWeiboActivity.listener = listener;
		ShareWeiboActivity weibo = new ShareWeiboActivity(host);
		weibo.onCreate();
		// The Weibo text is the share text with the link appended directly.
		assertEquals("好吃http://127.0.0.1/card/7", ShareSDK.getPlatform(SinaWeibo.NAME).shared.text);

		// An intent without an error code brings no callback and leaves the host open.
		weibo.onNewIntent(new Intent());
		assertNull(listener.result);
		assertFalse(host.isFinishing());
		weibo.onNewIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK));
		assertEquals("新浪微博", listener.result);
		assertTrue(host.isFinishing());
		weibo.onDestroy();
		assertNull(ShareWeiboActivity.shareData);
		assertNull(ShareWeiboActivity.listener);
	}

	/** A cancel and a failure reach the listener; a failed authorisation only re-registers. */
	@Test
	public void weiboRepliesOtherThanSuccess() {
		Listener listener = new Listener();
		ShareWeiboActivity.shareData = data;
		ShareWeiboActivity.listener = listener;
		ShareWeiboActivity weibo = new ShareWeiboActivity(host());
		weibo.onCreate();
		weibo.onResponse(reply(WBConstants.ErrorCode.ERR_CANCEL, null));
		assertEquals("cancel", listener.result);
		// The result still reads cancel from the step before, so this check shows only that no
		// error was reported.
		weibo.onResponse(reply(WBConstants.ErrorCode.ERR_FAIL, "auth faild!!!!"));
		assertEquals("cancel", listener.result);
		weibo.onResponse(reply(WBConstants.ErrorCode.ERR_FAIL, "网络错误"));
		assertEquals("error", listener.result);
	}

	/**
	 * Only created, not set up; its intent names Sina Weibo as the platform.
	 */
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class,
				new Intent().putExtra("platform", BMPlatform.PLATFORM_SINAWEIBO)).create().get();
	}

	private static BaseResponse reply(int code, String message) {
		BaseResponse response = new BaseResponse();
		response.errCode = code;
		response.errMsg = message;
		return response;
	}

	/**
	 * Keeps only the latest outcome, so each assert sees the last callback.
	 */
	private static class Listener implements BMShareListener {
		String result;

		@Override
		public void onSuccess(String platformName) {
			result = platformName;
		}

		@Override
		public void onCancel() {
			result = "cancel";
		}

		@Override
		public void onError(ErrorInfo error) {
			// A null ErrorInfo leaves null rather than error, so only a real error shows as one.
			result = error != null ? "error" : null;
		}
	}
}
