/*
 * Renders one post's photo and caption into twelve share-card templates on a background thread,
 * and lets the user page through them and pick one to share. onCreate chooses the source photo by
 * sharetype, and init cleans the caption before queuing twelve render messages to ServiceHandler
 * on a HandlerThread. Each task fills one rendered bitmap and its isLoadingSuccess slot, then
 * posts to changeHandler on the main thread. The first such post builds the ViewPager, and each
 * later one makes the adapter rebuild its pages so placeholders give way to rendered cards.
 * Choosing a finished card, by the next button or by tapping it, puts its bitmap in
 * ResourceTaker.shareCardBitmap and starts the next screen; onDestroy recycles the rendered
 * bitmaps and stops the render thread.
 */
package com.solnonor.in;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.Post;
import com.solnonor.in.share.Calendar;
import com.solnonor.in.share.Circle;
import com.solnonor.in.share.DefaultCard;
import com.solnonor.in.share.DeliciousDiary;
import com.solnonor.in.share.Gourmet;
import com.solnonor.in.share.LeisureTime;
import com.solnonor.in.share.LonelyGourmet;
import com.solnonor.in.share.Memory;
import com.solnonor.in.share.Night;
import com.solnonor.in.share.ShareCard;
import com.solnonor.in.share.Square;
import com.solnonor.in.share.WarmFood;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

public class ShareCardActivityV3 extends _AbstractActivity {

	private Context context;
	private ViewPager pager;
	private ShreCardAdapter adapter;
	private View container;
	/**
	 * Index of the page the pager shows, 0 to 11; the next button uses it to pick a bitmap and an
	 * isLoadingSuccess slot. It starts at 0, and setUpPager resets it to 0.
	 */
	private int selectCard;
	/**
	 * Must be non-null, because onCreate, the back button and onKeyDown all call equals on it.
	 * Only "postcard", "sharecard" and "shareDetialCard" are acted on.
	 */
	private String sharetype;
	/**
	 * Passed on unchanged to whichever screen is started next.
	 */
	private String from;
	/**
	 * Source image for every render task, either an http URL or a local file path, chosen in
	 * onCreate; every task calls contains on it, so it must be non-null before the tasks run.
	 */
	private String photo;
	private Post post;
	/**
	 * Draft loaded through Utils.getDraft; only the "postcard" path reads it, for the local photo
	 * path.
	 */
	private Draft draf;
	float imgRating = 1.5f;
	/**
	 * Placeholder bitmaps shown on a page until its card is rendered; onCreate fills each one from
	 * the cached default_img_v2 drawable. ImageLink is the placeholder for both page 10 and page
	 * 11.
	 */
	private Bitmap ImageShenYe, ImageRili, ImageShiji, ImageLink, ImageFan,
			ImageYuan,
			Imagelonely,Imagememory,Imagewarm,Imageleisuretime,Imagemeishi;


	/**
	 * Rendered cards, one per page, each written by one ServiceHandler task and recycled in
	 * onDestroy. Page order: 0 lonely, 1 memory, 2 warm, 3 leisuretime, 4 MeiShi, 5 ShenYe, 6
	 * RiLi, 7 ShiJi, 8 Fan, 9 Yuan, 10 Default, 11 Card.
	 */
	private Bitmap bitmaplonely, bitmapwarm, bitmapleisuretime, bitmapmemory,
			bitmapShenYe, bitmapRiLi, bitmapShiJi, bitmapFan, bitmapYuan,
			bitmapDefault, bitmapCard,bitmapMeiShi;


	private Canvas canvasYuan, canvasShenYe, canvasRiLi, canvasShiJi,
			canvasFan,canvasCard,canvasMeiShi;
	private Canvas cancasZH;

	/**
	 * Message codes for the render tasks; task N renders page N - 1, so TASK1 fills page 0 and
	 * TASK12 fills page 11. TASK1 is also the only code changeHandler acts on.
	 */
	private static final int TASK1 = 1;
	private static final int TASK2 = 2;
	private static final int TASK3 = 3;
	private static final int TASK4 = 4;
	private static final int TASK5 = 5;
	private static final int TASK6 = 6;
	private static final int TASK7 = 7;
	private static final int TASK8 = 8;
	private static final int TASK9 = 9;
	private static final int TASK10 = 10;
	private static final int TASK11 = 11;
	private static final int TASK12 = 12;

	/**
	 * Caption drawn on every card: the post comment after init strips tags and emoji, falls back
	 * to a stock line when empty and runs s2t.
	 */
	private String commentTW;

	/**
	 * Eight fallback captions; init picks one by the post time in seconds modulo 8.
	 */
	private String[] defuleComment = {
			"吃是一种幸福，品是一种情趣，而在文字中感受美食的麻辣咸甜，更是一种快乐。",
			"能吃者得到一份暖胃的享受，会吃者找到一份心的平静。唯美食与爱不可辜负也！",
			"地球上那么多国家，有那么多的食物，算也算不完，所以要好好吃每一顿饭，才不枉此生。",
			"有时，我们吃的不是食物，是一种习惯，也是一种乡愁。",
			"世界上最治愈的东西，第一个是美食，第二个才是文字。",
			"品菜如人生，看似平凡，其实酸甜苦辣，个中滋味只有食者自己去体味。",
			"最好吃的东西，就是用简单的烹调法，将食物的原味发挥得淋漓尽致。",
			"老实说，我并不会吃，我只是懂得比较。通过不断的尝试，找到最好。" };

	LonelyGourmet lonelygourmet;
	Memory memory;
	WarmFood warmfood;
	LeisureTime leisuretime;
	Gourmet gourmet;
	Calendar calendar;
	DefaultCard defaultcard;
	ShareCard sharecard;
	
	Night night;
	Circle circle;
	Square square;
	DeliciousDiary diary;

	/**
	 * One flag per page, set on the render thread once that page's card is built. The next button
	 * and card taps refuse any page whose flag is still false.
	 */
	private boolean[] isLoadingSuccess = { false, false, false, false, false,
			false, false, false, false, false, false,false };
	/**
	 * Holds message codes 1 to 12 in the order init posts them, so the pages render from page 0 to
	 * page 11.
	 */
	private List<Integer> orderList = new ArrayList<Integer>();
	/**
	 * Looper and handler of the single render thread. Every task runs on it one after another, and
	 * onDestroy quits the looper.
	 */
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_cardv2);
		context = this;
		post = (Post) getIntent().getSerializableExtra("post");
		sharetype = getIntent().getStringExtra("sharetype");
		from = getIntent().getStringExtra("from");
		draf = Utils.getDraft(this);
		// For "postcard" the photo is the draft's local path; for the two share types it is the
		// URL of the post's first image.
		if (sharetype.equals("postcard")) {
			ResourceTaker.BACK_FROM_LOCATIONSEL = true;

			photo = draf.uesrPicPath;
			// The reward message CardEditActivityV2 hands on, shown as ShareCardTagActivity shows it.
			if (getIntent().getStringExtra("message") != null) {
				new CustomPopupNoButton(this, 0).setContent("晒美食", getIntent().getStringExtra("message"))
						.setIcon(R.drawable.tick).show(2000);
			}
		}else if(sharetype.equals("sharecard")){
			photo=post.images.get(0).url;
		}
		else if(sharetype.equals("shareDetialCard")){
			photo=post.images.get(0).url;
		}
		// This line reads post.images.get(0) for every sharetype, so the post must hold at least
		// one image even when the photo comes from the draft.
		Log.i("------activity------", post.images.get(0).url);

		// Every page gets the same cached default image as its placeholder; instantiateItem shows
		// these while the matching rendered bitmap is still null.
		if (Imagemeishi == null) {
			Imagemeishi = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (ImageShenYe == null) {
			ImageShenYe = cQuery.getCachedImage(R.drawable.default_img_v2);
		}

		if (ImageRili == null) {
			ImageRili = cQuery.getCachedImage(R.drawable.default_img_v2);
		}

		if (ImageShiji == null) {
			ImageShiji = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (ImageFan == null) {
			ImageFan = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (ImageYuan == null) {
			ImageYuan = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (ImageLink == null) {
			ImageLink = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (Imagelonely == null) {
			Imagelonely = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (Imageleisuretime == null) {
			Imageleisuretime = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (Imagememory == null) {
			Imagememory = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		if (Imagewarm == null) {
			Imagewarm = cQuery.getCachedImage(R.drawable.default_img_v2);
		}
		

		// init must run after post and photo are set, because it queues the render tasks that read
		// them.
		init();

	}

	private void init() {

		// A post without a comment gets the fallback caption below.
		commentTW = post.comment == null ? "" : post.comment;

		// Strip bracketed emoticon tags and emoji characters from the comment
		Pattern p = Pattern
				.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]");
		// The pattern removes square-bracket tags made of ASCII letters, digits or CJK ideographs,
		// surrogate pairs in U+1F000 to U+1F7FF, and symbols in U+2600 to U+27FF. Example:
		// "[haha]好吃" becomes "好吃".
		Matcher m = p.matcher(commentTW);
		commentTW = m.replaceAll("");
		// Trimming after the removal makes a comment that held only tags, emoji and spaces count
		// as empty.
		commentTW = commentTW.trim();
		if (commentTW == null || commentTW.equals("")) {
			// postAt is in milliseconds, so dividing by 1000 and taking modulo 8 gives the
			// fallback index. Example: a postAt of 1234567 gives 1234 seconds, and 1234 % 8 = 2
			// selects the third caption.
			int time = (int) ((post.postAt / 1000) % 8);
			commentTW = defuleComment[time];
		}

		// If the convertor throws IOException, the stack trace is printed and the caption keeps
		// its unconverted text.
		try {
			JChineseConvertor jChineseConvertor = JChineseConvertor
					.getInstance();
			commentTW = jChineseConvertor.s2t(commentTW);
		} catch (IOException e) {
			e.printStackTrace();
		}

		cQuery.id(R.id.back_btn).clicked (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving a freshly posted card discards the draft. The code clears it, nulls both
				// checked locations and writes an empty draft_check with commit. onKeyDown repeats
				// these steps, so the two must change together.
				if (sharetype.equals("postcard")) {
					Utils.clearDraft(ShareCardActivityV3.this);
					ResourceTaker.CHECK_LOCATIONA = null;
					ResourceTaker.CHECK_LOCATIONB = null;
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("draft_check", "");
					editor.commit();
				}

				finish();
			}
		});
		cQuery.id(R.id.next_btn).clicked (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A page is shareable only after its task has set its flag. The flag is set after
				// the render call returns, so the null checks below matter only when a render
				// yields null, and then shareCardBitmap keeps its earlier value.
				if (isLoadingSuccess[selectCard] == true) {
					
					// Maps the page index to its rendered bitmap and puts it in the static
					// ResourceTaker.shareCardBitmap before the next screen starts. The adapter's
					// click handler repeats this same mapping.
					switch (selectCard) {
					
					case 0:
						if (bitmaplonely != null) {
							ResourceTaker.shareCardBitmap = bitmaplonely;
						}
						break;
					case 1:
						if (bitmapmemory != null) {
							ResourceTaker.shareCardBitmap = bitmapmemory;
						}
						break;
					case 2:
						if (bitmapwarm != null) {
							ResourceTaker.shareCardBitmap = bitmapwarm;
						}
						break;
					case 3:
						if (bitmapleisuretime != null) {
							ResourceTaker.shareCardBitmap = bitmapleisuretime;
						}
						break;
					case 4:
						if (bitmapMeiShi != null) {
							ResourceTaker.shareCardBitmap = bitmapMeiShi;
						}
						break;
					case 5:
						if (bitmapShenYe != null) {
							ResourceTaker.shareCardBitmap = bitmapShenYe;
						}
						break;
					case 6:
						if (bitmapRiLi != null) {
							ResourceTaker.shareCardBitmap = bitmapRiLi;
						}
						break;
					case 7:
						if (bitmapShiJi != null) {
							ResourceTaker.shareCardBitmap = bitmapShiJi;
						}
						break;
					case 8:
						if (bitmapFan != null) {
							ResourceTaker.shareCardBitmap = bitmapFan;
						}
						break;
					case 9:
						if (bitmapYuan != null) {
							ResourceTaker.shareCardBitmap = bitmapYuan;
						}
						break;
					case 10:
						if (bitmapDefault != null) {
							ResourceTaker.shareCardBitmap = bitmapDefault;
						}
						break;
					case 11:
						if (bitmapCard != null) {
							ResourceTaker.shareCardBitmap = bitmapCard;
						}
						break;
					default:
						break;
					}

					// Page 11 is opened in ShareSaveActivity; every other page goes to
					// ShareCardTagActivity, which shows the post as its "shareDetialCard".
					if (selectCard == 11) {
						startActivity(new Intent(ShareCardActivityV3.this,
								ShareSaveActivity.class).putExtra("from", from)
								.putExtra("post", post)
								.putExtra("photo", photo)
								.putExtra("shareindex", selectCard)
								.putExtra("sharetype", "shareDetialCard"));
					}else{
						startActivity(new Intent(ShareCardActivityV3.this,
								ShareCardTagActivity.class).putExtra("from", from)
								.putExtra("post", post)
								.putExtra("photo", photo)
								.putExtra("shareindex", selectCard)
								.putExtra("sharetype", "shareDetialCard"));
					}

				} else {
					Toast.makeText(ShareCardActivityV3.this, "该模版正在生成中...",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		container = cQuery.id(R.id.container).getView();
		// Touches anywhere in the container are passed to the pager, so swipes outside the pager's
		// own bounds still turn pages. pager is only assigned in setUpPager, after the first task
		// reports back.
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return pager.dispatchTouchEvent(motionEvent);
			}
		});

		// The loading dialog stays up until setUpPager runs, after the first task reports back.
		showLoadingDialog();
		// One background thread renders all twelve cards in queue order, keeping the bitmap
		// decoding and drawing off the main thread.
		HandlerThread thread = new HandlerThread("IntentService");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// Codes 1 to 12, one per template; the loop below posts them in that order.
		for (int i = 1; i < 13; i++) {
			orderList.add(i);
		}
		for (int i = 0; i < orderList.size(); i++) {
			Message newMsg = Message.obtain();
			newMsg.obj = orderList.get(i);
			mServiceHandler.sendMessage(newMsg);

		}
	}

	private void setUpPager() {
		pager = (ViewPager) cQuery.id(R.id.pager).getView();
		// An offscreen limit of 12 keeps every page attached at once, so swiping does not destroy
		// the ImageViews the adapter caches. The margin puts pages 80 px apart.
		pager.setOffscreenPageLimit(12);
		pager.setPageMargin(80);
		adapter = new ShreCardAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Pages 10 and 11 get their own hint text; every other page shows the template
				// prompt.
				selectCard = position;
				if (selectCard == 10) {
					cQuery.id(R.id.txtSharehint).text("分享原图");
				}else if(selectCard==11){
					cQuery.id(R.id.txtSharehint).text("分享链接");
				}else {
					cQuery.id(R.id.txtSharehint).text("选择一个模版分享到朋友圈吧!");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Starts on page 0 to match the pager's first page. The dialog is dismissed because at
		// least one task has now finished.
		selectCard = 0;
		hideLoadingDialog();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each rendered card. The isRecycled checks skip any bitmap already freed, and
		// nulling drops the reference.
		if (bitmaplonely != null && !bitmaplonely.isRecycled()) {
			bitmaplonely.recycle();
			bitmaplonely = null;
		}
		if (bitmapmemory != null && !bitmapmemory.isRecycled()) {
			bitmapmemory.recycle();
			bitmapmemory = null;
		}
		
		if (bitmapleisuretime != null && !bitmapleisuretime.isRecycled()) {
			bitmapleisuretime.recycle();
			bitmapleisuretime = null;
		}
		
		if (bitmapwarm != null && !bitmapwarm.isRecycled()) {
			bitmapwarm.recycle();
			bitmapwarm = null;
		}
		
		if (bitmapMeiShi != null && !bitmapMeiShi.isRecycled()) {
			bitmapMeiShi.recycle();
			bitmapMeiShi = null;
		}
		
		
		if (bitmapShenYe != null && !bitmapShenYe.isRecycled()) {
			bitmapShenYe.recycle();
			bitmapShenYe = null;
		}
		if (bitmapRiLi != null && !bitmapRiLi.isRecycled()) {
			bitmapRiLi.recycle();
			bitmapRiLi = null;
		}
		if (bitmapShiJi != null && !bitmapShiJi.isRecycled()) {
			bitmapShiJi.recycle();
			bitmapShiJi = null;
		}
		if (bitmapFan != null && !bitmapFan.isRecycled()) {
			bitmapFan.recycle();
			bitmapFan = null;
		}
		if (bitmapYuan != null && !bitmapYuan.isRecycled()) {
			bitmapYuan.recycle();
			bitmapYuan = null;
		}
		if (bitmapDefault != null && !bitmapDefault.isRecycled()) {
			bitmapDefault.recycle();
			bitmapDefault = null;
		}
		if (bitmapCard != null && !bitmapCard.isRecycled()) {
			bitmapCard.recycle();
			bitmapCard = null;
		}
		// shareCardBitmap normally points at one of the bitmaps recycled above, so the isRecycled
		// check prevents a second recycle. The static is cleared in every case.
		if (ResourceTaker.shareCardBitmap != null
				&& !ResourceTaker.shareCardBitmap.isRecycled()) {
			ResourceTaker.shareCardBitmap.recycle();
			
		}
		ResourceTaker.shareCardBitmap = null;
		// Quitting the looper drops render messages not yet handled, while a task already running
		// finishes on the background thread.
		mServiceLooper.quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is always consumed. The two share types just finish, and "postcard" first discards
		// the draft as the back button does. Any other sharetype leaves the activity open.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (sharetype.equals("sharecard") || sharetype.equals("shareDetialCard")) {
				finish();
			} else if (sharetype.equals("postcard")) {
				Utils.clearDraft(ShareCardActivityV3.this);
				ResourceTaker.CHECK_LOCATIONA = null;
				ResourceTaker.CHECK_LOCATIONB = null;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("draft_check", "");
				editor.commit();
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	class ShreCardAdapter extends PagerAdapter {
		/**
		 * One ImageView per page, created on first use and reused whenever the pager instantiates
		 * that page again.
		 */
		private ImageView[] cardImages = new ImageView[12];

		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The ImageView itself is the page key that instantiateItem returns.
			return view == object;
		}

		/**
		 * Counts the getItemPosition calls still to answer POSITION_NONE; notifyDataSetChanged
		 * resets it to 12.
		 */
		private int mChildCount = 12;

		@Override
		public void notifyDataSetChanged() {
			// The count is reset before the superclass call, so the pager's getItemPosition
			// queries that follow force a rebuild.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the cached view; cardImages keeps it for the next instantiateItem.
			container.removeView(cardImages[position]);
		}

		@Override
		public int getItemPosition(Object object) {
			// Force the pager to rebuild every page after a data change
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (cardImages[position] == null) {
				cardImages[position] = new ImageView(ShareCardActivityV3.this);
				// Every page is a fixed 586 by 830 px view, and the image is scaled to fit inside
				// it without cropping.
				cardImages[position].setLayoutParams(new android.view.ViewGroup.LayoutParams(586, 830));
				cardImages[position].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			container.addView(cardImages[position]);

			// Rebinds the shared aQuery field to this page's view, then shows the rendered card
			// or, while that card is still null, the placeholder.
			aQuery = new AQuery(cardImages[position]);
			switch (position) {
			case 0:
				aQuery.image(bitmaplonely != null ? bitmaplonely
						: Imagelonely);
				break;
			case 1:
				aQuery.image(bitmapmemory != null ? bitmapmemory
						: Imagememory);
				break;
			case 2:
				aQuery.image(bitmapwarm != null ? bitmapwarm : Imagewarm);
				break;
			case 3:
				aQuery.image(bitmapleisuretime != null ? bitmapleisuretime
						: Imageleisuretime);
				break;
			case 4:
				aQuery.image(bitmapMeiShi != null ? bitmapMeiShi
						: Imagemeishi);
				break;
			case 5:
				aQuery.image(bitmapShenYe != null ? bitmapShenYe
						: ImageShenYe);
				break;
			case 6:
				aQuery.image(bitmapRiLi != null ? bitmapRiLi : ImageRili);
				break;
			case 7:
				aQuery.image(bitmapShiJi != null ? bitmapShiJi : ImageShiji);
				break;
			case 8:
				aQuery.image(bitmapFan != null ? bitmapFan : ImageFan);
				break;
			case 9:
				aQuery.image(bitmapYuan != null ? bitmapYuan : ImageYuan);
				break;
			case 10:
				aQuery.image(bitmapDefault != null ? bitmapDefault : ImageLink);
				break;
			case 11:
				aQuery.image(bitmapCard != null ? bitmapCard : ImageLink);
				break;
			default:
				break;
			}
			// The page index is stored as the view's tag so the click handler can read it back.
			aQuery.tag(position).clickable(false);
			aQuery.tag(position).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler reads the page index from the tag and then follows the next
					// button's steps: it refuses unfinished pages, publishes the bitmap, and sends
					// page 11 to ShareSaveActivity and every other page to ShareCardTagActivity.
					final int position = ((Integer) v.getTag()).intValue();
					if (isLoadingSuccess[position] == true) {
						switch (position) {
						case 0:
							if (bitmaplonely != null) {
								ResourceTaker.shareCardBitmap =bitmaplonely;
							}
							break;
						case 1:
							if (bitmapmemory != null) {
								ResourceTaker.shareCardBitmap =bitmapmemory;
							}
							break;
						case 2:
							if (bitmapwarm != null) {
								ResourceTaker.shareCardBitmap =bitmapwarm;
							}
							break;
						case 3:
							if (bitmapleisuretime != null) {
								ResourceTaker.shareCardBitmap = bitmapleisuretime;
							}
							break;
						case 4:
							if (bitmapMeiShi != null)
								ResourceTaker.shareCardBitmap =bitmapMeiShi;
							break;
							
						case 5:
							if (bitmapShenYe != null) {
								ResourceTaker.shareCardBitmap =bitmapShenYe;
							}
							break;
						case 6:
							if (bitmapRiLi != null) {
								ResourceTaker.shareCardBitmap =bitmapRiLi;
							}
							break;
						case 7:
							if (bitmapShiJi != null) {
								ResourceTaker.shareCardBitmap =bitmapShiJi;
							}
							break;
						case 8:
							if (bitmapFan != null) {
								ResourceTaker.shareCardBitmap =bitmapFan;
							}
							break;
						case 9:
							if (bitmapYuan != null) {
								ResourceTaker.shareCardBitmap =bitmapYuan;
							}
							break;
						case 10:
							if (bitmapDefault != null) {
								ResourceTaker.shareCardBitmap =bitmapDefault;
							}
							break;
						case 11:
							if (bitmapCard != null) {
								ResourceTaker.shareCardBitmap =bitmapCard;
							}
							break;
						default:
							break;
						}
						if(position==11){
							startActivity(new Intent(ShareCardActivityV3.this,
									ShareSaveActivity.class).putExtra("from", from)
									.putExtra("post", post)
									.putExtra("photo", photo)
									.putExtra("shareindex", ((Integer) v.getTag()).intValue())
									.putExtra("sharetype", "shareDetialCard"));
						}else{
							startActivity(new Intent(ShareCardActivityV3.this,
									ShareCardTagActivity.class).putExtra("from", from)
									.putExtra("post", post)
									.putExtra("photo", photo)
									.putExtra("shareindex", ((Integer) v.getTag()).intValue())
									.putExtra("sharetype", "shareDetialCard"));
						}
						
					} else {
						Toast.makeText(ShareCardActivityV3.this, "模版正在生成中...",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			return cardImages[position];
		}

	}

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		/**
		 * Bound to the render thread's looper, so handleMessage runs there and not on the main
		 * thread.
		 */
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Each task loads its own source bitmap from photo and renders one template from
			// commentTW, the post time and the nickname. It then sets that page's flag and
			// recycles the source, so the next task loads the source again.
			Bitmap thumbBmp = null;
			// msg.obj holds the Integer task code that init queued.
			switch ((Integer) msg.obj) {
			case TASK1:

				// A photo containing "http" is copied from the query cache. Anything else is
				// treated as a local file path and decoded, so photo must be set before the tasks
				// run.
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				// A null source skips rendering, so the page keeps its placeholder and its flag
				// stays false, but the main thread is still notified below.
				if (thumbBmp != null) {
					lonelygourmet = new LonelyGourmet(context, thumbBmp,post.postAt,post.postUserNickname);
					bitmaplonely = lonelygourmet.getBitmapBylange(commentTW);
					isLoadingSuccess[0] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				// Each task posts TASK1 to changeHandler, whatever its own number or outcome, as a
				// plain refresh signal.
				Message msg00 = Message.obtain();
				msg00.obj = TASK1;
				changeHandler.sendMessage(msg00);
				break;
			case TASK2:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {

					// Memory, Calendar, Square and Circle also take post.type and render with an
					// extra argument of 2.
					memory = new Memory(context, thumbBmp,post.postAt,post.type,post.postUserNickname);
					bitmapmemory = memory.getBitmapBylange(commentTW, 2);
					isLoadingSuccess[1] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg01 = Message.obtain();
				msg01.obj = TASK1;
				changeHandler.sendMessage(msg01);
				break;

			case TASK3:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {

					warmfood = new WarmFood(context, thumbBmp,
							post.postAt,post.postUserNickname);
					bitmapwarm = warmfood.getBitmapBylange(commentTW);
					isLoadingSuccess[2] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg02 = Message.obtain();
				msg02.obj = TASK1;
				changeHandler.sendMessage(msg02);
				break;
			case TASK4:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					
					leisuretime = new LeisureTime(context, thumbBmp,post.postAt,post.postUserNickname);
					bitmapleisuretime = leisuretime.getBitmapBylange(commentTW);
					isLoadingSuccess[3] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg03 = Message.obtain();
				msg03.obj = TASK1;
				changeHandler.sendMessage(msg03);
				break;
			case TASK5:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					gourmet = new Gourmet(context, thumbBmp,post.postAt,post.postUserNickname);
					bitmapMeiShi = gourmet.getBitmapBylange(commentTW);
					isLoadingSuccess[4] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg04 = Message.obtain();
				msg04.obj = TASK1;
				changeHandler.sendMessage(msg04);
				break;
			case TASK6:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					night = new Night(context, thumbBmp,post.postAt,post.postUserNickname);
					bitmapShenYe = night.getBitmapBylange(commentTW);
					isLoadingSuccess[5] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg05 = Message.obtain();
				msg05.obj = TASK1;
				changeHandler.sendMessage(msg05);
				break;
			case TASK7:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					calendar = new Calendar(context, thumbBmp,post.postAt,post.type,post.postUserNickname);
					bitmapRiLi = calendar.getBitmapBylange(commentTW, 2);
					isLoadingSuccess[6] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg06 = Message.obtain();
				msg06.obj = TASK1;
				changeHandler.sendMessage(msg06);
				break;
			case TASK8:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					
					diary = new DeliciousDiary(context, thumbBmp,post.postAt,post.postUserNickname);
					bitmapShiJi = diary
							.getBitmapBylange(commentTW);
					isLoadingSuccess[7] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg07 = Message.obtain();
				msg07.obj = TASK1;
				changeHandler.sendMessage(msg07);
				break;
			case TASK9:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					square = new Square(context, thumbBmp,post.postAt,post.type,post.postUserNickname);
					bitmapFan = square.getBitmapBylange(commentTW, 2);
					isLoadingSuccess[8] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg08 = Message.obtain();
				msg08.obj = TASK1;
				changeHandler.sendMessage(msg08);
				break;
			case TASK10:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}

				if (thumbBmp != null) {
					circle = new Circle(context, thumbBmp,post.postAt,post.type,post.postUserNickname);
					bitmapYuan = circle.getBitmapBylange(commentTW, 2);
					isLoadingSuccess[9] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg09 = Message.obtain();
				msg09.obj = TASK1;
				changeHandler.sendMessage(msg09);
				break;
			case TASK11:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					defaultcard = new DefaultCard(context, thumbBmp,post.postAt,post.postUserNickname);
					// DefaultCard and ShareCard render with an extra argument of true.
					bitmapDefault = defaultcard.getBitmapBylange(commentTW, true);
					isLoadingSuccess[10] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg10 = Message.obtain();
				msg10.obj = TASK1;
				changeHandler.sendMessage(msg10);
				break;
			case TASK12:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					sharecard = new ShareCard(context, thumbBmp,post.postAt,post.postUserNickname);
					bitmapCard = sharecard.getBitmapBylange(commentTW, true);
					isLoadingSuccess[11] = true;
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
						thumbBmp = null;
					}
				}
				Message msg11 = Message.obtain();
				msg11.obj = TASK1;
				changeHandler.sendMessage(msg11);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it runs
	 * on the main thread's looper, where the pager and adapter can be touched.
	 */
	Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch ((Integer) msg.obj) {
			case TASK1:
				// The first finished task creates the pager through setUpPager. Each later one
				// refreshes the adapter so that page now shows its rendered card.
				if (pager != null) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					setUpPager();
				}

				break;
			}
		}
	};
}
