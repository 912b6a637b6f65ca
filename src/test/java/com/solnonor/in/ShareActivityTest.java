/*
 * Tests the share screen that follows publishing. open saves a draft with fixed picture paths, a
 * comment and a shop name, sets draft_check to 1, and builds ShareActivity with a Post extra. post
 * builds that Post with a restaurant, city code 021, a share id, the poster's id and any tags
 * passed in. The first test presses each share button in turn and reads the umeng service's
 * current media. The second test reads the texts the photo view draws over itself through a
 * ShadowCanvas. It also checks that the tag switch state is saved to prefs and read again by a
 * newly opened screen.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelrinor.util.CustomTagShowingImageView;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.Post;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

public class ShareActivityTest extends AppTest {

	/** The draft's share picture goes to each platform; done leaves the screen. */
	@Test
	public void sharesTheDraftPictureToEachPlatform() throws Exception {
		ShareActivity activity = open(post());
		// Opening the screen has already removed the draft and emptied draft_check, even though
		// open had just set both.
		assertFalse(Utils.hasDraft(context()));
		assertEquals("", prefs().getString("draft_check", null));
		// Fetched under the same descriptor, the service's shareMedia reflects whichever share
		// button was pressed last.
		UMSocialService umeng = UMServiceFactory.getUMSocialService("com.night.snack", RequestType.SOCIAL);
		int[] buttons = { R.id.btnShareWechatFriend, R.id.btnShareWechatTimeline, R.id.btnShareQQFriend,
				R.id.btnShareQQZone };
		Class<?>[] contents = { WeiXinShareContent.class, CircleShareContent.class, QQShareContent.class,
				QZoneShareContent.class };
		// buttons and contents are paired by index, so each button must produce exactly its
		// content class with the draft's share picture.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(contents[i], umeng.shareMedia.getClass());
			assertEquals("/sdcard/share.jpg", umeng.shareMedia.shareImage.source);
		}
		// After the loop the media is the QZone content. Its title and text are the draft's
		// comment and shop name, each followed by one space, and its link is built from the post's
		// share id and user id.
		BaseShareContent qzone = umeng.shareMedia;
		assertEquals("一碗面 ", qzone.title);
		assertEquals("面馆 ", qzone.shareContent);
		assertEquals(Utils.getShareUrl("a1000011445000000000", "100001"), qzone.targetUrl);

		activity.findViewById(R.id.next_btn).performClick();
		// Done finishes the screen and sets the static BACK_FROM_LOCATIONSEL flag.
		assertTrue(activity.isFinishing());
		assertTrue(ResourceTaker.BACK_FROM_LOCATIONSEL);
	}

	/**
	 * The photo carries the post's tags (a location loses " · " without a restaurant) or else one
	 * city tag; the switch shows or hides them and is remembered.
	 */
	@Test
	public void tagsOverThePhotoAndTheirSwitch() throws Exception {
		// Loads the city list that the city text for citycode 021 is drawn from.
		Utils.parseCityList(context());
		PostTag tag = new PostTag();
		tag.content = "上海 · ";
		tag.type = PostTag.LOCATION;
		tag.xPercent = 50.0;
		tag.yPercent = 50.0;
		Post post = post(tag);
		// Clearing restName after post() set it gives a post with no restaurant, so only the city
		// part of the tag is drawn.
		post.restName = "";
		assertEquals(List.of("上海"), tagTexts(open(post)));
		// A post with no tags gets one tag joined from the city and restaurant name.
		post = post();
		assertEquals(List.of("上海·面馆"), tagTexts(open(post)));

		ShareActivity activity = open(post);
		CustomTagShowingImageView photo = activity.findViewById(R.id.iamge_share_photo);
		assertTrue(photo.getShowTags());
		// The switch turns tag drawing off and stores false under share_card_tag, which the next
		// opened screen reads back.
		activity.findViewById(R.id.iamge_settag).performClick();
		assertFalse(photo.getShowTags());
		assertFalse(prefs().getBoolean("share_card_tag", true));
		assertFalse(open(post).<CustomTagShowingImageView>findViewById(R.id.iamge_share_photo).getShowTags());

		// The two mode buttons swap panels. The card-tag button shows the share row and hides the
		// tag switch row, and the photo button does the reverse.
		activity.findViewById(R.id.btn_share_cardtag).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShareQQZone).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_setcardtag).getVisibility());
		activity.findViewById(R.id.btn_share_photo).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.btnShareQQZone).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_setcardtag).getVisibility());
	}

	/**
	 * Each call saves a fresh draft and sets draft_check to 1, which the screen consumes as it
	 * opens.
	 */
	private ShareActivity open(Post post) {
		Draft draft = Utils.getDraft(context());
		draft.originPicPath = "/sdcard/origin.jpg";
		draft.sharePicPath = "/sdcard/share.jpg";
		draft.ownercomment = "一碗面";
		draft.shopname = "面馆";
		Utils.saveDraft(context(), draft);
		prefs().edit().putString("draft_check", "1").commit();
		return Robolectric.buildActivity(ShareActivity.class,
				new Intent(context(), ShareActivity.class).putExtra("post", post)).setup().get();
	}

	private Post post(PostTag... tags) {
		Post post = new Post();
		for (PostTag tag : tags) {
			post.tags.add(tag);
		}
		post.restName = "面馆";
		post.citycode = "021";
		post.shareId = "a1000011445000000000";
		post.postUserId = 100001;
		return post;
	}

	/** The texts the photo draws over itself. */
	private static List<String> tagTexts(ShareActivity activity) {
		// A 100×100 bitmap gives the view an image to draw tags over. Drawing onto a separate
		// canvas lets ShadowCanvas record each text call in order.
		CustomTagShowingImageView photo = activity.findViewById(R.id.iamge_share_photo);
		photo.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		photo.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
