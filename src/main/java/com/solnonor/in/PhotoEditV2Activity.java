/*
 * Runs the photo step of making a post. It loads the picture named by the shared
 * ResourceTaker.checkList and lets the user try preset looks and single adjustments rendered with
 * GPUImage. The user can also place location, text and price tags on a square tag view, and Next
 * saves the edited picture and a draft before opening CardEditActivityV2. Image state moves
 * through several bitmap fields: origin is the loaded picture, preset clicks set filtered and
 * lastBitmap, opening a tool copies lastBitmap into changeBitmap for live preview, and Done bakes
 * the previewed filter into bmTool and lastBitmap. onCreate needs ResourceTaker.checkList to be
 * set; without it only a dialog is shown and nothing else is wired.
 */
package com.solnonor.in;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomTagImageView;
import com.pelrinor.util._AbstractActivity;
import com.jp.co.cyberagent.android.gpuimage.GPUImage;
import com.jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import com.jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.data.UserTag;
import com.solnonor.in.db.CardTag;
import com.solnonor.in.db.Draft;
import com.solnonor.in.db.DraftImage;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.PicEdit.PicEditView;
import com.solnonor.in.tools.Utils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One screen holds two stacked views of the same square frame: imgDish, a GPUImageView used for
 * looks and tools, and imgPhoto, a tag view used in tag mode. The tab buttons decide which of the
 * two is visible.
 */
public class PhotoEditV2Activity extends _AbstractActivity {
	public static final String TAG = "PhotoEditActivity";
	
	/**
	 * Also the file whose EXIF orientation tag decides rotationAngle, and the fallback for
	 * cropPicpath when Next could not save a new file.
	 */
	private String originPicPath;//原始图片路径
	/**
	 * Preferred over originPicPath when loading. Next replaces it with the path of the freshly
	 * saved edited picture.
	 */
	private String cropPicpath;// 裁剪后图片路径
	
	/**
	 * Same object as ResourceTaker.checkList. Next clears its location fields when no location tag
	 * is left and then copies its values into draf.
	 */
	private CheckDraft draft;
	private ViewPager pager;
	/**
	 * Feeds the emoji ViewPager. Each page is a grid of emoji buttons plus a delete button.
	 */
	private EmotionAdapter adapter;	
	/**
	 * Page views cached by position. The array is created in getCount and its entries are inflated
	 * lazily in instantiateItem, then reused.
	 */
	View[] emotionPageList;	
	
	/**
	 * Never replaced after onCreate except by the EXIF rotation. It is what a press on imgDish
	 * shows, and it is the base for presets until Done has been used once.
	 */
	private Bitmap origin;// 原始图片,用于编辑,filter和最开始的原始
	/**
	 * Points at the same bitmap object as lastBitmap whenever a preset or Original is picked; no
	 * copy is made.
	 */
	private Bitmap filtered;// 用于调节,显示当前的修改使用的底图
	/**
	 * Used by the tag tab, by release after a press-to-compare, and by Next, which saves exactly
	 * this bitmap.
	 */
	private Bitmap lastBitmap;// 最后的不改变状态的,显示上一次结果
	/**
	 * Set only by Done. Once usingTools is true, Original and any preset not yet rendered start
	 * from this bitmap instead of origin.
	 */
	private Bitmap bmTool;// 调节图片,用于存储调节后的图片,用于maker重置使用
	/**
	 * A separate mutable copy made when a tool opens. Flips and spins replace it with a new bitmap
	 * each time, and Cancel and Done both read it.
	 */
	private Bitmap changeBitmap;// 修改图片,用于编辑改变背景
	/**
	 * Offscreen renderer for preset looks. Each pass builds a new instance so the pass reads only
	 * the previous pass's output.
	 */
	private GPUImage gpuImage;

	/**
	 * Shared by all preset threads, and each thread reassigns it before use.
	 */
	private GPUImageToneCurveFilter toneCurveFilter;
	/**
	 * Cached results of the preset looks, filled on the first click of each preset. Later clicks
	 * show the cached bitmap without rendering again, even if bmTool has changed since.
	 */
	private Bitmap bmpGrilled;
	private Bitmap bmpColdLight;
	private Bitmap bmpTasty;
	private Bitmap bmpRich;
	private Bitmap bmpHighContrast;
	private Bitmap bmpWarm;

	private boolean isSaving = false;
	/**
	 * Time in milliseconds of the last delete-key press handled by the text field's key listener,
	 * used to ignore repeats closer than 15 ms.
	 */
	private long lastDelete;
	
	/**
	 * 0, 90, 180 or 270, taken from the EXIF orientation tag. It is applied only when the decoded
	 * bitmap is wider than it is tall.
	 */
	private int rotationAngle = 0;

	private boolean usingFilters = false;
	/**
	 * Set true by Done and never set back. It chooses bmTool over origin as the base for Original
	 * and for uncached presets.
	 */
	private boolean usingTools = false;
	
	/**
	 * The imgDish view. Adjustment sliders set one filter at a time on it, replacing the previous
	 * one.
	 */
	private GPUImageView mGPUImageView;
	private ImageView tuxianControl;//图线专用点
	private TextView tuxianTuse;
	private TextView tuxianXiangpica;
	/**
	 * Display width in pixels. The emoji grid scales its 720-pixel design sizes by screenWidth /
	 * 720.
	 */
	private int screenWidth;
	private SeekBar mSeekBar;
	
	/**
	 * The check-mark view of the chosen look. Each look click hides it and points it at that
	 * look's own check mark.
	 */
	private View selectedFilterImg;
	private CustomTagImageView imgPhoto;
	/**
	 * Set only by onEditTagInputRequired and never set back to -1. It picks which of the three
	 * remembered tags the rotate, delete and re-edit buttons act on.
	 */
	private int editTagType = -1;//-1默认,0地址类型,1普通文字类型,2 价格类型
	/**
	 * The last tag of each kind that the user opened for editing. Any tag that is neither LOCATION
	 * nor NORMAL is kept in PirceTag.
	 */
	private CustomTagImageView.Tag loactionTag;
	private CustomTagImageView.Tag TextTag;
	private CustomTagImageView.Tag PirceTag;
	/**
	 * Pool of suggested tags from ResourceTaker. setTags moves up to five random entries from it
	 * into selecttaglist.
	 */
	private List<CardTag> taglist = new ArrayList<CardTag>();
	/**
	 * Suggested tags on offer. At Next, image tags whose text matches one of these or an event tag
	 * are left out of the recent user tags.
	 */
	private List<CardTag> selecttaglist = new ArrayList<CardTag>();
	/**
	 * Recent tags typed by the user, newest first and at most five. It is loaded by getUsertag and
	 * written back by saveUsertag.
	 */
	private List<UserTag> usertaglist = new ArrayList<UserTag>();
	private List<CardTag> eventtaglist = new ArrayList<CardTag>();
	/**
	 * At Next, filled from imgPhoto.getAllTags() and then filtered down to the tags to remember as
	 * user tags.
	 */
	private List<CustomTagImageView.Tag> imagtaglist = new ArrayList<CustomTagImageView.Tag>();
	/**
	 * The stored draft from Utils.getDraft. It supplies saved tags on open and is reloaded,
	 * rebuilt and saved again on Next.
	 */
	private Draft draf;
	/**
	 * Set during Next's scan of the image tags and reset to false afterwards, so every Next starts
	 * from false.
	 */
	private boolean ishaslocationtag = false;
	private PicEditView mPicEditView;

	/**
	 * Each flag is set true just before its tool opens, so the next onProgressChanged of that
	 * slider is skipped. That callback comes from the code setting the neutral position, not from
	 * the user.
	 */
	private Boolean btightnessDefault,saturationDefault,contrastDefault,sharpenDefault;
	private Boolean vignetteDefault,whitebalancDefault;
	
	/**
	 * Sliders of the adjustment tools. Their neutral position is 50, except vignette, which is 0.
	 */
	private SeekBar brightnessSeek,saturationSeek,contrastSeek,sharpenSeek;
	private SeekBar vignetteSeek,whitebalancSeek;
	
	/**
	 * Read by openToolMenu to pick which control panel and title to show.
	 */
	private int FilterType;//2 暗角,3 锐化,4 亮度,5 对比度,6 色温,7 饱和度,8 旋转
	
	
	/**
	 * Bottom of the visible window frame, recorded while the emoji panel is hidden. It is reused
	 * to pin the input bar and emoji panel when the keyboard gives way to the panel.
	 */
	private int layoutBottom;
	
	/**
	 * Builds the whole screen. It loads and orients the picture, places the starting tags, wires
	 * every tool, look, tag and input handler, and shows the one-time guide.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen is set before setContentView so the layout is measured without a status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_photo_edit_v2);
		
		
		// The shared check list can be gone when the process was restarted. Returning here leaves
		// every view unwired, and the dialog's OK finishes the activity.
		if(ResourceTaker.checkList == null){
			new CustomPopupDialog(this).setContent("抱歉，应用内存被回收，将退出此次晒美食！")
			.setFirstButton(R.string.ok, new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
			return;
		}
		
		Log.i(getLocalClassName(), "start to load pic into memory");
		
		// 显示图片
		if (ResourceTaker.checkList.originPicPath != null){
			originPicPath = ResourceTaker.checkList.originPicPath;//原始图片用于裁剪
		}
		if (ResourceTaker.checkList.uesrPicPath != null){
			cropPicpath = ResourceTaker.checkList.uesrPicPath;//先使用裁剪裁剪过后的图片
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The cropped picture is preferred when its path is non-empty; otherwise the original file
		// is decoded.
		if(cropPicpath != null && !cropPicpath.equals("") ){
			origin = BitmapFactory.decodeFile(cropPicpath);//载入裁剪过后的图片
		}else{
			origin = BitmapFactory.decodeFile(originPicPath);//裁剪过后的图片没有生成,只有原始图片
		}
		
		Log.i(getLocalClassName(), "width=" + origin.getWidth()
				+ ", height=" + origin.getHeight());
		
		 if (originPicPath != null && !originPicPath.equals("")){
	        try {
				// Only the original file's EXIF is read, even when the cropped file was decoded.
				// Tag values other than rotate 90, 180 or 270, or a missing tag, leave
				// rotationAngle at 0.
				ExifInterface exifInterface = new ExifInterface(originPicPath);
				int oritention = ExifInterface.ORIENTATION_NORMAL;
				String oritentionStr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
				if(oritentionStr != null){
					oritention = Integer.parseInt(oritentionStr);
				}
				if(oritention == ExifInterface.ORIENTATION_ROTATE_90)
					rotationAngle = 90;
				if(oritention == ExifInterface.ORIENTATION_ROTATE_180)
					rotationAngle = 180;
				if(oritention == ExifInterface.ORIENTATION_ROTATE_270)
					rotationAngle = 270;
				Log.i(getClass().getName(), "roatation:"+rotationAngle);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	   }
		 // The EXIF angle is applied only to landscape bitmaps. For example, a 4000x3000 decode
		 // with ROTATE_90 becomes 3000x4000, while a 3000x4000 decode is kept as it is whatever
		 // its tag says.
		 int bitmapOriW = origin.getWidth();
		 int bitmapOriH = origin.getHeight();
	 // 横屏转为竖屏
		 if(bitmapOriW > bitmapOriH){
			Matrix matrix = new Matrix();
		    matrix.reset();
			matrix.setRotate(rotationAngle);
			origin = Bitmap.createBitmap(origin, 0, 0,
					origin.getWidth(), origin.getHeight(), matrix, true);	
		 }
		 
		 Log.i(getLocalClassName(), "loaded pic into memory");
						
			// screenWidth comes from the default display here. The square size below comes from
			// DisplayMetrics, and both read the same display.
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
			// A square of screen-width side, centred. Both imgDish and imgPhoto get it, so tag
			// coordinates and the edited image share one frame.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
	        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
	        
	        cQuery.id(R.id.imgDish).getView().setLayoutParams(params);
	        mGPUImageView = (GPUImageView) findViewById(R.id.imgDish);
	        mGPUImageView.setImage(origin);
			
	        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing shows the unedited origin and releasing shows the working copy while
					// a tool is open, else the current result, for a before/after comparison.
					// Other actions return false so they are not consumed.
					switch( event.getAction() )
					{
			         case MotionEvent.ACTION_DOWN:
			        	 mGPUImageView.setImage(origin);
			         break;
			         case MotionEvent.ACTION_UP:
			        	 mGPUImageView.setImage(cQuery.id(R.id.layout_control_menu).getVisibility() == View.VISIBLE ? changeBitmap : lastBitmap);
			         break;
			         default:
			        	 return false;
					}
					return true;
				}
			});
			// filtered and lastBitmap both start as the same object as origin.
			filtered = origin;
			lastBitmap = filtered;
			// draft aliases the shared check list, so changes made on Next are seen by later
			// screens that read ResourceTaker.checkList.
			draft = ResourceTaker.checkList;
			draf = Utils.getDraft(this);
			// The display width is the unit for saved tag percentages on both axes, when reading
			// them here and when writing them on Next.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);    
			Display display = wm.getDefaultDisplay(); 
			
			// Runs on every layout pass and positions the input bar and emoji panel by hand. For
			// example, with the keyboard up the frame bottom may be 1200; an input bar 100 high is
			// then placed at 1100..1200 and the emoji panel from 1200 to the root's bottom.
			cQuery.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					
					Rect rect = new Rect();
					int softheight;
					// While the emoji panel is hidden, layoutBottom follows the visible frame,
					// which shrinks when the keyboard shows. While the panel is shown, the last
					// recorded bottom is kept so the panel takes the keyboard's place.
					if(cQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE){
						Rect r = new Rect();
						cQuery.getView().getWindowVisibleDisplayFrame(r);
						cQuery.id(R.id.layoutInput).getView().getLocalVisibleRect(rect);
						softheight = rect.bottom - rect.top;
						layoutBottom = r.bottom;
					}else{
						cQuery.id(R.id.layoutInput).getView().getLocalVisibleRect(rect);
						softheight = rect.bottom - rect.top;
					}
					cQuery.id(R.id.layoutInput).getView().layout(0, layoutBottom - softheight, rect.right, layoutBottom);
					cQuery.id(R.id.layoutEmotion).getView().layout(0, layoutBottom, cQuery.getView().getRootView().getWidth(), cQuery.getView().getRootView().getHeight());
				}
			});
			// imgPhoto starts hidden behind the edit tab. It shows origin until the tag tab
			// reloads it with lastBitmap.
			cQuery.id(R.id.imgPhoto).getView().setLayoutParams(params);
			
			cQuery.id(R.id.imgPhoto).image(origin);
			imgPhoto = (CustomTagImageView) cQuery.id(R.id.imgPhoto).getView();
						
			// Callbacks from the tag view: a new tag needs text, an existing tag was tapped, or a
			// limit was hit.
			imgPhoto.setOnNewTagListener(new CustomTagImageView.OnTagListener() {
				// Opens the input bar in input mode. Only price tags get further setup here: the
				// number field, a length limit, minus-sign stripping, a forced keyboard, and
				// handlers for tapping outside and for confirming.
				@Override
				public void onNewTagInputRequired(final CustomTagImageView.Tag tag) {
					cQuery.id(R.id.layoutInput).visibility(View.VISIBLE);
					imgPhoto.inputMode(true);
					if(tag.type == PostTag.PRICE){
						MobclickAgent.onEvent(PhotoEditV2Activity.this, "post_create_tag_create_price");
						cQuery.id(R.id.edInputNormal).gone();
						cQuery.id(R.id.edInputNumber).visible();
						cQuery.id(R.id.edInputNumber).getEditText().requestFocus();
						// Price text is capped at 5 characters. The watcher strips every '-', so
						// typing "-12" leaves "12"; the watcher runs again after the replace but
						// finds nothing left to strip.
						cQuery.id(R.id.edInputNumber).getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
						cQuery.id(R.id.edInputNumber).getEditText().addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if(s.toString().contains("-")){ 
									cQuery.id(R.id.edInputNumber).text(s.toString().replace("-", ""));
								}
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
							}
						});
						cQuery.id(R.id.btnEmotion).gone();
						cQuery.id(R.id.layoutEmotion).gone();
						InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
						
						// Tapping the content area cancels input. It empties the tag's content,
						// returns to the tag menu, and removes this listener so it acts once; it
						// returns false so the touch is not consumed.
						cQuery.id(R.id.layoutContent).getView().setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								tag.content = "";
								cQuery.id(R.id.layout_tag_menu).visible();
								cQuery.id(R.id.layout_tag_edit_menu).gone();
								cQuery.id(R.id.layoutInput).visibility(View.GONE);
								cQuery.id(R.id.layoutContent).getView().setOnTouchListener(null);
								imgPhoto.inputMode(false);
								imgPhoto.inputMode(false);
								cQuery.id(R.id.btnEmotion).selected(false);
								return false;
							}
						});
						
						// Confirming a new price copies the trimmed number into the tag, and a
						// blank field stores "". Both input fields are then cleared so the next
						// tag starts empty.
						cQuery.id(R.id.btnInput).clicked(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(tag.type == PostTag.PRICE){
									if((cQuery.id(R.id.edInputNumber).getText().toString() != null
											&& !cQuery.id(R.id.edInputNumber).getText().toString().trim().equals(""))){
										tag.content = cQuery.id(R.id.edInputNumber).getText().toString().trim();
									}else{
										tag.content = "";
									}
									
								}
								InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								cQuery.id(R.id.layoutInput).visibility(View.GONE);
								// 清空输入框的内容
								cQuery.id(R.id.edInputNormal).text(null);
								cQuery.id(R.id.edInputNumber).text(null);
								// 隐藏键盘和表情页
								cQuery.id(R.id.layoutEmotion).gone();
								imgPhoto.inputMode(false);
								cQuery.id(R.id.btnEmotion).selected(false);
								
							}
						});
					}
					
				}

				// Remembers the tapped tag in the field for its kind, records the kind in
				// editTagType, and swaps the tag menu for the edit menu.
				@Override
				public void onEditTagInputRequired(CustomTagImageView.Tag tag) {
					if(tag.type == PostTag.LOCATION){
						loactionTag = tag;
						editTagType = 0;
					}else if(tag.type == PostTag.NORMAL){
						TextTag = tag;
						editTagType = 1;
					}else{
						PirceTag = tag;
						editTagType = 2;
					}
					cQuery.id(R.id.layout_tag_edit_menu).visible();
					cQuery.id(R.id.layout_tag_menu).gone();
					
				}

				// Shown when the tag view refuses a sixth tag. The OK handler does nothing itself.
				@Override
				public void onOverLimited() {
					new CustomPopupDialog(PhotoEditV2Activity.this)
					.setContent("最多标记5个标签，点击标签可删除")
					.setFirstButton(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
					
				}

				// Shown when a second location tag is attempted. The OK handler does nothing
				// itself.
				@Override
				public void onLocationLimited() {
					new CustomPopupDialog(PhotoEditV2Activity.this)
					.setContent("最多标记1个地址标签")
					.setFirstButton(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
					
				}
			});
			
			// Default tags are placed only when the draft has no saved tags; otherwise the saved
			// tags are restored in the else branch.
			if(draf.tags.size()==0){
				
				// Card types 1 and 2 get a location tag. Types 5 and 6 get a location tag plus a
				// date tag when a title exists, and any other type gets an event tag when one is
				// set.
				if(ResourceTaker.checkList.creadCardType == 1 || ResourceTaker.checkList.creadCardType == 2){
					Rect position = new Rect();
					// Positions are scaled from a 720-pixel-wide design. On a 1080-wide screen,
					// left is 22*1080/720 = 33 and top is 1080 - 111 = 969, near the bottom-left
					// corner.
					position.left = (int) ((22*dm.widthPixels)/720);
					position.top = dm.widthPixels - (int) ((74*dm.widthPixels)/720);
					String cityname = "";
					if(ResourceTaker.checkList != null && ResourceTaker.checkList.city != null){
						// Every occurrence of that one character is removed from the city name
						// before it is shown.
						cityname = ResourceTaker.checkList.city.replace("市", "");
					}
					if(ResourceTaker.checkList != null && ResourceTaker.checkList.shopname != null && !ResourceTaker.checkList.shopname.equals("")){
						// With a shop name the text is "city · shop"; otherwise it is the city
						// alone, which may be empty.
						imgPhoto.addTag(position, cityname + " · " +ResourceTaker.checkList.shopname, PostTag.LOCATION);
					}else{
						imgPhoto.addTag(position, cityname, PostTag.LOCATION);
					}
					
				}else if(ResourceTaker.checkList.creadCardType == 5 || ResourceTaker.checkList.creadCardType == 6){
					Rect position = new Rect();
					position.left = (int) ((22*dm.widthPixels)/720);
					position.top = dm.widthPixels - (int) ((74*dm.widthPixels)/720);
					String cityname = "";
					if(ResourceTaker.checkList != null && ResourceTaker.checkList.city != null){
						cityname = ResourceTaker.checkList.city.replace("市", "");
					}
					if(ResourceTaker.checkList != null && ResourceTaker.checkList.shopname != null && !ResourceTaker.checkList.shopname.equals("")){
						imgPhoto.addTag(position, cityname + " · " +ResourceTaker.checkList.shopname, PostTag.LOCATION);
					}else{
						imgPhoto.addTag(position, cityname, PostTag.LOCATION);
					}
					
					if(ResourceTaker.checkList != null && ResourceTaker.checkList.dateTitle != null &&!ResourceTaker.checkList.dateTitle.equals("")){
						Rect datePosition = new Rect();
						datePosition.left = (int) ((22*dm.widthPixels)/720);
						// The date tag sits 134 design pixels above the bottom, 60 design pixels
						// above the location tag; that is 90 pixels on a 1080-wide screen.
						datePosition.top = dm.widthPixels - (int) ((134*dm.widthPixels)/720);
						Log.i("datePosition.top = ", datePosition.top+"");
						imgPhoto.addTag(datePosition, ResourceTaker.checkList.dateTitle, PostTag.NORMAL);
					}
					
				}else{
					// Types other than 1, 2, 5 and 6 get only an event tag, placed where the date
					// tag would go, and only when one is set.
					if(ResourceTaker.checkList.eventTag != null){
						Rect datePosition = new Rect();
						datePosition.left = (int) ((22*dm.widthPixels)/720);
						datePosition.top = dm.widthPixels - (int) ((134*dm.widthPixels)/720);
						imgPhoto.addTag(datePosition, ResourceTaker.checkList.eventTag, PostTag.NORMAL);
						}
				}
				
			}else{
				// Saved tags are stored as percentages of the display width on both axes, because
				// the image is square. For example, 50% on a 1080-wide screen gives 540. A price
				// is saved after "￥", which the tag view adds itself.
				for (int i = 0;i < draf.tags.size(); i++){
					Rect position = new Rect();
					position.left = (int)(display.getWidth()*draf.tags.get(i).xPercent/100);
					position.top = (int)(display.getWidth()*draf.tags.get(i).yPercent/100);
					String content = draf.tags.get(i).content;
					imgPhoto.addTag(position, draf.tags.get(i).type == 102 ? content.substring(1) : content, draf.tags.get(i).type);	
				}	
			}				
		
			//默认标签
			setTags();
			
		// The emoji pager sits inside the hidden emoji panel, and the indicator follows its pages.
		adapter = new EmotionAdapter();
		pager = (ViewPager) cQuery.id(R.id.vpEmotion).getView();
		pager.setAdapter(adapter);
			
		CirclePageIndicator mIndicator = (CirclePageIndicator) cQuery.id(R.id.indicator).getView();
		mIndicator.setViewPager(pager);
		
		// Toggles between the emoji panel and the keyboard. Showing the panel hides the keyboard;
		// hiding it forces the keyboard and puts focus back on the text field.
		cQuery.id(R.id.btnEmotion).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cQuery.id(R.id.layoutEmotion).getVisibility() == View.GONE) {
					v.setSelected(true);
					cQuery.id(R.id.layoutEmotion).visible();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} else {
					v.setSelected(false);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

					cQuery.id(R.id.layoutEmotion).gone();
					
					cQuery.id(R.id.edInputNormal).getEditText().setFocusable(true);
					cQuery.id(R.id.edInputNormal).getEditText().setFocusableInTouchMode(true);
					cQuery.id(R.id.edInputNormal).getEditText().requestFocus();
					}
			}
		});
		// Tapping the text field means the user wants the keyboard, so the emoji panel is closed
		// and its button deselected.
		cQuery.id(R.id.edInputNormal).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cQuery.id(R.id.layoutEmotion).gone();
				cQuery.id(R.id.btnEmotion).selected(false);
				
			}
		});
		// Handles the hardware delete key itself and always consumes it. Only key down deletes;
		// presses within 15 ms of the last handled one are ignored.
		cQuery.id(R.id.edInputNormal).getEditText().setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_DEL){
							// 处理表情的删除
							Log.i(getClass().getName(), "delete");
							if (event.getAction() == KeyEvent.ACTION_DOWN && new Date().getTime() - lastDelete > 15){
								int start = cQuery.id(R.id.edInputNormal).getEditText().getSelectionStart();
								String s = cQuery.id(R.id.edInputNormal).getText().toString();
								if (s.length() > 0 && start > 0){
									// When the text before the cursor ends in "]" and holds a
									// "[", the whole "[name]" token is removed. For "ab[smile]"
									// with the cursor at 9, the last "[" segment is "smile]" (6
									// chars), so the text is cut back to index 9 - 6 - 1 = 2,
									// leaving "ab". Otherwise one character is removed.
									if (s.substring(0, start).endsWith("]") && s.substring(0, start).contains("[")){
										String[] ss = s.substring(0, start).split("\\[");
										cQuery.id(R.id.edInputNormal).text(s.substring(0, start - ss[ss.length - 1].length() - 1) + s.substring(start, s.length()));
										cQuery.id(R.id.edInputNormal).getEditText().setSelection(start - ss[ss.length - 1].length() - 1);
									}else{
										cQuery.id(R.id.edInputNormal).text(s.substring(0, start - 1) + s.substring(start, s.length()));
										cQuery.id(R.id.edInputNormal).getEditText().setSelection(start - 1); 
									}
								}
								// The time is recorded after any delete-key press that passes the
								// check, even when there was nothing to delete.
								lastDelete = new Date().getTime();
							}
							// Returning true for every delete-key event means the field's own
							// deletion never runs, so only the logic above edits the text.
							return true;
						}
						return false;
					}
				});
		
		// Flips the chosen tag to the other side and shifts its left edge by a fixed 30 for
		// location tags or 34 for others. With left 100 and right 300, rotating a location tag
		// sets left to 100 - 200 + 30 = -70; turning it back sets left to 300 - 30 = 270. Only
		// left is changed here.
		cQuery.id(R.id.txtTunt).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CustomTagImageView.Tag tag = null;
				// The three checks map editTagType 0, 1 and 2 to the remembered location, text and
				// price tag.
				if(editTagType == 0){
					tag = loactionTag;
				}
				if(editTagType == 1){
					tag = TextTag;
				}
				if(editTagType == 2){
					tag = PirceTag;
				}
				if(tag.rotated == true){
					tag.rotated = false;
					tag.position.left = tag.position.right-(tag.type == PostTag.LOCATION?30:34);
				}else{
					tag.rotated = true;
					tag.position.left = tag.position.left - (tag.position.right - tag.position.left) + (tag.type == PostTag.LOCATION?30:34);
				}
				
				cQuery.id(R.id.layout_tag_menu).visible();
				cQuery.id(R.id.layout_tag_edit_menu).gone();
				
			}
		});
		// Deleting a tag empties its content rather than removing it from the tag view here. The
		// null check covers the case where no tag of the chosen kind was remembered.
		cQuery.id(R.id.txtDelete).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				CustomTagImageView.Tag tag = null;
				if(editTagType == 0){
					tag = loactionTag;
				}
				if(editTagType == 1){
					tag = TextTag;
				}
				if(editTagType == 2){
					tag = PirceTag;
				}
				if(tag != null){
					tag.content = "";
				}
				
				cQuery.id(R.id.layout_tag_menu).visible();
				cQuery.id(R.id.layout_tag_edit_menu).gone();
				
			}
		});
		
		// Location tags reopen the place picker. Text and price tags reopen the input bar filled
		// with their current content and get their own confirm and tap-outside handlers.
		cQuery.id(R.id.txtReEdit).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editTagType == 0){
					changeLocationTag(loactionTag);
				}else if(editTagType == 1 || editTagType == 2){
					CustomTagImageView.Tag tag = null;
					if(editTagType == 1){
						tag = TextTag;
					}
					if(editTagType == 2){
						tag = PirceTag;
					}
					cQuery.id(R.id.layoutInput).visibility(View.VISIBLE);
					// Price tags reuse the number field with a 5-character limit and minus-sign
					// stripping, the same setup as when a price tag is created.
					if(tag.type == PostTag.PRICE){
						cQuery.id(R.id.edInputNormal).gone();
						cQuery.id(R.id.edInputNumber).visible();
						cQuery.id(R.id.edInputNumber).getEditText().requestFocus();
						cQuery.id(R.id.edInputNumber).getEditText().setText(tag.content);
						cQuery.id(R.id.edInputNumber).getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
						cQuery.id(R.id.edInputNumber).getEditText().addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if(s.toString().contains("-")){ 
									cQuery.id(R.id.edInputNumber).text(s.toString().replace("-", ""));
								}
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
							}
						});
					}else{
						cQuery.id(R.id.edInputNormal).visible();
						cQuery.id(R.id.edInputNumber).gone();
						cQuery.id(R.id.edInputNormal).getEditText().setText(tag.content);
						cQuery.id(R.id.edInputNormal).getEditText().requestFocus();
						// The cursor is put at the end of the refilled text.
						cQuery.id(R.id.edInputNormal).getEditText().setSelection(tag.content.length());
						// Text tags are limited to 20 characters.
						cQuery.id(R.id.edInputNormal).getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
					}
					
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
					
					// Tapping outside while re-editing hides the input and returns to the tag menu
					// without changing the tag's content.
					cQuery.id(R.id.layoutContent).getView().setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							cQuery.id(R.id.layoutInput).visibility(View.GONE);
							cQuery.id(R.id.layoutContent).getView().setOnTouchListener(null);
							cQuery.id(R.id.layoutEmotion).gone();
							cQuery.id(R.id.layout_tag_menu).visible();
							cQuery.id(R.id.layout_tag_edit_menu).gone();
							cQuery.id(R.id.btnEmotion).selected(false);
							return false;
						}
					});
					
					// Captured so the confirm handler below keeps the tag chosen at this moment,
					// even if editTagType changes later.
					CustomTagImageView.Tag finalTag = tag;
					cQuery.id(R.id.btnInput).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// For a price, a blank field keeps the old value; for text, a blank
							// field empties the tag. Both fields are cleared afterwards.
							if(finalTag.type == PostTag.PRICE){
								if((cQuery.id(R.id.edInputNumber).getText().toString() != null
										&& !cQuery.id(R.id.edInputNumber).getText().toString().trim().equals(""))){
									finalTag.content = cQuery.id(R.id.edInputNumber).getText().toString().trim();
								}
								
							}else{
								if((cQuery.id(R.id.edInputNormal).getText().toString() != null
										&& !cQuery.id(R.id.edInputNormal).getText().toString().trim().equals(""))){
									finalTag.content = cQuery.id(R.id.edInputNormal).getText().toString().trim();
								}else{
									finalTag.content = "";
								}
							}
							InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							cQuery.id(R.id.layoutInput).visibility(View.GONE);
							cQuery.id(R.id.layoutContent).getView().setOnTouchListener(null);
							cQuery.id(R.id.edInputNormal).text(null);
							cQuery.id(R.id.edInputNumber).text(null);
							cQuery.id(R.id.layout_tag_menu).visible();
							cQuery.id(R.id.layout_tag_edit_menu).gone();
							cQuery.id(R.id.layoutEmotion).gone();
							cQuery.id(R.id.btnEmotion).selected(false);
						}
					});
				}
				
			}
		});
			
		// Back runs the same path as the system back key.
		cQuery.id(R.id.edit_back_btn).text("返回");
		cQuery.id(R.id.edit_back_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengLog("post_edit_back");
				onBackPressed();
			}
		});
		
		// Each slider change builds a fresh filter and sets it on the view, replacing whatever
		// filter was previewed before. The preview therefore shows one adjustment on top of
		// changeBitmap.
		vignetteSeek = (SeekBar) cQuery.id(R.id.card_seekbar_vignette).getView();
		vignetteSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(vignetteDefault){
					vignetteDefault = false;
				}else{
					cQuery.id(R.id.vignetteValue).text(""+progress);
					// The vignette end shrinks by 0.0025 per step: 0 gives 0.9 and 40 gives 0.8.
					// The start stays at 0.3 with a black colour centred at (0.5, 0.5).
					float range =  0.9f + (-0.0025f * progress);
					//暗角
		    		PointF centerPoint = new PointF();
		    		centerPoint.x = 0.5f;
		    		centerPoint.y = 0.5f;
		    		GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, range);
		    		mGPUImageView.setFilter(vignetteFilter);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		sharpenSeek = (SeekBar) cQuery.id(R.id.card_seekbar_sharpen).getView();
		sharpenSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(sharpenDefault){
					sharpenDefault = false;
				}else{
					// The label shows the offset from the neutral 50.
					cQuery.id(R.id.sharpenValue).text(""+(progress-50));
					// Both branches come to (progress - 50) * 0.08: 75 gives 2.0, 25 gives -2.0,
					// and 50 gives 0.
					float range = 0f;
					if(progress < 50){
						range = (50-progress)*(-0.08f);
					}else{
						range = (progress-50)*0.08f;
					}
					//锐化
					GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
					sharpenFilter.setSharpness(range);
		    		mGPUImageView.setFilter(sharpenFilter);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		brightnessSeek = (SeekBar) cQuery.id(R.id.card_seekbar_Brightness).getView();
		brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(btightnessDefault){
					btightnessDefault = false;
				}else{
					cQuery.id(R.id.brightnessValue).text(""+(progress-50));
					// Brightness is (progress - 50) / 50, so 25 gives -0.5, 50 gives 0 and 75
					// gives 0.5.
					float range = 0f;
					if(progress <= 50){
						range = ((50-progress)/(-50f));
					}else{
						range = ((progress-50)/50f);
					}
					GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();//亮度
		    		brightnessFilter.setBrightness(range);
		    		mGPUImageView.setFilter(brightnessFilter);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		contrastSeek = (SeekBar) cQuery.id(R.id.card_seekbar_contrast).getView();
		contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(contrastDefault){
					contrastDefault = false;
				}else{
					cQuery.id(R.id.contrastValue).text(""+(progress-50));
					// Contrast = progress / 50; the reset position 50 gives 1.0 and 100 gives 2.0.
					float range = (progress)/50f;
					GPUImageContrastFilter contrastFilter= new GPUImageContrastFilter();//对比度
		    		contrastFilter.setContrast(range);
		    		mGPUImageView.setFilter(contrastFilter);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		whitebalancSeek = (SeekBar) cQuery.id(R.id.card_seekbar_whitebalance).getView();
		whitebalancSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(whitebalancDefault){
					whitebalancDefault = false;
				}else{
					cQuery.id(R.id.whitebalanceValue).text(""+(progress-50));
					// Temperature is 2500 + 50 per step; the neutral 50 gives 5000 and 60 gives
					// 5500.
					float range = 2500+progress*50;
					GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();//色温
		    		whiteBalanceFilter.setTemperature(range);
		    		mGPUImageView.setFilter(whiteBalanceFilter);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		saturationSeek = (SeekBar) cQuery.id(R.id.card_seekbar_saturation).getView();
		saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(saturationDefault){
					saturationDefault = false;
				}else{
					cQuery.id(R.id.saturationValue).text(""+(progress-50));
					// Saturation is progress / 50: 50 keeps 1.0, 25 gives 0.5 and 0 gives 0.
					float range = (progress)/50f;
					GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();//饱和度
		    		saturationFilter.setSaturation(range);
		    		mGPUImageView.setFilter(saturationFilter);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});
		
		// Next saves the picture and draft and moves on, but only when every tag lies inside the
		// picture; otherwise a dialog is shown and nothing is saved.
		cQuery.id(R.id.next_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
					UmengLog("post_edit_next");
					if(imgPhoto.checkTagValid()){//检查标签位置是否超出照片范围
							// The file name is built from a timestamp to the second with the
							// "_origin.jpg" ending.
							SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
							String name = "IMG" + nameFormat.format(new Date()) + "_origin.jpg";
							String path = null;
							try {
								// lastBitmap is saved as a JPEG at quality 100. On an IOException
								// path stays null and cropPicpath keeps its earlier value.
								path = Utils.savePicToSdCardHideNorecycle(lastBitmap, name, Bitmap.CompressFormat.JPEG, 100);
								cropPicpath = path;
							} catch (IOException e) {
								e.printStackTrace();
							}

						imgPhoto.setImageBitmap(lastBitmap);
						// The shared check list gets the new path, or null when saving failed.
						ResourceTaker.checkList.uesrPicPath = path;
										
						// When no edited file exists, the original picture stands in for both
						// draft image paths.
						if(cropPicpath == null || cropPicpath.equals("")){
							cropPicpath = originPicPath;
						}	
							// The draft's image list is emptied and replaced by one entry whose
							// original and edited paths are the same file.
							DraftImage photo = new DraftImage();
							photo.originpic = cropPicpath;
							photo.editpic = cropPicpath;
							Utils.removeAllDraftImage(PhotoEditV2Activity.this);
							Utils.saveDraftImage(PhotoEditV2Activity.this, photo, -1);
												
							// The draft is reloaded after the image was saved, then its tag list
							// is cleared so it can be rebuilt from the tags now on the picture.
							draf = Utils.getDraft(PhotoEditV2Activity.this);
							draf.sharePicPath = imgPhoto.getImagePath();
							draf.usePicPath = null;
							draf.tags.clear();
							imagtaglist = imgPhoto.getAllTags();
							// Looks for at least one location tag.
							for (int i = 0; i < imagtaglist.size(); i++){//检查标签列表中是否有位置信息标签
								CustomTagImageView.Tag tag = imagtaglist.get(i);
								if(tag.type == PostTag.LOCATION){
									ishaslocationtag = true;
								}
							}
								// When the user removed the location tag, the shared check list
								// loses its place data. Numeric fields go back to the values the
								// copy below treats as unset: -1, or 0 for avgprice.
								if(!ishaslocationtag){//若无位置信息标签，清空位置信息
									draft.address = null;
									draft.shopname = null;
									draft.shoptel = null;
									draft.lat = null;
									draft.lng = null;
									draft.poiId = null;
									draft.price = -1;
									draft.staretime = -1;
									draft.endtime = -1;
									draft.avgprice = 0;
								}else{
									ishaslocationtag = false;//将默认位置标签情况还原
								}
								// City, shop name, address and end time are copied as they are.
								// The other fields are copied only when set (not null, -1, 0 or,
								// for dateId, 0), so the draft keeps its older value otherwise.
								if (draft != null){//将位置等信息同步到草稿
									draf.city = draft.city;
									draf.cityadcode = draft.cityadcode;
									draf.shopname = draft.shopname;
									draf.address = draft.address;
									draf.endtime = draft.endtime;
									if(draft.lat != null) draf.lat = draft.lat;
									if(draft.lng != null) draf.lng = draft.lng;
									if(draft.shoptel != null) draf.shoptel = draft.shoptel;
									if(draft.poiId != null) draf.poiId = draft.poiId;
									if(draft.price != -1) draf.price = draft.price;
									if(draft.avgprice != 0)	draf.avgprice = draft.avgprice;
									if(draft.staretime != -1) draf.staretime = draft.staretime;
									if(draft.endtime != -1) draf.endtime = draft.endtime;
									if(draft.dateId != null && draft.dateId != 0) draf.dateid = draft.dateId;
									
									draf.creadCardType = draft.creadCardType;
									draf.originPicPath = draft.originPicPath;
									draf.uesrPicPath = draft.uesrPicPath;
								}										
									draf.time = (new Date().getTime());
									int priceSum = 0;
									// Each tag is stored with its position as a percentage of the
									// display width on both axes; left 270 on a 1080-wide screen
									// becomes 25.0.
									for (int i = 0; i < imagtaglist.size(); i++){//可能是各种标签类型，需要保存到draft中
										PostTag posttag = new PostTag();
										posttag.content = imagtaglist.get(i).content;
										posttag.rotated = imagtaglist.get(i).rotated;
										posttag.type = imagtaglist.get(i).type;
										posttag.xPercent = ((double)imagtaglist.get(i).position.left)/display.getWidth()*100;
										posttag.yPercent = ((double)imagtaglist.get(i).position.top)/display.getWidth()*100;
										// Price tags (type 102) are stored with the currency sign
										// in front, which the restore path strips again.
										if(posttag.type == 102){
											posttag.content = "￥"+posttag.content;
										}
										draf.tags.add(posttag);
										if(posttag.type == 102){
											// The sum is cut to an int after each addition: "12.5"
											// then "3" gives (int)12.5 = 12, then 15. Text that is
											// not a number adds nothing.
											try{
												priceSum =(int) (priceSum + Double.parseDouble(imagtaglist.get(i).content));
											}catch (Exception e) {
												priceSum = priceSum+0;
											}
										}
									}
									// A zero sum leaves the draft's price as copied above.
									if(priceSum != 0){
										draf.price = priceSum;
									}
									// The draft is saved before the recent-tag list is updated, so
									// a failure in that part no longer affects the draft.
									Utils.saveDraft(PhotoEditV2Activity.this, draf);
									
//保存用户自定义标签	
									for (int i = 0; i < imagtaglist.size(); i++){
										// Stored user tags whose name equals a tag on the picture
										// are taken out, so the re-added copy below moves to the
										// front instead of appearing twice.
										CustomTagImageView.Tag tag = imagtaglist.get(i);
										for (int j = 0; j < usertaglist.size(); j++){
											UserTag user = usertaglist.get(j);
											if(user.name.equals(tag.content)){
												usertaglist.remove(user);
											}
										}
									}
									// Image tags whose text matches a suggested or event tag are
									// dropped. The i-- keeps the index on the element that slid
									// into the removed slot.
									List<CardTag> comentlist = new ArrayList<CardTag>();
									comentlist.addAll(selecttaglist);
									comentlist.addAll(eventtaglist);
									for (int i = 0; i < imagtaglist.size(); i++){
										CustomTagImageView.Tag tag = imagtaglist.get(i);
										for (int j = 0; j < comentlist.size(); j++){
											CardTag cardTag = comentlist.get(j);
											if(cardTag.name.equals(tag.content)){
												imagtaglist.remove(i--);
												break;
											}
										}
									}
									// The remaining NORMAL tags are pushed to the front of the
									// recent list, capped at five. For example [a,b,c,d,e] plus x
									// becomes [x,a,b,c,d]; a list longer than five takes no new
									// entries.
									for (int i = 0; i < imagtaglist.size(); i++){
										if(usertaglist.size() < 5){
											CustomTagImageView.Tag tag = imagtaglist.get(i);
											UserTag usertag = new UserTag();
											if(tag.type == PostTag.NORMAL){
												usertag.tagtype = "普通";
												usertag.source = "用户";
												usertag.name = tag.content;
												usertaglist.add(0, usertag);
											}
											
										}else if(usertaglist.size() == 5){
											CustomTagImageView.Tag tag = imagtaglist.get(i);
											UserTag usertag = new UserTag();
											if(tag.type == PostTag.NORMAL){
												usertag.tagtype = "普通";
												usertag.source = "用户";
												usertag.name = tag.content;
												usertaglist.remove(4);
												usertaglist.add(0, usertag);
											}
										}
									}
									// Persists the updated recent tags before leaving the screen.
									saveUsertag();
									Intent intent = new Intent(PhotoEditV2Activity.this, CardEditActivityV2.class);
									// The photo-select flag is passed on to the next screen only
									// when it was set here.
									if(getIntent().getBooleanExtra("sel_photosel_photo", false))
										intent.putExtra("sel_photosel_photo", true);
									startActivity(intent);//去编辑信息页面
									PhotoEditV2Activity.this.finish();
							}else{
								// Tags outside the picture block Next until the user rotates or
								// shortens them.
								new CustomPopupDialog(PhotoEditV2Activity.this)
								.setContent("标签超出照片范围啦，试试旋转方向或者缩减文字吧！")
								.setFirstButton(R.string.ok,
												new OnClickListener() {
													@Override
													public void onClick(View v) {
													}
												}).show();
							}
			}
		});
		
		// The Original look starts out marked as chosen.
		selectedFilterImg = cQuery.id(R.id.imgOriginSelected).getView();
		
		// Original drops any look: the base becomes bmTool after Done has been used, otherwise
		// origin. Both filtered and lastBitmap point to it.
		cQuery.id(R.id.layoutOrigin).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(getClass().getName(), "origin clicked");
				// 获取原始图片,将其内容显示到底图
				if(usingTools){
					mGPUImageView.setImage(bmTool);
					usingFilters = false;
					filtered = bmTool;
					lastBitmap = filtered;
				}else{
					mGPUImageView.setImage(origin);
					usingFilters = false;
					filtered = origin;
					lastBitmap = filtered;
				}
				selectedFilterImg.setVisibility(View.GONE);
				selectedFilterImg = cQuery.id(R.id.imgOriginSelected).getView();
				selectedFilterImg.setVisibility(View.VISIBLE);
			}
		});
		
		// The first click renders the look on a worker thread and caches it in bmpGrilled. It
		// takes four passes on the current base: normal blend with a mask, colour dodge, soft
		// light, then a tone curve from the asset grilled.acv.
		cQuery.id(R.id.layoutGrilled).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_edit_filter_grilled");
				if (bmpGrilled == null){
					showLoadingDialog();
					
					// Rendering happens off the UI thread behind the loading dialog; only the
					// result is handed back through runOnUiThread.
					new Thread(){
						public void run(){
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							if(usingTools){
								gpuImage.setImage(bmTool);
							}else{
								gpuImage.setImage(origin);
							}
							
							GPUImageNormalBlendFilter blendFilter = new GPUImageNormalBlendFilter();
							// Each blend filter reads its mask from a drawable resource as a
							// bitmap.
							blendFilter.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.grilled_mask_20)).getBitmap());
							gpuImage.setFilter(blendFilter);
							bmpGrilled = gpuImage.getBitmapWithFilterApplied();
							
							// Each pass uses a new GPUImage fed with the previous pass's output,
							// so the passes stack in order.
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpGrilled);
							GPUImageColorDodgeBlendFilter colorDodgeBlendFilter = new GPUImageColorDodgeBlendFilter();
							colorDodgeBlendFilter.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.grilled_mask_color_dodge)).getBitmap());
							gpuImage.setFilter(colorDodgeBlendFilter);
							bmpGrilled = gpuImage.getBitmapWithFilterApplied();
							colorDodgeBlendFilter.destroy();
							
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpGrilled);
							GPUImageSoftLightBlendFilter softLightBlendFilter = new GPUImageSoftLightBlendFilter();
							softLightBlendFilter.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.grilled_mask_soft_line)).getBitmap());
							gpuImage.setFilter(softLightBlendFilter);
							bmpGrilled = gpuImage.getBitmapWithFilterApplied();
							softLightBlendFilter.destroy();
							
							toneCurveFilter = new GPUImageToneCurveFilter();
							// If the curve asset cannot be opened the error is only logged, and
							// the pass still runs with whatever curve the filter already holds.
							try {
								InputStream is = getAssets().open("grilled.acv");
								toneCurveFilter.setFromCurveFileInputStream(is);
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpGrilled);
							gpuImage.setFilter(toneCurveFilter);
							bmpGrilled = gpuImage.getBitmapWithFilterApplied();
							
							// Views and the shared bitmap fields are updated on the UI thread. The
							// worker then hides the loading dialog right after posting this.
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									usingFilters = true;
									mGPUImageView.setImage(bmpGrilled);
									filtered = bmpGrilled;
									lastBitmap = filtered;
									
									selectedFilterImg.setVisibility(View.GONE);
									selectedFilterImg = cQuery.id(R.id.imgGrilledSelected).getView();
									selectedFilterImg.setVisibility(View.VISIBLE);
								}
							});
							hideLoadingDialog();
						}
					}.start();
				}else{
					// Cached path: shows the stored result at once. It does not re-render even if
					// the base has changed since it was made.
					usingFilters = true;
					mGPUImageView.setImage(bmpGrilled);
					filtered = bmpGrilled;
					lastBitmap = filtered;
					
					selectedFilterImg.setVisibility(View.GONE);
					selectedFilterImg = cQuery.id(R.id.imgGrilledSelected).getView();
					selectedFilterImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Two passes on the current base: an overlay blend with a mask, then a tone curve from
		// cold_light.acv. The result is cached in bmpColdLight.
		cQuery.id(R.id.layoutColdLight).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_edit_filter_freash");
				Log.i(getClass().getName(), "ColdLight clicked");
				if (bmpColdLight == null){
					showLoadingDialog();
					new Thread(){
						public void run(){
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							if(usingTools){
								gpuImage.setImage(bmTool);
							}else{
								gpuImage.setImage(origin);
							}
							GPUImageOverlayBlendFilter overlayBlendFilter = new GPUImageOverlayBlendFilter();
							overlayBlendFilter.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.cold_light_mask_added)).getBitmap());
							gpuImage.setFilter(overlayBlendFilter);
							bmpColdLight = gpuImage.getBitmapWithFilterApplied();
							overlayBlendFilter.destroy();
							
							toneCurveFilter = new GPUImageToneCurveFilter();
							try {
								InputStream is = getAssets().open("cold_light.acv");
								toneCurveFilter.setFromCurveFileInputStream(is);
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpColdLight);
							gpuImage.setFilter(toneCurveFilter);
							bmpColdLight = gpuImage.getBitmapWithFilterApplied();
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									usingFilters = true;
									mGPUImageView.setImage(bmpColdLight);
									filtered = bmpColdLight;
									lastBitmap = filtered;
									
									selectedFilterImg.setVisibility(View.GONE);
									selectedFilterImg = cQuery.id(R.id.imgColdLightSelected).getView();
									selectedFilterImg.setVisibility(View.VISIBLE);
								}
							});
							hideLoadingDialog();
						}
					}.start();
				}else{
					usingFilters = true;
					mGPUImageView.setImage(bmpColdLight);
					filtered = bmpColdLight;
					lastBitmap = filtered;
					
					selectedFilterImg.setVisibility(View.GONE);
					selectedFilterImg = cQuery.id(R.id.imgColdLightSelected).getView();
					selectedFilterImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The curve from high_contrast.acv is applied first, then saturation is raised slightly to
		// 1.065. The result is cached in bmpHighContrast.
		cQuery.id(R.id.layoutHighContrast).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_edit_filter_HighContrast");
				Log.i(getClass().getName(), "HighContrast clicked");
				if (bmpHighContrast == null){
					showLoadingDialog();
					new Thread(){
						public void run(){
							toneCurveFilter = new GPUImageToneCurveFilter();
							try {
								InputStream is = getAssets().open("high_contrast.acv");
								toneCurveFilter.setFromCurveFileInputStream(is);
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							if(usingTools){
								gpuImage.setImage(bmTool);
							}else{
								gpuImage.setImage(origin);
							}
							
							gpuImage.setFilter(toneCurveFilter);
							bmpHighContrast = gpuImage.getBitmapWithFilterApplied();
							
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpHighContrast);
							GPUImageSaturationFilter saturationBlendFilter = new GPUImageSaturationFilter();
							saturationBlendFilter.setSaturation(1.065f);
							gpuImage.setFilter(saturationBlendFilter);
							bmpHighContrast = gpuImage.getBitmapWithFilterApplied();
							saturationBlendFilter.destroy();
							
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									usingFilters = true;
									mGPUImageView.setImage(bmpHighContrast);
									filtered = bmpHighContrast;
									lastBitmap = filtered;
									
									selectedFilterImg.setVisibility(View.GONE);
									selectedFilterImg = cQuery.id(R.id.imgHighContrastSelected).getView();
									selectedFilterImg.setVisibility(View.VISIBLE);
								}
							});
							
							hideLoadingDialog();
						}
					}.start();
				}else{
					usingFilters = true;
					mGPUImageView.setImage(bmpHighContrast);
					filtered = bmpHighContrast;
					lastBitmap = filtered;
					
					selectedFilterImg.setVisibility(View.GONE);
					selectedFilterImg = cQuery.id(R.id.imgHighContrastSelected).getView();
					selectedFilterImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A single tone-curve pass whose curves are set in code rather than read from an asset.
		// The result is cached in bmpTasty.
		cQuery.id(R.id.layoutTasty).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_edit_filter_light");
				Log.i(getClass().getName(), "light clicked");
				if (bmpTasty == null){
					showLoadingDialog();
					new Thread(){
						public void run(){
							toneCurveFilter = new GPUImageToneCurveFilter();
							// Points map input to output in 0..1. Blue 0.25 goes to 0.3, and the
							// composite curve lifts 0.52 to 0.62, brightening the mid-tones.
							toneCurveFilter.setBlueControlPoints(new PointF[] { new PointF(0, 0), new PointF(0.25f, 0.3f), new PointF(0.63f, 0.73f), new PointF(1.0f, 1.0f) });
							toneCurveFilter.setGreenControlPoints(new PointF[] { new PointF(0, 0), new PointF(0.18f, 0.21f), new PointF(0.45f, 0.5f), new PointF(0.68f, 0.71f), new PointF(1.0f, 1.0f) });
							toneCurveFilter.setRedControlPoints(new PointF[] { new PointF(0, 0), new PointF(0.24f, 0.26f), new PointF(0.75f, 0.75f), new PointF(1.0f, 1.0f) });
							toneCurveFilter.setRgbCompositeControlPoints(new PointF[] { new PointF(0, 0), new PointF(0.223f, 0.207f), new PointF(0.52f, 0.62f), new PointF(0.75f, 0.82f), new PointF(1.0f, 1.0f) });
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							if(usingTools){
								gpuImage.setImage(bmTool);
							}else{
								gpuImage.setImage(origin);
							}
							gpuImage.setFilter(toneCurveFilter);
							bmpTasty = gpuImage.getBitmapWithFilterApplied();
							
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									usingFilters = true;
									mGPUImageView.setImage(bmpTasty);
									filtered = bmpTasty;
									lastBitmap = filtered;
									
									selectedFilterImg.setVisibility(View.GONE);
									selectedFilterImg = cQuery.id(R.id.imgTastySelected).getView();
									selectedFilterImg.setVisibility(View.VISIBLE);
								}
							});
							
							hideLoadingDialog();
						}
					}.start();
				}else{
					usingFilters = true;
					mGPUImageView.setImage(bmpTasty);
					filtered = bmpTasty;
					lastBitmap = filtered;
					
					selectedFilterImg.setVisibility(View.GONE);
					selectedFilterImg = cQuery.id(R.id.imgTastySelected).getView();
					selectedFilterImg.setVisibility(View.VISIBLE);
				}
			}
		});

		// Three passes on the current base: a normal blend with a mask, soft light with a second
		// mask, then the curve from warm.acv. The result is cached in bmpWarm.
		cQuery.id(R.id.layoutWarm).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_edit_filter_warm");
				Log.i(getClass().getName(), "warm clicked");
				if (bmpWarm == null){
					showLoadingDialog();
					
					new Thread(){
						public void run(){
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							if(usingTools){
								gpuImage.setImage(bmTool);
							}else{
								gpuImage.setImage(origin);
							}
							
							GPUImageNormalBlendFilter blendFilter = new GPUImageNormalBlendFilter();
							blendFilter.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.warm_mask_normal)).getBitmap());
							gpuImage.setFilter(blendFilter);
							bmpWarm = gpuImage.getBitmapWithFilterApplied();
							
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpWarm);
							GPUImageSoftLightBlendFilter softLightBlendFilter = new GPUImageSoftLightBlendFilter();
							softLightBlendFilter.setBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.warm_mask_soft_light)).getBitmap());
							gpuImage.setFilter(softLightBlendFilter);
							bmpWarm = gpuImage.getBitmapWithFilterApplied();
							
							toneCurveFilter = new GPUImageToneCurveFilter();
							try {
								InputStream is = getAssets().open("warm.acv");
								toneCurveFilter.setFromCurveFileInputStream(is);
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							gpuImage.setImage(bmpWarm);
							gpuImage.setFilter(toneCurveFilter);
							bmpWarm = gpuImage.getBitmapWithFilterApplied();
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									usingFilters = true;
									mGPUImageView.setImage(bmpWarm);
									filtered = bmpWarm;
									lastBitmap = filtered;
									selectedFilterImg.setVisibility(View.GONE);
									selectedFilterImg = cQuery.id(R.id.imgWarmSelected).getView();
									selectedFilterImg.setVisibility(View.VISIBLE);
								}
							});
							hideLoadingDialog();
						}
					}.start();
				}else{
					usingFilters = true;
					mGPUImageView.setImage(bmpWarm);
					filtered = bmpWarm;
					lastBitmap = filtered;
					selectedFilterImg.setVisibility(View.GONE);
					selectedFilterImg = cQuery.id(R.id.imgWarmSelected).getView();
					selectedFilterImg.setVisibility(View.VISIBLE);
				}
			}
		});

		// Same caching and threading as the other looks; the result is cached in bmpRich.
		cQuery.id(R.id.layoutRich).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("post_edit_filter_warm");
				Log.i(getClass().getName(), "warm clicked");
				if (bmpRich == null){
					showLoadingDialog();
					
					new Thread(){
						public void run(){
							gpuImage = new GPUImage(PhotoEditV2Activity.this);
							if(usingTools){
								gpuImage.setImage(bmTool);
							}else{
								gpuImage.setImage(origin);
							}
							
							// Rich starts from the same base as the other presets and applies
							// these adjustments in three passes, each on the previous result.
							gpuImage.setFilter(new GPUImageBrightnessFilter(0.05f));
							// Feeding the output back in as the image makes the next filter work
							// on the already changed picture.
							gpuImage.setImage(gpuImage.getBitmapWithFilterApplied());
							gpuImage.setFilter(new GPUImageSaturationFilter(1.2f));
							gpuImage.setImage(gpuImage.getBitmapWithFilterApplied());
							gpuImage.setFilter(new GPUImageContrastFilter(1.3f));
							bmpRich = gpuImage.getBitmapWithFilterApplied();
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									usingFilters = true;
									mGPUImageView.setImage(bmpRich);
									filtered = bmpRich;
									lastBitmap = filtered;
									selectedFilterImg.setVisibility(View.GONE);
									selectedFilterImg = cQuery.id(R.id.imgRichSelected).getView();
									selectedFilterImg.setVisibility(View.VISIBLE);
								}
							});
							hideLoadingDialog();
						}
					}.start();
				}else{
					usingFilters = true;
					mGPUImageView.setImage(bmpRich);
					filtered = bmpRich;
					lastBitmap = filtered;
					selectedFilterImg.setVisibility(View.GONE);
					selectedFilterImg = cQuery.id(R.id.imgRichSelected).getView();
					selectedFilterImg.setVisibility(View.VISIBLE);
				}
			}
		});
		
		cQuery.id(R.id.txtHeightLight).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Each tool button sets its skip flag, resets the label and slider to neutral, records
		// FilterType, and opens the tool panel.
		cQuery.id(R.id.txtVignette).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterType = 2;
				vignetteDefault = true;
				cQuery.id(R.id.vignetteValue).text("0");
				// Vignette's neutral is 0, unlike the other sliders' 50; openToolMenu sets it to 0
				// again.
				vignetteSeek.setProgress(0);
				openToolMenu();
			}
		});
		cQuery.id(R.id.txtSharpen).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				sharpenDefault = true;
				cQuery.id(R.id.sharpenValue).text("0");
				sharpenSeek.setProgress(50);
				FilterType = 3;
				openToolMenu();
			}
		});
		cQuery.id(R.id.txtBrightness).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btightnessDefault = true;
				brightnessSeek.setProgress(50);
				cQuery.id(R.id.brightnessValue).text("0");
				FilterType = 4;
				openToolMenu();
			}
		});
		cQuery.id(R.id.txtContrast).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contrastDefault = true;
				
				cQuery.id(R.id.contrastValue).text("0");
				contrastSeek.setProgress(50);
				FilterType = 5;
				openToolMenu();
			}
		});
		cQuery.id(R.id.txtWhitebalance).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				whitebalancDefault = true;
				
				cQuery.id(R.id.whitebalanceValue).text("0");
				whitebalancSeek.setProgress(50);
				FilterType = 6;
				openToolMenu();
			}
		});
		cQuery.id(R.id.txtSaturation).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saturationDefault = true;
				cQuery.id(R.id.saturationValue).text("0");
				saturationSeek.setProgress(50);
				FilterType = 7;
				openToolMenu();
			}
		});
		// Rotation opens the flip and spin buttons instead of a slider.
		cQuery.id(R.id.txtRotation).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FilterType = 8;
				openToolMenu();
			}
		});
		
		// The flip and spin buttons change only changeBitmap, the unfiltered working copy. The
		// result is seen as soon as the new bitmap is set on the view.
		cQuery.id(R.id.txtHorizontal).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				// A scale of -1 on x mirrors left to right; on y it mirrors top to bottom.
				matrix.setScale(-1, 1);
				showLoadingDialog();
				changeBitmap = Bitmap.createBitmap(changeBitmap, 0, 0, changeBitmap.getWidth(), changeBitmap.getHeight(), matrix, true);
				// Called on the UI thread, so runOnUiThread runs the block at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						mGPUImageView.setImage(changeBitmap);
						hideLoadingDialog();
					}
				});
			}
		});
		
		cQuery.id(R.id.txtVertical).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.setScale(1, -1);
				changeBitmap = Bitmap.createBitmap(changeBitmap, 0, 0, changeBitmap.getWidth(), changeBitmap.getHeight(), matrix, true);
				showLoadingDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						mGPUImageView.setImage(changeBitmap);
						hideLoadingDialog();
					}
				});
			}
		});
		
		cQuery.id(R.id.txtSpin).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix(); 
				// Turns the picture 90 degrees clockwise; a 3000x4000 bitmap becomes 4000x3000.
				matrix.postRotate(90); 
				changeBitmap = Bitmap.createBitmap(changeBitmap, 0, 0, changeBitmap.getWidth(), changeBitmap.getHeight(), matrix, true);
				showLoadingDialog();
				runOnUiThread(new Runnable() {
					@Override
					public void run(){
						mGPUImageView.setImage(changeBitmap);
						hideLoadingDialog();
					}
				});
			}
		});
		
		// The edit tab starts selected. The three tabs switch panels and choose between imgDish
		// and imgPhoto.
		cQuery.id(R.id.txtEdit).selected(true).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				cQuery.id(R.id.imgDish).visible();
				cQuery.id(R.id.imgPhoto).gone();
				
				cQuery.id(R.id.txtFilter).selected(false).id(R.id.layoutFilter).gone();
				cQuery.id(R.id.txtTag).selected(false);
				cQuery.id(R.id.layout_tag_menu).gone();
				cQuery.id(R.id.layout_tag_edit_menu).gone();
				cQuery.id(R.id.layoutEdit).visible();
			}
		});
		
		cQuery.id(R.id.txtFilter).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				cQuery.id(R.id.imgDish).visible();
				cQuery.id(R.id.imgPhoto).gone();
				
				cQuery.id(R.id.txtEdit).selected(false).id(R.id.layoutEdit).gone();
				cQuery.id(R.id.txtTag).selected(false);
				cQuery.id(R.id.layout_tag_menu).gone();
				cQuery.id(R.id.layout_tag_edit_menu).gone();
				cQuery.id(R.id.layoutFilter).visible();
			}
		});
		
		// The tag tab shows the tag view with lastBitmap, so tags sit on the current result. It
		// reopens the edit menu if a tag had been opened before.
		cQuery.id(R.id.txtTag).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				cQuery.id(R.id.txtFilter).selected(false).id(R.id.layoutFilter).gone();
				cQuery.id(R.id.txtEdit).selected(false).id(R.id.layoutEdit).gone();
				if(editTagType == -1){
					cQuery.id(R.id.layout_tag_menu).visible();
				}else{
					cQuery.id(R.id.layout_tag_edit_menu).visible();
				}
				cQuery.id(R.id.imgPhoto).visible();
				cQuery.id(R.id.imgDish).gone();
				cQuery.id(R.id.imgPhoto).image(lastBitmap);
			}
		});
		
		// Cancel drops the previewed filter but keeps flips and spins, because changeBitmap
		// already holds them. It then makes a new mutable copy and sets a plain contrast filter to
		// replace the preview filter.
		cQuery.id(R.id.btnCancel).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lastBitmap = changeBitmap;

				changeBitmap = Bitmap.createBitmap(lastBitmap).copy(Bitmap.Config.ARGB_8888, true);
				mGPUImageView.setImage(changeBitmap);
				GPUImageContrastFilter contrastFilter= new GPUImageContrastFilter();
	    		mGPUImageView.setFilter(contrastFilter);
	    		closeToolMenu();
			}
		});
		
		// Done renders the view's image with its current filter on a worker thread into bmTool.
		// That result becomes lastBitmap and, through usingTools, the base for later uncached
		// looks.
		cQuery.id(R.id.btnDone).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog();
				new Thread(){
					@Override
					public void run(){
						// Reads the GPUImage held inside the view so the result matches exactly
						// what the preview shows.
						bmTool = mGPUImageView.mGPUImage.getBitmapWithFilterApplied();
						runOnUiThread(new Runnable() {
							@Override
							public void run(){
								usingTools = true;
								mGPUImageView.setImage(bmTool);
								lastBitmap = bmTool;
								GPUImageContrastFilter contrastFilter= new GPUImageContrastFilter();
					    		mGPUImageView.setFilter(contrastFilter);
					    		closeToolMenu();
								
								hideLoadingDialog();
								// A new mutable copy is made so a later tool or Cancel starts from
								// the baked result.
								changeBitmap = Bitmap.createBitmap(lastBitmap).copy(Bitmap.Config.ARGB_8888, true);
							}
						});
					}
				}.start();
			}
		});
		
		// Location, text and price tags can only be added while fewer than five tags exist.
		cQuery.id(R.id.txtLocation).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imgPhoto.getAllTags().size() < 5){
				Intent intent = new Intent(PhotoEditV2Activity.this, PoiChoiceActivity.class);
				// The place picker's result arrives in onActivityResult, which branches on the
				// returned result code, not on this request code.
				startActivityForResult(intent, 128);
				}else{
					new CustomPopupDialog(PhotoEditV2Activity.this)
					.setContent("最多标记5个标签，点击标签可删除")
					.setFirstButton(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
				}
			}
		});
		cQuery.id(R.id.txtWord).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imgPhoto.getAllTags().size() < 5){
				Intent intent = new Intent(PhotoEditV2Activity.this, PhotoTagEditActivity.class);
				startActivityForResult(intent, 129);
				}else{
					new CustomPopupDialog(PhotoEditV2Activity.this)
					.setContent("最多标记5个标签，点击标签可删除")
					.setFirstButton(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
				}
			}
		});
		// A price tag is added directly with "0" as its content, with the tag view in edit mode.
		cQuery.id(R.id.txtPrice).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imgPhoto.getAllTags().size() < 5){
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					Rect position = new Rect();
					// Integer math on the width: for 1080, left = 270*1080/720 = 405 and top =
					// 1080 - 540*1080/720 = 270.
					position.left = (int) ((dm.widthPixels/4*dm.widthPixels)/720);
					position.top = dm.widthPixels - (int) ((dm.widthPixels/2*dm.widthPixels)/720);
					imgPhoto.setEdit(true);
					imgPhoto.addTag(position, "0", PostTag.PRICE);
				}else{
					new CustomPopupDialog(PhotoEditV2Activity.this)
					.setContent("最多标记5个标签，点击标签可删除")
					.setFirstButton(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									}).show();
				}
			}
		});
		// The crop guide is shown only once. The flag is committed as soon as the guide appears,
		// not when it is dismissed.
		if (!sharedPreferences.getBoolean("photo_crop_guide", false)){
			cQuery.id(R.id.viewPopupBGshare).visible().clicked(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cQuery.id(R.id.viewPopupBGshare).gone();
					cQuery.id(R.id.photo_crop_guide_layout).gone();
				}
			});
			cQuery.id(R.id.photo_crop_guide_layout).visible();
			sharedPreferences.edit().putBoolean("photo_crop_guide", true).commit();
		}
	}
	
	/**
	 * Sets the paint-brush radius from user moves only, with a floor of 5: progress 3 gives 5 and
	 * 30 gives 30.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean byTouch) {
			if (byTouch) {
				// 半径最小为5
				int radius = progress < 5 ? 5 : progress;
				mPicEditView.setSrcR(radius);
			}
		}
	};
	
	/**
	 * 初始化涂抹编辑控制栏
	 */
	private void setPicEditview(){
		// Sets up the paint panel: the slider is made as wide as the control icon, its range is
		// 0..60 starting at 30, and the two buttons switch mPicEditView between paint and erase
		// mode.
		mSeekBar = (SeekBar) findViewById(R.id.mySeekBar);
		tuxianControl = (ImageView) findViewById(R.id.tuxian_control);
		// 动态计算SeekBar的宽度
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the icon's natural size before any layout pass has run.
		tuxianControl.measure(w, h);
		int width = tuxianControl.getMeasuredWidth();
		RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
		seekBarParams.width = width;
		mSeekBar.setLayoutParams(seekBarParams); // 使设置好的布局参数应用到控件mSeekBar

		mSeekBar.setMax(60);
		mSeekBar.setProgress(30);
		mSeekBar.setOnSeekBarChangeListener(seekbarListener);

		tuxianTuse = (TextView) findViewById(R.id.tuxian_tuse);
		tuxianXiangpica = (TextView) findViewById(R.id.tuxian_xiangpica);
		
		// Paint mode. It highlights the paint button in red with its pressed icon and resets the
		// erase button to white.
		tuxianTuse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPicEditView.setEditFlag(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.tuxian_tuse_click);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tuxianTuse.setCompoundDrawables(null, drawable, null, null);
				tuxianTuse.setCompoundDrawablePadding(dip2px(
						PhotoEditV2Activity.this, 5));
				tuxianTuse.setTextColor(getResources().getColor(R.color.red));
				
				Drawable xiangpica = getResources().getDrawable(
						R.drawable.tuxian_xiangpica);
				xiangpica.setBounds(0, 0, xiangpica.getMinimumWidth(),
						xiangpica.getMinimumHeight());
				tuxianXiangpica
						.setCompoundDrawables(null, xiangpica, null, null);
				tuxianXiangpica.setCompoundDrawablePadding(dip2px(
						PhotoEditV2Activity.this, 5));
				tuxianXiangpica
						.setTextColor(getResources().getColor(R.color.white));
			}
		});

		// Erase mode, the mirror of the paint button's styling.
		tuxianXiangpica.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPicEditView.setEditFlag(false);
				Drawable drawable = getResources().getDrawable(
						R.drawable.tuxian_tuse);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tuxianTuse.setCompoundDrawables(null, drawable, null, null);
				tuxianTuse.setCompoundDrawablePadding(dip2px(
						PhotoEditV2Activity.this, 5));
				tuxianTuse.setTextColor(getResources().getColor(R.color.white));
				Drawable xiangpica = getResources().getDrawable(
						R.drawable.tuxian_xiangpica_click);
				xiangpica.setBounds(0, 0, xiangpica.getMinimumWidth(),
						xiangpica.getMinimumHeight());
				tuxianXiangpica
						.setCompoundDrawables(null, xiangpica, null, null);
				tuxianXiangpica.setCompoundDrawablePadding(dip2px(
						PhotoEditV2Activity.this, 5));
				tuxianXiangpica
						.setTextColor(getResources().getColor(R.color.red));
			}
		});
		

	}
	/**
	 * Adds the tag chosen in another screen, placed with the same design-width scaling as the
	 * price tag. On a 1080-wide screen the position is left 405, top 1080 - 540 = 540.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The location text comes from the shared check list, not from the returned intent, and is
		// built as city plus optional shop name.
		if(resultCode == 128){
			Rect position = new Rect();
			position.left = (int) ((dm.widthPixels/4*dm.widthPixels)/720);
			position.top = dm.widthPixels - (int) ((dm.widthPixels/3*dm.widthPixels)/720);
			String cityname = "";
			if(ResourceTaker.checkList != null && ResourceTaker.checkList.city != null){
				cityname = ResourceTaker.checkList.city.replace("市", "");
			}
			if(ResourceTaker.checkList != null && ResourceTaker.checkList.shopname != null && !ResourceTaker.checkList.shopname.equals("")){
				imgPhoto.addTag(position, cityname + " · " +ResourceTaker.checkList.shopname, PostTag.LOCATION);
			}else{
				imgPhoto.addTag(position, cityname, PostTag.LOCATION);
			}
			
		}else if(resultCode == 129){
			Rect position = new Rect();
			position.left = (int) ((dm.widthPixels/4*dm.widthPixels)/720);
			position.top = dm.widthPixels - (int) ((dm.widthPixels/3*dm.widthPixels)/720);
			// A text tag is added only when the returned "textvalue" is non-empty.
			String tagvalue = data.getStringExtra("textvalue");
			if(tagvalue != null && !tagvalue.equals("")){
				imgPhoto.addTag(position, tagvalue, PostTag.NORMAL);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Only origin is recycled here. Other bitmaps, including the preset caches, are left alone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (origin != null) {
			origin.recycle();
		}
	}
	/**
	 * The target of Back is decided in order: a card-edit return when "pic_id" is present, then
	 * the business-photo album, then user info, then the capture screen for card types other than
	 * 2 and 4. Otherwise a draft prompt is shown, or the activity simply ends.
	 */
	@Override
	public void onBackPressed() {		
		if (getIntent().hasExtra("pic_id")){
			startActivity(new Intent(this, CardEditActivity.class).putExtras(getIntent().getExtras()));
			finish();
		}else if (getIntent().getBooleanExtra("sel_business_photo", false)){
			startActivity(new Intent(this, AlbumV2Activity.class).putExtra("sel_business_photo", true).putExtras(getIntent().getExtras()));
			finish();
		}else if (getIntent().getBooleanExtra("sel_userinfo_photo", false)){
			startActivity(new Intent(this, UserInfoActivity.class).putExtras(getIntent().getExtras()));
			finish();
		}else if(ResourceTaker.checkList.creadCardType != 2 && ResourceTaker.checkList.creadCardType != 4){	
			MobclickAgent.onEvent(this, "EditRecapture");			
			startActivity(new Intent(this, CaptureActivity.class));
			finish();		
		}else if (Utils.hasDraft(this)) {
			// With a saved draft the user can keep editing, or discard it; discarding clears the
			// draft and the shared check list before finishing.
			new CustomPopupDialog(this)
					.setContent(R.string.cancel_card_edit_des)
					.setFirstButton(R.string.edit_go_on, new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					})
					.setSecondButton(R.string.text_not_save_draft,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(PhotoEditV2Activity.this, "PreviewCancel");
									Utils.clearDraft(PhotoEditV2Activity.this);
									ResourceTaker.checkList = null;
									PhotoEditV2Activity.this.finish();
								}
							}).setCancel(true).show();
		} else {
			// No draft: the shared check list is cleared so a new post starts fresh.
			ResourceTaker.checkList = null;
			finish();
		}
	}
	
	/**
	 * Hides the main bars and every control panel, shows only the one for FilterType, then gives
	 * the view a fresh working copy of lastBitmap. Values outside 2..8 show no panel but still
	 * make the copy.
	 */
	private void openToolMenu(){
		cQuery.id(R.id.edit_back_btn).gone();
		cQuery.id(R.id.next_btn).gone();
		cQuery.id(R.id.layoutEdit).gone();
		cQuery.id(R.id.layout_edit_menu).gone();
		cQuery.id(R.id.layout_control_menu).visible();
		cQuery.id(R.id.layout_Seekbar).visible();
		cQuery.id(R.id.layout_seekbar_vignette).gone();
		cQuery.id(R.id.layout_seekbar_sharpen).gone();
		cQuery.id(R.id.layout_seekbar_brightness).gone();
		cQuery.id(R.id.layout_seekbar_contrast).gone();
		cQuery.id(R.id.layout_seekbar_whitebalance).gone();
		cQuery.id(R.id.layout_seekbar_saturation).gone();
		cQuery.id(R.id.layout_rotation_menu).gone();
		cQuery.id(R.id.layout_seekbar_picedit).gone();
		switch (FilterType){
		case 2:
			cQuery.id(R.id.top_title).text("暗角");
			cQuery.id(R.id.layout_seekbar_vignette).visible();
			cQuery.id(R.id.card_seekbar_vignette).getSeekBar().setProgress(0);
			break;
		case 3:
			cQuery.id(R.id.top_title).text("锐化");
			cQuery.id(R.id.layout_seekbar_sharpen).visible();
			break;
		case 4:
			cQuery.id(R.id.top_title).text("亮度");
			cQuery.id(R.id.layout_seekbar_brightness).visible();
			break;
		case 5:
			cQuery.id(R.id.top_title).text("对比度");
			cQuery.id(R.id.layout_seekbar_contrast).visible();
			break;
		case 6:
			cQuery.id(R.id.top_title).text("色温");
			cQuery.id(R.id.layout_seekbar_whitebalance).visible();
			break;
		case 7:
			cQuery.id(R.id.top_title).text("饱和度");
			cQuery.id(R.id.layout_seekbar_saturation).visible();
			break;
		case 8:
			cQuery.id(R.id.top_title).text("旋转");
			cQuery.id(R.id.layout_Seekbar).gone();
			cQuery.id(R.id.layout_rotation_menu).visible();
			break;
		}
		// copy makes a separate mutable ARGB_8888 bitmap, so tool changes never touch lastBitmap
		// until Cancel or Done.
		changeBitmap = Bitmap.createBitmap(lastBitmap).copy(Bitmap.Config.ARGB_8888, true);
		mGPUImageView.setImage(changeBitmap);
	}
	
	/**
	 * Returns to the edit layout with imgDish visible, the tag view and paint view hidden, and
	 * every control panel closed.
	 */
	private void closeToolMenu(){
		cQuery.id(R.id.edit_back_btn).visible();
		cQuery.id(R.id.next_btn).visible();
		cQuery.id(R.id.top_title).text("编辑");
		cQuery.id(R.id.layoutEdit).visible();
		cQuery.id(R.id.layout_edit_menu).visible();
		cQuery.id(R.id.layout_control_menu).gone();
		cQuery.id(R.id.layout_Seekbar).gone();
		cQuery.id(R.id.imgDish).visible();
		cQuery.id(R.id.imgPhoto).gone();
		cQuery.id(R.id.pic_edit_view).gone();
		cQuery.id(R.id.layout_seekbar_vignette).gone();
		cQuery.id(R.id.layout_seekbar_sharpen).gone();
		cQuery.id(R.id.layout_seekbar_brightness).gone();
		cQuery.id(R.id.layout_seekbar_contrast).gone();
		cQuery.id(R.id.layout_seekbar_whitebalance).gone();
		cQuery.id(R.id.layout_seekbar_saturation).gone();
		cQuery.id(R.id.layout_rotation_menu).gone();
	}
	/**
	 * Reloads the suggested and event tag pools and the recent user tags, then picks up to five
	 * random suggestions without repeats by moving each pick out of the pool.
	 */
	private void setTags(){
		taglist.clear();
		taglist = new ResourceTaker(this).getTags();
		eventtaglist = new ResourceTaker(this).getEventTags();
		getUsertag();
		selecttaglist.clear();
		UmengLog("post_create_tag_select");
		Log.i(getClass().getName(), "log 1");
		if(taglist.size() > 0){
			while(selecttaglist.size() < 5 && taglist.size() > 0){
				// The draw ranges over 0..size inclusive. A draw equal to size is thrown away and
				// the loop draws again; with three tags, 3 is retried. The loop ends at five picks
				// or an empty pool.
				int index = (int)(0 + Math.random() * (taglist.size() - 0 + 1));
				if(index < taglist.size()){
					selecttaglist.add(taglist.get(index));
					taglist.remove(index);
				}
			}
		}
		Log.i(getClass().getName(), "selecttaglist "+selecttaglist.size());
	}
	/**
	 * Stores the recent tags as one string. Each UserTag is Java-serialized, Base64-encoded, and
	 * joined to the rest with "-". Standard Base64 never produces "-", so getUsertag can split on
	 * it; an empty list stores "".
	 */
	private void saveUsertag(){
		String dragtBase64 = "";
		for (int i = 0; i < usertaglist.size(); i++){
			try {
				// 创建字节输出流
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// 创建对象输出流，并封装字节流
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				// 写对象
				UserTag user = usertaglist.get(i);
				oos.writeObject(user);
				// 从底层输出流中获取字节数据
				String dragtbase = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
				// The first entry is stored without a leading separator.
				if(dragtBase64.equals("")){
					dragtBase64 = dragtbase;
				} else {
					dragtBase64 = dragtBase64 + "-" + dragtbase;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		// Replaces any earlier value in a single commit.
		SharedPreferences.Editor sp = sharedPreferences.edit();
		sp.putString("tag_user", dragtBase64);
		sp.commit();
	}
	/**
	 * Rebuilds usertaglist from the stored string, the reverse of saveUsertag. An empty value
	 * gives an empty list, and entries that fail to decode are logged and skipped.
	 */
	private void getUsertag(){
		String dragtBase64 = sharedPreferences.getString("tag_user", "");
		usertaglist.clear();
		if(!dragtBase64.equals("")){
			String[] dragtBaselist = dragtBase64.split("-");
			for (int i = 0; i < dragtBaselist.length; i++){
				byte[] base64Bytes = Base64.decode(dragtBaselist[i].getBytes(), Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(bais);
					UserTag usertag = (UserTag) ois.readObject();
					usertaglist.add(usertag);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Re-editing a location opens the same picker as adding one, with request code 128; its result
	 * adds a location tag through onActivityResult.
	 */
	private void changeLocationTag(CustomTagImageView.Tag tag){
		Intent intent = new Intent(PhotoEditV2Activity.this, PoiChoiceActivity.class);
		startActivityForResult(intent, 128);
	}
	
	/**
	 * Each page has 27 emoji slots in rows of 7, 7, 7 and 6, and the fourth row also gets a delete
	 * button.
	 */
	class EmotionAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// One page more than the number of full pages of 27; 60 icons give 3 pages. Slots past
			// the end of the list get no image. The page array is made at the first call only.
			if (emotionPageList == null)
				emotionPageList = new View[ResourceTaker.EMOTION_STRING_LIST.length / 27 + 1];
			return ResourceTaker.EMOTION_STRING_LIST.length / 27 + 1;
		}
		
		@Override 
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in emotionPageList and is reused when the page
			// comes back.
			container.removeView(emotionPageList[position]);
		}

		@Override 
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override 
		public Object instantiateItem(ViewGroup container, final int position) {
			UmengLog("post_create_tag_edit");
			// A page is inflated once and reused. Its rows are emptied on every instantiate so
			// rebuilding does not add icons twice.
			if (emotionPageList[position] == null){
				emotionPageList[position] = getLayoutInflater().inflate(R.layout.item_emotion_page, null, false);
			}
			container.addView(emotionPageList[position]);
			// Reassigns the shared aQuery field to this page. Code that uses aQuery after this
			// call sees the most recently built page.
			aQuery = new AQuery(emotionPageList[position]);
			((LinearLayout) aQuery.id(R.id.layoutEmotionLine1).getView()).removeAllViews();
			((LinearLayout) aQuery.id(R.id.layoutEmotionLine2).getView()).removeAllViews();
			((LinearLayout) aQuery.id(R.id.layoutEmotionLine3).getView()).removeAllViews();
			// Slot i covers positions page*27 through page*27 + 26; page 1 holds slots 27..53.
			for (int i = position * 27; i < (position + 1) * 27; i++){
				ImageView imgEmotion = new ImageView(PhotoEditV2Activity.this);
				// Sizes come from a 720-pixel design: on a 1080-wide screen the scale is 1.5, so
				// each cell is 81 + 39 = 120 pixels square with 19-pixel padding.
				int width = (int) (54 * (screenWidth / 720f)) + (int) (26f * (screenWidth / 720f));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				// 6, 13 and 20 are the last slots of the first three rows on page 0; they get no
				// right margin.
				if (i != 6 && i != 13 && i != 20)
					params.setMargins(0, 0, (int) (13f * (screenWidth / 720f)), 0);
				
				imgEmotion.setLayoutParams(params);
				imgEmotion.setPadding((int) (13f * (screenWidth / 720f)),
									  (int) (13f * (screenWidth / 720f)),
									  (int) (13f * (screenWidth / 720f)),
									  (int) (13f * (screenWidth / 720f)));
				if (i < ResourceTaker.EMOTION_STRING_LIST.length){
					imgEmotion.setImageResource(ResourceTaker.EMOTION_IMAGE_LIST[i]);
					final int finalI = i;
					imgEmotion.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 在edittext光标所在位置插入text
							int start = cQuery.id(R.id.edInputNormal).getEditText().getSelectionStart();
							String oldStr = cQuery.id(R.id.edInputNormal).getText().toString();
							// Inserts "[name]" at the cursor: "ab" with the cursor at 1 and name
							// "smile" becomes "a[smile]b", and the cursor moves to 1 + 5 + 2 = 8,
							// just after "]".
							String newStr = oldStr.substring(0, start) + "[" + ResourceTaker.EMOTION_STRING_LIST[finalI] + "]" + oldStr.substring(start, oldStr.length());
							cQuery.id(R.id.edInputNormal).text(newStr);
							// 设置新的光标所在位置
							try {
								// If that cursor position is rejected, the fallback puts the
								// cursor one character before the end of the text.
								cQuery.id(R.id.edInputNormal).getEditText().setSelection(start + ResourceTaker.EMOTION_STRING_LIST[finalI].length() + 2);//[表情]
							} catch (Exception e) {
								cQuery.id(R.id.edInputNormal).getEditText().setSelection(cQuery.id(R.id.edInputNormal).getText().toString().length() - 1);
							}
							}
					});
				}
				
				// The offset within the page picks the row: 0–6 first, 7–13 second, 14–20 third,
				// 21–26 fourth.
				if (i - position * 27 < 7){
					((LinearLayout) aQuery.id(R.id.layoutEmotionLine1).getView()).addView(imgEmotion);
				}else if (i - position * 27 < 14){
					((LinearLayout) aQuery.id(R.id.layoutEmotionLine2).getView()).addView(imgEmotion);
				}else if (i - position * 27 < 21){
					((LinearLayout) aQuery.id(R.id.layoutEmotionLine3).getView()).addView(imgEmotion);
				}else{
					((LinearLayout) aQuery.id(R.id.layoutEmotionLine4).getView()).addView(imgEmotion);
				}
			}
			// 添加完表情需要加上一个删除按钮
			ImageView imgEmotion = new ImageView(PhotoEditV2Activity.this);
			int width = (int) (54 * (screenWidth / 720f)) + (int) (26f * (screenWidth / 720f));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			imgEmotion.setLayoutParams(params);
			imgEmotion.setPadding((int) (13f * (screenWidth / 720f)),
									  (int) (13f * (screenWidth / 720f)),
									  (int) (13f * (screenWidth / 720f)),
									  (int) (13f * (screenWidth / 720f)));
			// The delete button always ends the fourth row.
			imgEmotion.setImageResource(R.drawable.emotion_delete);
			// 删除表情图片的方法和手机按钮的删除不同
			imgEmotion.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same token-aware deletion as the hardware delete key, removing a whole
					// "[name]" before the cursor or one character, but without the 15 ms repeat
					// check.
					int start = cQuery.id(R.id.edInputNormal).getEditText().getSelectionStart();
					String s = cQuery.id(R.id.edInputNormal).getText().toString();
					if (s.length() > 0 && start > 0){
						if (s.substring(0, start).endsWith("]") && s.substring(0, start).contains("[")){
							String[] ss = s.substring(0, start).split("\\[");
							cQuery.id(R.id.edInputNormal).text(s.substring(0, start - ss[ss.length - 1].length() - 1) + s.substring(start, s.length()));
							cQuery.id(R.id.edInputNormal).getEditText().setSelection(start - ss[ss.length - 1].length() - 1);
						}else{
							cQuery.id(R.id.edInputNormal).text(s.substring(0, start - 1) + s.substring(start, s.length()));
							cQuery.id(R.id.edInputNormal).getEditText().setSelection(start - 1); 
						}
					}
				}
			});
			((LinearLayout) aQuery.id(R.id.layoutEmotionLine4).getView()).addView(imgEmotion);
			
			// The returned page view is the key that isViewFromObject compares against.
			return emotionPageList[position];
		}
	}

	/**
	 * Converts dp to pixels and rounds half up: 5 dp at density 1.5 is 7.5 + 0.5 = 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Crops a non-square bitmap to a square, offset by the title bar height along its longer side,
	 * saves it as a hidden JPEG and returns the path, or null on failure. For 1080x1920 with a
	 * 144-pixel title bar, the square starts at y = 144.
	 */
	private String getbitmap(Bitmap resizedBitmap){
		int limith = resizedBitmap.getWidth();
		int limitv = resizedBitmap.getHeight();
		// A square input is saved as given, so the caller's own bitmap is the one recycled at the
		// end.
		if(limith > limitv){
			resizedBitmap = Bitmap.createBitmap(resizedBitmap, getResources()
					.getDimensionPixelSize(R.dimen.title_bar_height), 0, limitv, limitv);
		}else if(limitv>limith){
			resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, getResources()
					.getDimensionPixelSize(R.dimen.title_bar_height), limith, limith);
		}
		SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String name = "IMG" + nameFormat.format(new Date()) + "_origin.jpg";
		String path = null;
		try {
			path = Utils.savePicToSdCardHidden(resizedBitmap, name, Bitmap.CompressFormat.JPEG, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 将resizedBitmap 回收
		resizedBitmap.recycle();
		// Returns null when saving threw; the bitmap has been recycled either way.
		return path;
	}
}
