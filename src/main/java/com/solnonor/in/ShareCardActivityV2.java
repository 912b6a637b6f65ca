/*
 * Builds twelve share-card images from one photo and the post's comment, shows them in a swiping
 * pager, and hands the chosen one to the next screen. onCreate reads the post, share type and
 * photo, and preloads placeholder images. init then cleans the comment and queues twelve render
 * tasks on a background HandlerThread. Each ServiceHandler task draws one card into its bitmap
 * field and posts to changeHandler, which builds the pager on the first post and refreshes it
 * after that. Tapping a card or the next button stores its bitmap in ResourceTaker.shareCardBitmap
 * before the next activity opens; onDestroy recycles the bitmaps and stops the looper.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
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
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

/**
 * ShareCard Activity ，分享进入详情页面
 * 
 */
public class ShareCardActivityV2 extends _AbstractActivity {
	/**
	 * Stays null until the first render task reports back; changeHandler uses that null to decide
	 * whether to build the pager or only refresh it.
	 */
	private ViewPager pager;
	private View container;
	private Context context;
	private ShreCardAdapter adapter;
	private Post post;
	/**
	 * Draft read in onCreate; only its uesrPicPath is used, and only when sharetype is "postcard".
	 */
	private Draft draf;
	/**
	 * Local file path or URL of the picture that every card is drawn from; render tasks treat any
	 * value containing "http" as remote.
	 */
	private String photo;
	/**
	 * from is forwarded unchanged to the next activity; sharetype selects where the photo comes
	 * from and what back does.
	 */
	private String sharetype, from;
	float imgRating = (float) 1.5;
	/**
	 * Message codes for the twelve render tasks; TASK1 doubles as the refresh code every task
	 * sends to changeHandler.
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
	 * Pager index of the card in view, 0 to 11. It is set by onPageSelected and reset to 0 when
	 * the pager is built, and the next button reads it.
	 */
	private int selectCard;
	/**
	 * Cleaned comment text converted to traditional characters; every card renderer draws it.
	 */
	private String commentTW;
	private Canvas canvasShenYe, canvasRiLi, canvasShiJi, canvasFan, canvasYuan,
			canvasMeiShi, canvasCard;
	private Canvas cancasZH;
	/**
	 * Rendered cards, one per pager index: 0 lonely, 1 memory, 2 warm, 3 leisuretime, 4 MeiShi, 5
	 * ShenYe, 6 RiLi, 7 ShiJi, 8 Fan, 9 Yuan, 10 Default, 11 Card. They are written on the render
	 * thread and read on the main thread, and each stays null until its task succeeds.
	 */
	private Bitmap bitmaplonely, bitmapmemory, bitmapwarm, bitmapleisuretime,
			bitmapMeiShi, bitmapShenYe, bitmapRiLi, bitmapShiJi,
			bitmapYuan, bitmapFan,bitmapDefault,bitmapCard;

	LonelyGourmet lonelygourmet;
	Memory memory;
	WarmFood warmfood;
	LeisureTime leisuretime;
	Gourmet gourmet;
	Night night;
	Calendar calendar;
	DeliciousDiary diary;
	Square square;
	Circle circle;
	DefaultCard defaultcard;
	ShareCard sharecard;
	
	/**
	 * Placeholder drawables shown in a page until its card is rendered; ImageLink serves both
	 * index 10 and index 11.
	 */
	private Bitmap ImageRili, ImageShenYe, ImageShiji,  ImageFan, ImageYuan,ImageLink,
			Imagemeishi, Imagelonely, Imageleisuretime, Imagememory, Imagewarm;

	/**
	 * Eight fallback comments, used when the user's comment is empty after cleaning; init picks
	 * one from the post time.
	 */
	private String[] defuleComment = { "吃是一种幸福，品是一种情趣，而在文字中感受美食的麻辣咸甜，更是一种快乐。",
			"能吃者得到一份暖胃的享受，会吃者找到一份心的平静。唯美食与爱不可辜负也！",
			"地球上那么多国家，有那么多的食物，算也算不完，所以要好好吃每一顿饭，才不枉此生。",
			"有时，我们吃的不是食物，是一种习惯，也是一种乡愁。",
			"世界上最治愈的东西，第一个是美食，第二个才是文字。",
			"品菜如人生，看似平凡，其实酸甜苦辣，个中滋味只有食者自己去体味。",
			"最好吃的东西，就是用简单的烹调法，将食物的原味发挥得淋漓尽致。",
			"老实说，我并不会吃，我只是懂得比较。通过不断的尝试，找到最好。" };

	/**
	 * handler to change adapter.
	 * */
	Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = (Integer) msg.obj;
			// Every render task posts type 1. The first one builds the pager through setUpPager, which
			// also hides the loading dialog; later ones only refresh the adapter.
			switch (type) {
			case TASK1:
				if (pager != null) {

					if (adapter != null) {
						adapter.notifyDataSetChanged();

					}

					break;
				} else {
					setUpPager();
				}
			}
		}

	};
	/**
	 * Task codes 1 to 12, queued in this order so cards render in pager order.
	 */
	private List<Integer> orderList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_cardv2);
		context = this;
		post = (Post) (getIntent().getSerializableExtra("post"));
		sharetype = getIntent().getStringExtra("sharetype");
		from = getIntent().getStringExtra("from");
		// 获取草稿信息
		draf = Utils.getDraft(this);
		// 获取图片路径
		if (sharetype.equals("postcard")) {
			ResourceTaker.BACK_FROM_LOCATIONSEL = true;
			photo = draf.uesrPicPath;

		} else if (sharetype.equals("sharecard")) {
			photo = post.images.get(0).url;
		} else if (sharetype.equals("shareDetialCard")) {
			photo = post.images.get(0).url;
		}
		 // A new activity instance starts with these fields null, so each placeholder is fetched
		 // once from the cached drawable through the base class's cQuery.
		 if (Imagemeishi == null) {
		Imagemeishi = cQuery
		.getCachedImage(R.drawable.share_card_defule_meishi);
		 }
		 if (ImageShenYe == null) {
		ImageShenYe = cQuery
		.getCachedImage(R.drawable.share_card_defule_shenye);
		 }
		 if (ImageRili == null) {
		ImageRili = cQuery.getCachedImage(R.drawable.share_card_defule_rili);
		 }
		 if (ImageShiji == null) {
		ImageShiji = cQuery
		.getCachedImage(R.drawable.share_card_defule_shiji);
		 }
		 if (ImageFan == null) {
		ImageFan = cQuery.getCachedImage(R.drawable.share_card_defule_fan);
		 }
		 if (ImageYuan == null) {
		ImageYuan = cQuery.getCachedImage(R.drawable.share_card_defule_yuan);
		 }
		 if(ImageLink==null){
			 ImageLink=cQuery.getCachedImage(R.drawable.share_card_defule_link);
		 }
		 if (Imagelonely == null) {
		Imagelonely = cQuery
		.getCachedImage(R.drawable.share_card_defaule_lonelygourmet);
		 }
		 if (Imageleisuretime == null) {
		Imageleisuretime = cQuery
		.getCachedImage(R.drawable.share_card_defaule_leisuretime);
		 }
		 if (Imagememory == null) {
		Imagememory = cQuery
		.getCachedImage(R.drawable.share_card_defaule_timememory);
		 }
		 if (Imagewarm == null) {
		Imagewarm = cQuery
		.getCachedImage(R.drawable.share_card_defaule_warmfood);
		 }
		// Runs last because the render tasks and the adapter read photo, post and the placeholders
		// set above.
		init();
	}

	private void init() {

		// A null comment becomes "", so it falls through to the default-comment branch below.
		commentTW = post.comment == null ? "" : post.comment;// 获取用户简体输入的评论
		// 去掉评论里的朋友圈表情
		Pattern emoji = Pattern
				.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]|[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]");
		// Removes bracketed tags of letters, digits or CJK characters, such as "[微笑]", plus
		// characters in two surrogate-pair emoji blocks and the U+2600–U+27FF symbol range;
		// "好吃[微笑]" becomes "好吃".
		commentTW = emoji.matcher(commentTW).replaceAll("");
		// 去掉两端空格
		commentTW = commentTW.trim();
		// 如果为空 获取默认评论
		if (commentTW == null || commentTW.equals("")) {
			// postAt is in milliseconds, so it is divided down to seconds and then taken modulo 8.
			// For example, postAt 1000005000 gives 1000005 seconds, 1000005 % 8 = 5, and
			// defuleComment[5] is used.
			int time = (int) ((post.postAt / 1000) % 8);
			commentTW = defuleComment[time];

		}

		
		
		// 简体转换为繁体
		try {
			// If the converter cannot load and throws IOException, the comment stays in simplified
			// characters and the error is only printed.
			JChineseConvertor jChineseConvertor = JChineseConvertor
					.getInstance();
			commentTW = jChineseConvertor.s2t(commentTW);			

		} catch (IOException e) {

			e.printStackTrace();
		}

		// 返回点击事件
		cQuery.id(R.id.back_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回时清空location和草稿
				if (sharetype.equals("postcard")) {
					Utils.clearDraft(ShareCardActivityV2.this);
					ResourceTaker.CHECK_LOCATIONA = null;
					ResourceTaker.CHECK_LOCATIONB = null;
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putString("draft_check", "");
					edit.commit();

				}
				finish();
			}
		});

		// 下一步点击事件
		cQuery.id(R.id.next_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将选中的分享的bitamp存起来
				switch (selectCard) {
				// If the selected card has not finished rendering, shareCardBitmap keeps the card
				// picked before on this screen, or null: onDestroy clears it.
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
				// 跳转到分享页面
				if(selectCard==11){
				startActivity(new Intent(ShareCardActivityV2.this,
						ShareSaveActivity.class).putExtra("from", from)
						.putExtra("post", post).putExtra("photo", photo)
						.putExtra("shareindex", selectCard)
						.putExtra("sharetype", "shareDetialCard"));
			}else{
				startActivity(new Intent(ShareCardActivityV2.this,
						ShareCardTagActivity.class).putExtra("from", from)
						.putExtra("post", post).putExtra("photo", photo)
						.putExtra("shareindex", selectCard)
						.putExtra("sharetype", "shareDetialCard"));
			}}
		});

		// 滑动ViewPager
		container = cQuery.id(R.id.container).getView();
		// Touches anywhere in the surrounding container are forwarded to the pager, so swiping in
		// the margins also turns pages.
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pager.dispatchTouchEvent(event);
			}
		});
		// The dialog stays up until setUpPager runs, which happens when the first render task
		// finishes.
		showLoadingDialog();
		// 开辟新线程处理图片问题
		HandlerThread thread = new HandlerThread("IntentService");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		// 把任务依次添加到任务列表
		for (int i = 1; i < 13; i++) {
			orderList.add(i);
		}

		// All twelve tasks are queued at once; the looper handles them in order, so cards appear
		// from index 0 upward.
		for (int i = 0; i < orderList.size(); i++) {
			Message newMsg = Message.obtain();
			newMsg.obj = orderList.get(i);
			mServiceHandler.sendMessage(newMsg);
		}
	}

	// 显示操作能移动的ViewPager
	private void setUpPager() {
		pager = (ViewPager) cQuery.id(R.id.pager).getView();
		// A limit of 12 with only 12 pages keeps every page attached, so a refresh can replace
		// each placeholder, not only the ones near the current page.
		pager.setOffscreenPageLimit(12);
		pager.setPageMargin(80);
		adapter = new ShreCardAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				selectCard = position;
				// Index 10 is the plain-photo card and index 11 the link card, so each gets its
				// own hint; all other pages share the template hint.
				if (selectCard == 10) {
					cQuery.id(R.id.txtSharehint).text("分享原图");
				} else if (selectCard == 11) {
					cQuery.id(R.id.txtSharehint).text("分享链接");
				} else {
					cQuery.id(R.id.txtSharehint).text("选择一个模版分享到朋友圈吧!");
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// ViewPager does not call onPageSelected for the initial page, so the selection is reset
		// by hand to match page 0.
		selectCard = 0;
		hideLoadingDialog();
	}

	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	/**
	 * 为每一个Message指定一个任务：
	 * 
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {

			// 根据每一个message.obj进行不同的操作
			Bitmap thumbBmp;
			// Each case loads the photo again because the copy it loads is recycled once its card
			// is drawn. Remote paths containing "http" are copied from the AQuery cache, and
			// anything else is decoded as a local file. If loading fails, that card keeps its
			// placeholder, but the UI is still notified.
			switch ((Integer) msg.obj) {
			case TASK1:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					lonelygourmet = new LonelyGourmet(context, thumbBmp,
							post.postAt, post.postUserNickname);
					bitmaplonely = lonelygourmet
							.getBitmapBylange(commentTW);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}
				Message message1 = Message.obtain();
				message1.obj = TASK1;
				changeHandler.sendMessage(message1);
				break;
			case TASK2:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					memory = new Memory(context, thumbBmp, post.postAt,
							post.type, post.postUserNickname);
					bitmapmemory = memory.getBitmapBylange(commentTW,
							 2);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}

				}

				Message message2 = Message.obtain();
				message2.obj = TASK1;
				changeHandler.sendMessage(message2);
				break;
			case TASK3:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					warmfood = new WarmFood(context, thumbBmp, post.postAt,
							post.postUserNickname);
					bitmapwarm = warmfood.getBitmapBylange(commentTW);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}

				}

				Message message3 = Message.obtain();
				message3.obj = TASK1;
				changeHandler.sendMessage(message3);
				break;
			case TASK4:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					leisuretime = new LeisureTime(context, thumbBmp,
							post.postAt, post.postUserNickname);
					bitmapleisuretime = leisuretime
							.getBitmapBylange(commentTW);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}

				}

				Message message4 = Message.obtain();
				message4.obj = TASK1;
				changeHandler.sendMessage(message4);
				break;
			case TASK5:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					gourmet = new Gourmet(context, thumbBmp, post.postAt,
							post.postUserNickname);
					bitmapMeiShi = gourmet.getBitmapBylange(commentTW);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message5 = Message.obtain();
				message5.obj = TASK1;
				changeHandler.sendMessage(message5);
				break;
			case TASK6:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					night = new Night(context, thumbBmp, post.postAt,
							post.postUserNickname);
					bitmapShenYe = night.getBitmapBylange(commentTW);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}

				}

				Message message6 = Message.obtain();
				message6.obj = TASK1;
				changeHandler.sendMessage(message6);
				break;
			case TASK7:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					calendar = new Calendar(context, thumbBmp, post.postAt,
							post.type, post.postUserNickname);
					bitmapRiLi = calendar.getBitmapBylange(commentTW,
							 2);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message7 = Message.obtain();
				message7.obj = TASK1;
				changeHandler.sendMessage(message7);
				break;
			case TASK8:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					diary = new DeliciousDiary(context, thumbBmp,
							post.postAt, post.postUserNickname);
					bitmapShiJi = diary.getBitmapBylange(commentTW);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message8 = Message.obtain();
				message8.obj = TASK1;
				changeHandler.sendMessage(message8);
				break;
			case TASK9:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					square = new Square(context, thumbBmp, post.postAt,
							post.type, post.postUserNickname);
					bitmapFan = square.getBitmapBylange(commentTW, 2);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message9 = Message.obtain();
				message9.obj = TASK1;
				changeHandler.sendMessage(message9);
				break;
			case TASK10:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);

				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					circle = new Circle(context, thumbBmp, post.postAt,
							post.type, post.postUserNickname);
					bitmapYuan = circle.getBitmapBylange(commentTW, 2);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message10 = Message.obtain();
				message10.obj = TASK1;
				changeHandler.sendMessage(message10);
				break;
			case TASK11:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
					
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					defaultcard = new DefaultCard(context, thumbBmp, post.postAt,
							 post.postUserNickname);
					bitmapDefault = defaultcard.getBitmapBylange(commentTW,true);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message11 = Message.obtain();
				message11.obj = TASK1;
				changeHandler.sendMessage(message11);
				break;
			case TASK12:
				if (photo.contains("http")) {
					thumbBmp = cQuery.getCachedImageCopy(photo);
					
				} else {
					thumbBmp = Utils.getDecodeBitmap(photo);
				}
				if (thumbBmp != null) {
					sharecard = new ShareCard(context, thumbBmp, post.postAt,
							 post.postUserNickname);
					bitmapCard = sharecard.getBitmapBylange(commentTW,true);
					if (!thumbBmp.isRecycled()) {
						thumbBmp.recycle();
					}
				}

				Message message12 = Message.obtain();
				message12.obj = TASK1;
				changeHandler.sendMessage(message12);
				break;

			}

			// Handler's default handleMessage does nothing, so this call has no effect on the
			// result.
			super.handleMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		if(bitmapDefault != null && !bitmapDefault.isRecycled()) {
			bitmapDefault.recycle();
			bitmapDefault = null;
		}
		if(bitmapCard != null && !bitmapCard.isRecycled()) {
			bitmapCard.recycle();
			bitmapCard = null;
		}

		// shareCardBitmap normally refers to one of the bitmaps above, so it may already be
		// recycled; the isRecycled check avoids recycling it twice. It is cleared so that a later
		// screen never hands on the recycled bitmap.
		if (ResourceTaker.shareCardBitmap != null
				&& !ResourceTaker.shareCardBitmap.isRecycled()) {
			ResourceTaker.shareCardBitmap.recycle();
		}
		ResourceTaker.shareCardBitmap = null;

		// Quitting drops render tasks still queued; a task already drawing still finishes and
		// posts its refresh.
		mServiceLooper.quit();
		// Only a hint to the VM to collect after the large bitmaps are released.
		System.gc();
	}

	// ViewPager适配器
	class ShreCardAdapter extends PagerAdapter {
		private ImageView[] cardImages = new ImageView[12];
		/**
		 * Number of pages still to be reported as changed after the latest notifyDataSetChanged.
		 */
		private int mChildCount = 12;

		public int getCount() {

			return 12;
		}

		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Resetting the counter to 12 before the base call makes the next 12 getItemPosition
			// calls return POSITION_NONE. Each live page is then destroyed and instantiated again,
			// which picks up bitmaps rendered since the last refresh.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		public void destroyItem(ViewGroup container, int position, Object object) {

			// Only detaches the view; the ImageView stays in cardImages for reuse.
			container.removeView(cardImages[position]);
		}

		/**
		 * With all 12 pages live, one refresh consumes the whole counter. Any further calls before
		 * the next refresh get the default answer and leave their pages in place.
		 */
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}

		public Object instantiateItem(ViewGroup container, int position) {

			if (cardImages[position] == null) {

				cardImages[position] = new ImageView(
						ShareCardActivityV2.this);
				// Fixed size of 586 by 830 pixels; CENTER_INSIDE scales the card down to fit
				// without cropping.
				cardImages[position].setLayoutParams(new ViewGroup.LayoutParams(586, 830));
				cardImages[position].setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			}
			container.addView(cardImages[position]);
			// A fresh AQuery wraps this page's ImageView each time the page is instantiated.
			aQuery = new AQuery(cardImages[position]);
			// Shows the rendered card if it exists, otherwise the placeholder for that index.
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
				aQuery.image(bitmapMeiShi != null ? bitmapMeiShi : Imagemeishi);
				break;
			case 5:
				aQuery.image(bitmapShenYe != null ? bitmapShenYe : ImageShenYe);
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
			}
			// The page index is stored as the view's tag so the shared click listener can tell
			// which card was tapped.
			aQuery.tag(position).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picks the card the same way the next button does. If that card is not yet
					// rendered, shareCardBitmap keeps its earlier value.
					int position = (Integer) v.getTag();
					// 将选中的分享的bitamp存起来
					switch (position) {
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
					// Same routing as the next button: index 11 goes to ShareSaveActivity and the
					// rest go to ShareCardTagActivity.
					if(position==11){
					startActivity(new Intent(ShareCardActivityV2.this,
							ShareSaveActivity.class).putExtra("from", from)
							.putExtra("post", post).putExtra("photo", photo)
							.putExtra("shareindex",
									((Integer) v.getTag()).intValue())
							.putExtra("sharetype", "shareDetialCard"));
				}else{
					startActivity(new Intent(ShareCardActivityV2.this,
							ShareCardTagActivity.class).putExtra("from", from)
							.putExtra("post", post).putExtra("photo", photo)
							.putExtra("shareindex",
									((Integer) v.getTag()).intValue())
							.putExtra("sharetype", "shareDetialCard"));
				}
				}
			});

			// The ImageView itself is the page key, which matches the identity check in
			// isViewFromObject.
			return cardImages[position];
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sharetype.equals("sharecard")||sharetype.equals("shareDetialCard")) {
				finish();
			} else if (sharetype.equals("postcard")) {
				Utils.clearDraft(this);
				ResourceTaker.CHECK_LOCATIONA = null;
				ResourceTaker.CHECK_LOCATIONB = null;
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("draft_check", "");
				edit.commit();

				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
