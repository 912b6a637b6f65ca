package com.solnonor.in.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util.BaseFragment;
import com.solnonor.in.ShareCardTagActivity;
import com.solnonor.in.db.Post;
import com.solnonor.in.share.Circle;
import com.solnonor.in.share.ShareCard;
import com.solnonor.in.share.Square;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of ShareCardTagActivity: the post drawn as one kind of card (0 the square card, 1 the
 * round card, 2 the link card) from its photo (a file, or a URL for a card of the server), and
 * the chooser of what to do with it: share it to a platform, save it, change the date's
 * language, or delete one's own card. The activity does each of them.
 */
public class ShareCardSubFragment extends BaseFragment {

	private static final String[] PLATFORMS = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博" };
	private static final String[] TYPES = { "WechatFriend", "WechatTimeline", "QQFriend", "QQZone", "WeiboFriend" };

	private int kind;
	private Post post;
	private String picPath;
	private boolean showTag = true;
	private int lunage = 2;
	private Bitmap photo;
	private Bitmap card;
	private ImageView cardView;

	public ShareCardSubFragment(int kind, Post post, String picPath, String sharetype) {
		this.kind = kind;
		this.post = post;
		this.picPath = picPath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cardView = new ImageView(getActivity());
		cardView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (card != null) {
			cardView.setImageBitmap(card);
		} else {
			// The activity loads only the pages it turns to, not the first one.
			loadPost(getActivity().getSharedPreferences("DishCamera", Context.MODE_PRIVATE)
					.getBoolean("share_card_tag", true), lunage);
		}
		return cardView;
	}

	/** Draws the card again with the tag setting and the date's language. */
	public void loadPost(boolean showTag, int lunage) {
		this.showTag = showTag;
		this.lunage = lunage;
		if (photo != null) {
			draw();
		} else if (getActivity() != null && picPath.contains("http")) {
			new AQuery(getActivity()).ajax(picPath, Bitmap.class, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status) {
					photo = bitmap;
					draw();
				}
			});
		} else if (getActivity() != null) {
			photo = Utils.getDecodeBitmap(picPath);
			draw();
		}
	}

	private void draw() {
		if (photo == null || getActivity() == null) {
			return;
		}
		String comment = post.comment == null ? "" : post.comment.replaceAll("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]", "");
		// Each card is drawn from its own copy of the photo.
		Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, false);
		if (kind == 0) {
			card = new Square(getActivity(), copy, post.postAt, post.type, post.postUserNickname).getBitmapBylange(comment, lunage);
		} else if (kind == 1) {
			card = new Circle(getActivity(), copy, post.postAt, post.type, post.postUserNickname).getBitmapBylange(comment, lunage);
		} else {
			card = new ShareCard(getActivity(), copy, post.postAt, post.postUserNickname).getBitmapBylange(comment, true);
		}
		if (cardView != null) {
			cardView.setImageBitmap(card);
		}
	}

	/** The chooser; nothing shows until the card is drawn. */
	public void showSharingDialog() {
		if (card == null) {
			return;
		}
		final ShareCardTagActivity activity = (ShareCardTagActivity) getActivity();
		final List<String> items = new ArrayList<String>();
		for (String platform : PLATFORMS) {
			items.add(platform);
		}
		items.add("保存图片");
		if (kind != 2) {
			items.add("切换日期语言");
		}
		if (ResourceTaker.userInfo != null && post.postUserId == ResourceTaker.userInfo.userId) {
			items.add("删除卡片");
		}
		new AlertDialog.Builder(activity).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String item = items.get(which);
				if (which < TYPES.length) {
					activity.showShareDilag(showTag, TYPES[which], kind, picPath, card);
				} else if (item.equals("保存图片")) {
					activity.savePhoto(kind, lunage, showTag, card, true);
				} else if (item.equals("切换日期语言")) {
					// The square and round cards write the date in Chinese (2), Japanese era (4) or Korean (5).
					int next = lunage == 2 ? 4 : lunage == 4 ? 5 : 2;
					activity.setLunage(next);
					loadPost(showTag, next);
				} else {
					activity.deleteMyphoto();
				}
			}
		}).show();
	}
}
