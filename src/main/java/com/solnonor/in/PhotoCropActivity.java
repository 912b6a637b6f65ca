/*
 * Shows a picked photo for square cropping, saves the chosen result and then opens the edit
 * screen. onCreate decodes the photo path held in ResourceTaker.checkList and applies the EXIF
 * rotation to bitmaps that are wider than tall. It then builds two sets of bitmaps: screen-sized
 * ones shown in the CropImageView, and 1280-pixel ones used to build the output. The switch button
 * toggles between drag-to-crop mode, which shows origin, and fit mode, which shows the whole photo
 * on a square with a white or a black background, chosen by tapping the cover view. The done
 * button picks or cuts the matching 1280 bitmap on a worker thread, saves it, stores the path back
 * in ResourceTaker.checkList and starts PhotoEditV2Activity; onDestroy recycles every bitmap
 * field.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.solnonor.in.tools.crop.CropImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCropActivity extends _AbstractActivity {
	private String filePath;
	/**
	 * Shown in drag-to-crop mode; after onCreate it is scaled so its shorter side equals the
	 * screen width.
	 */
	private Bitmap origin;
	/**
	 * Screen-square fit image shown when ischange is true; its background is black for portrait
	 * photos and white for landscape ones, the opposite of full, while for square photos both are
	 * white.
	 */
	private Bitmap fullchange;
	private Bitmap full;
	/**
	 * Source for drag-mode output: the photo scaled so its shorter side is 1280 on a white
	 * background, e.g. 1000x2000 becomes 1280x2560.
	 */
	private Bitmap defaultbmp;
	/**
	 * 1280x1280 counterpart of full, saved unchanged when fit mode is on and ischange is false.
	 */
	private Bitmap defaultfull;
	/**
	 * 1280x1280 counterpart of fullchange, saved unchanged when fit mode is on and ischange is
	 * true.
	 */
	private Bitmap defulefullchange;
	/**
	 * Set from the EXIF tag to 0, 90, 180 or 270, but applied only when the decoded bitmap is
	 * wider than tall.
	 */
	private int rotationAngle = 0;// 旋转角度
	/**
	 * True while drag-to-crop mode shows origin, false in fit mode; it starts true and flips on
	 * each switch-button tap.
	 */
	private boolean isFull=true;
	private String originPicPath;// 传过来的原始图片
	private boolean isPhotoSel = false; //判断返回到哪个界面
	/**
	 * True when the decoded bitmap was not wider than tall; it only picks which icon the switch
	 * button shows in fit mode.
	 */
	private boolean isHorizontal = true;
	/**
	 * True when fullchange is on screen in fit mode; the done handler uses it to pick
	 * defulefullchange over defaultfull.
	 */
	private boolean ischange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		// 上一个界面传过来的数据
		originPicPath = ResourceTaker.checkList.originPicPath;
		isPhotoSel = getIntent().getBooleanExtra("sel_photosel_photo", false);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		origin = Utils.getDecodeBitmap(originPicPath);
		Log.i(getLocalClassName(), "width=" + origin.getWidth() + ", height="
				+ origin.getHeight());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The crop area is a windowWidth square, and every screen-sized bitmap below uses this
		// side.
		int windowWidth = dm.widthPixels;

		cQuery.id(R.id.vCover).getView()
				.setLayoutParams(new LinearLayout.LayoutParams(windowWidth, windowWidth));
		// These keep the decoded size until the rotation below, which sets them to the rotated
		// size for all later checks.
		int width=origin.getWidth();  
		int height=origin.getHeight(); 
		try {
			ExifInterface exif = new ExifInterface(originPicPath);
			String orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing tag leaves ORIENTATION_NORMAL, so rotationAngle stays 0; other values,
			// such as mirrored ones, also leave it at 0.
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			if (null != orientationString) {
				orientation = Integer.parseInt(orientationString);
			}

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotationAngle = 90;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotationAngle = 180;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotationAngle = 270;
			}
			Log.i(getClass().getName(), "roatation:" + rotationAngle);

		} catch (IOException e) {
			// An unreadable EXIF block is only logged, and the photo is then used without
			// rotation.
			e.printStackTrace();
		}
		// Rotation runs only for bitmaps decoded wider than tall, e.g. a 4000x3000 bitmap tagged
		// ROTATE_90 becomes 3000x4000; a taller bitmap keeps its decoded orientation whatever the
		// tag says, and an angle of 0 gives a same-size copy.
		if (width>height) {
			Matrix matrnew = new Matrix();  
			matrnew.reset(); // 重置矩阵
			matrnew.setRotate(rotationAngle);  
			this.origin = Bitmap.createBitmap(origin, 0, 0, width, height, matrnew, true);
			width = origin.getWidth();
			height = origin.getHeight();
			isHorizontal=false;
		}else {
			isHorizontal=true;
		}
		this.cQuery.id(R.id.btnSwitchImage).background(R.drawable.crop_full);
		this.cQuery.id(R.id.text_crop_hint).text("拖动图片，选择裁剪区域");
		Canvas canvas;
		Canvas changecanvas;
		// The 1280 bitmaps are built here only when the rotated photo is not exactly 1280x1280;
		// otherwise they are pointed at the screen bitmaps further down.
		if (width!=1280||height!=1280) {
			defaultfull =Bitmap.createBitmap(1280, 1280,
					Bitmap.Config.ARGB_8888);
			canvas = new  Canvas(defaultfull);
			defulefullchange =Bitmap.createBitmap(1280, 1280,
					Bitmap.Config.ARGB_8888);
			changecanvas = new  Canvas(defulefullchange);
			// Portrait: the fit versions scale the height to 1280 and centre horizontally, e.g.
			// 1000x2000 becomes 640x1280 drawn at x=320; the drag version scales the width to
			// 1280, giving 1280x2560.
			if (width<height ) {
				//缩放图片
				Matrix matrix = new Matrix();  
				float scale = ((float)1280)/height;
				matrix.postScale(scale, scale); //  长和宽放大缩小的比例   
				Bitmap resizeBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),origin.getHeight(), matrix, true);
				//背景设置成黑色
				changecanvas.drawColor(Color.BLACK);
				//图片放中间
				changecanvas.drawBitmap(resizeBmp, (1280-resizeBmp.getWidth())/2f,0, new Paint());
				// Here defaultfull gets the white background and defulefullchange the black one,
				// matching full and fullchange for portrait photos.
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(resizeBmp, (1280-resizeBmp.getWidth())/2f,0, new Paint());
				
				//截取时候图片
				Matrix matrixdefule = new Matrix();  
				float scaledefule = ((float)1280)/width;
				matrixdefule.postScale(scaledefule, scaledefule); //  长和宽放大缩小的比例   
				Bitmap resizedefuleBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),origin.getHeight(), matrixdefule, true);
				defaultbmp = Bitmap.createBitmap(1280, resizedefuleBmp.getHeight(),
						Bitmap.Config.ARGB_8888);
		 		Canvas canvasdefule = new  Canvas(defaultbmp);
		 		canvasdefule.drawColor(Color.WHITE);
		 		canvasdefule.drawBitmap(resizedefuleBmp, 0,0, new Paint());
				
			}else if (height<width) {
				//缩放图片
				float scalex = ((float)1280)/width;
				// Landscape: the fit versions scale the width to 1280 and centre vertically, e.g.
				// 2000x1000 becomes 1280x640 at y=320; the drag version scales the height to 1280,
				// giving 2560x1280, and the background colours are swapped relative to the
				// portrait branch.
				Matrix matrnewx = new Matrix();  
				matrnewx.postScale(scalex, scalex); //  长和宽放大缩小的比例   
				Bitmap resizeBmpx = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrnewx, true);
				//背景设置成黑色
				canvas.drawColor(Color.BLACK);
				//图片放中间
				canvas.drawBitmap(resizeBmpx, 0,(1280-resizeBmpx.getHeight())/2f, new Paint());
				changecanvas.drawColor(Color.WHITE);
				changecanvas.drawBitmap(resizeBmpx, 0,(1280-resizeBmpx.getHeight())/2f, new Paint());
				//截取图片
				Matrix matrix = new Matrix();  
				float scale = ((float)1280)/height;
				matrix.postScale(scale, scale); //  长和宽放大缩小的比例   
				Bitmap resizedefuleBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
				defaultbmp = Bitmap.createBitmap(resizedefuleBmp.getWidth(),1280,
						Bitmap.Config.ARGB_8888);
		 		Canvas canvasdefule = new  Canvas(defaultbmp);
		 		canvasdefule.drawColor(Color.WHITE);
		 		canvasdefule.drawBitmap(resizedefuleBmp, 0,0, new Paint());
				
			}else if (width==height) {
				//缩放图片
				float scalex = ((float)1280)/origin.getWidth();
				// Square but not 1280: both fit bitmaps are white and defaultbmp ends up
				// 1280x1280, so at crop scale 1 the done handler saves it without cutting.
				Matrix matrnewx = new Matrix();  
				matrnewx.postScale(scalex, scalex); //  长和宽放大缩小的比例   
				Bitmap resizeBmpx = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrnewx, true);
				//背景设置成白色
				canvas.drawColor(Color.WHITE);
				//图片放中间
				canvas.drawBitmap(resizeBmpx, 0,(1280-resizeBmpx.getHeight())/2f, new Paint());
				changecanvas.drawColor(Color.WHITE);
				changecanvas.drawBitmap(resizeBmpx, 0,(1280-resizeBmpx.getHeight())/2f, new Paint());
				//截取图片
				Matrix matrix = new Matrix();  
				float scale = ((float)1280)/height;
				matrix.postScale(scale, scale); //  长和宽放大缩小的比例   
				Bitmap resizedefuleBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
				defaultbmp = Bitmap.createBitmap(1280,resizedefuleBmp.getHeight() ,
						Bitmap.Config.ARGB_8888);
		 		Canvas canvasdefule = new  Canvas(defaultbmp);
		 		canvasdefule.drawColor(Color.WHITE);
		 		canvasdefule.drawBitmap(resizedefuleBmp, 0,0, new Paint());
			}
		}
		// A square photo is brought to the screen square here, so the square branch below scales
		// by 1.
		if ((float) origin.getWidth() / origin.getHeight() == 1f) {
			origin = Bitmap.createScaledBitmap(origin, windowWidth,
					windowWidth, false);
		}
		full=Bitmap.createBitmap(windowWidth, windowWidth,
				Bitmap.Config.ARGB_8888);
 		canvas = new  Canvas(full);
 		
 		fullchange=Bitmap.createBitmap(windowWidth, windowWidth,
 				Bitmap.Config.ARGB_8888);
 		changecanvas = new  Canvas(fullchange);
		// 1:1适应
		
		if (origin.getWidth() < origin.getHeight()) {
			canvas.drawColor(Color.WHITE);
			// Portrait: origin becomes windowWidth wide for dragging, and temp is origin scaled
			// again to windowWidth tall; e.g. on a 1080 screen a 1000x2000 photo gives origin
			// 1080x2160 and temp 540x1080, centred at x=270.
			float scale = ((float)origin.getWidth()) / windowWidth;
			int newhight = (int) (origin.getHeight() / scale);
			origin = Bitmap
					.createScaledBitmap(origin, windowWidth, newhight, false);
			scale = ((float)origin.getHeight()) / windowWidth;
			int newwidth = (int) (origin.getWidth() / scale);
			Bitmap temp = Bitmap.createScaledBitmap(origin, newwidth,
					windowWidth, false);
			canvas.drawBitmap(temp, (windowWidth - temp.getWidth())/2f,0, new Paint());
			//黑色的
			changecanvas.drawColor(Color.BLACK);
			changecanvas.drawBitmap(temp, (windowWidth - temp.getWidth())/2f,0, new Paint());
		} else if (origin.getWidth() > origin.getHeight()) {
			canvas.drawColor(Color.BLACK);
			// Landscape mirrors this: origin becomes windowWidth tall and temp windowWidth wide
			// and vertically centred, with full black and fullchange white.
			float scale = ((float) origin.getHeight()) / windowWidth;
			int newwidth = (int) (origin.getWidth() / scale);
			origin = Bitmap
					.createScaledBitmap(origin, newwidth, windowWidth, false);
			scale = ((float) origin.getWidth()) / windowWidth;
			int newhight = (int) (origin.getHeight() / scale);
			Bitmap temp = Bitmap.createScaledBitmap(origin, windowWidth,
					newhight, false);
			canvas.drawBitmap(temp, 0, (windowWidth - temp.getHeight())/2f, new Paint());
			changecanvas.drawColor(Color.WHITE);
			changecanvas.drawBitmap(temp, 0, (windowWidth - temp.getHeight())/2f, new Paint());
		}else if (origin.getWidth()== origin.getHeight()) {
			//缩放图片
			canvas.drawColor(Color.WHITE);
			// Square: origin is already windowWidth square, so temp fills the canvas, and origin
			// is then redrawn onto a new white square of the same size.
			float scale = ((float)origin.getWidth()) / windowWidth;
			int newhight = (int) (origin.getHeight() / scale);
			Bitmap temp = Bitmap
					.createScaledBitmap(origin, windowWidth, newhight, false);
			canvas.drawBitmap(temp, 0,(windowWidth-temp.getHeight())/2f, new Paint());
			changecanvas.drawColor(Color.WHITE);
			changecanvas.drawBitmap(temp, 0,(windowWidth-temp.getHeight())/2f, new Paint());
			//截取图片
			Matrix matrix = new Matrix();  
			float scaledefule = ((float)windowWidth)/origin.getWidth();
			matrix.postScale(scaledefule, scaledefule); //  长和宽放大缩小的比例   
			Bitmap resizedefuleBmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),origin.getHeight(), matrix, true);
			Bitmap defaultbmpwind = Bitmap.createBitmap(windowWidth, windowWidth,Bitmap.Config.ARGB_8888);
			Canvas canvasdefule = new  Canvas(defaultbmpwind);
			canvasdefule.drawColor(Color.WHITE);
			canvasdefule.drawBitmap(resizedefuleBmp, 0,0, new Paint());
			origin=defaultbmpwind;
		}
		// For a photo that is exactly 1280x1280 after rotation, no 1280 bitmaps were made above,
		// so the save sources share the screen bitmaps.
		if (width==height&&width==1280) {
			defaultbmp=origin;
			defaultfull=full;
			defulefullchange=fullchange;
		}
		Log.i(getClass().getName(), origin.getWidth() + "," + origin.getHeight());

		// In fit mode a tap on the cover flips between full and fullchange, that is between the
		// two background colours, and ischange records which one is now shown.
		cQuery.id(R.id.vCover).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ischange) {
					BitmapDrawable bd = new BitmapDrawable(full);
					CropImageView mCropImage = (CropImageView)findViewById(R.id.cropImg);
					mCropImage.setDrawable(bd, full.getWidth(), full.getHeight());
				}else {
					BitmapDrawable bd = new BitmapDrawable(fullchange);
					CropImageView mCropImage = (CropImageView)findViewById(R.id.cropImg);
					mCropImage.setDrawable(bd, fullchange.getWidth(), fullchange.getHeight());
				}
				ischange=!ischange;
			}
		});
		// Drag-to-crop mode with origin is the starting state, matching isFull being true.
		BitmapDrawable bd = new BitmapDrawable(origin);
		CropImageView mCropImage = (CropImageView)findViewById(R.id.cropImg);
		mCropImage.setDrawable(bd, origin.getWidth(), origin.getHeight());

		cQuery.id(R.id.edit_back_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UmengLog("post_scale_back");
				onBackPressed();
			}
		});
		// From drag mode this shows full with the cover visible and resets ischange, so fit mode
		// always starts on full; from fit mode it restores origin and hides the cover.
		this.cQuery.id(R.id.btnSwitchImage)
		.clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFull) {
					if (isHorizontal) {
						cQuery.id(R.id.btnSwitchImage).background(R.drawable.crop_vertical);
					}else {
						cQuery.id(R.id.btnSwitchImage).background(R.drawable.crop_horizontal);
					}

					cQuery.id(R.id.text_crop_hint).text("锁定图片，完整发布");
					BitmapDrawable bd = new BitmapDrawable(full);
					CropImageView mCropImage = (CropImageView)findViewById(R.id.cropImg);
					mCropImage.setDrawable(bd, full.getWidth(), full.getHeight());
					ischange = false;
					cQuery.id(R.id.vCover).visible();
				} else {
					BitmapDrawable bd = new BitmapDrawable(origin);
					CropImageView mCropImage = (CropImageView)findViewById(R.id.cropImg);
					mCropImage.setDrawable(bd, origin.getWidth(), origin.getHeight());
					cQuery.id(R.id.vCover).invisible();
					v.setBackgroundResource(R.drawable.crop_full);
					cQuery.id(R.id.text_crop_hint).text("拖动图片，选择裁剪区域");
				}
				isFull = !isFull;
			}
		});
		cQuery.id(R.id.done_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				UmengLog("post_scale_finish");
				showLoadingDialog();
				// Bitmap work and saving run off the main thread while the loading dialog shows.
				new Thread() {
					public void run() {
						Bitmap cropBitMap = null;
						if (!isFull) {
							if (ischange) {
								cropBitMap = defulefullchange;
							}else {
								cropBitMap = defaultfull;
							}
						} else {
							// The crop data is read as a scale at index 0 and x and y offsets at 1
							// and 2; the offsets are converted from screen pixels to the 1280
							// canvas, e.g. on a 1080 screen an offset of 270 becomes 320.
							Float[] cropdate = mCropImage.getCropImageDate();
							float scale = cropdate[0];
							float viewToCanvas = ((float)1280)/windowWidth;
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale); // 长和宽放大缩小的比例
							int cropx = (int)(cropdate[1]*viewToCanvas);
							int cropy = (int)(cropdate[2]*viewToCanvas); 
							int cropwitch = 1280;
							int crophight = 1280;
							// At scale 1 the 1280 square is clamped inside defaultbmp: with a
							// 1280x2560 defaultbmp, a cropy of 1500 is pulled back to 1280, and a
							// negative offset becomes 0 with the crop side set to that whole side
							// of defaultbmp.
							if (scale==(float)1) {
								Log.i("defaultbmp cropx =", cropx + "");
								Log.i("defaultbmp cropy =", cropy + "");
								Log.i("defaultbmp cropwitch =",cropwitch + "");
								Log.i("defaultbmp crophight =",crophight + "");
								Log.i("defaultbmp hight =","" + defaultbmp.getHeight());
								Log.i("defaultbmp width =",defaultbmp.getWidth() + "");
								if (cropy+crophight>defaultbmp.getHeight()) {
									cropy=defaultbmp.getHeight()-crophight;
								}
								if (cropy<0) {
									cropy=0;
									crophight=defaultbmp.getHeight();
								}
								if (cropx+cropwitch>defaultbmp.getWidth()) {
									cropx=defaultbmp.getWidth()-cropwitch;
								}
								if (cropx<0) {
									cropx=0;
									cropwitch=defaultbmp.getWidth();
								}
								// A defaultbmp that is already 1280x1280 is saved as is; any other
								// size is cut to the clamped rectangle.
								if (defaultbmp.getHeight()!=defaultbmp.getWidth()||defaultbmp.getWidth()!=1280) {
									cropBitMap = Bitmap.createBitmap(
											defaultbmp, cropx,
											cropy, cropwitch, crophight);
								}else {
									cropBitMap =defaultbmp;
								}
								
							}else {
								// At any other scale, defaultbmp is scaled by it and a 1280 square
								// is cut at the converted offsets as they stand; if defaultbmp is
								// null, cropBitMap stays null.
								if (defaultbmp!=null) {
									Bitmap retdef = Bitmap.createBitmap(defaultbmp, 0,
											0, defaultbmp.getWidth(), defaultbmp.getHeight(), matrix,
											true);
									cropBitMap = Bitmap.createBitmap(
											retdef, cropx,
											cropy, cropwitch, crophight);
									retdef.recycle();
									Log.i("cropBitMap is recycle =", cropBitMap.isRecycled() + "");
								}
							}

						}
						// The file name carries the current time to the second, and the bitmap is
						// written as PNG at quality 100; if saving throws, path stays null and
						// null is stored as the user picture path.
						SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
						String name = "IMG" + nameFormat.format(new Date()) + "_origin.jpg";
						String path = null;
						try {
							path = Utils.savePicToSdCardHideNorecycle(cropBitMap, name, Bitmap.CompressFormat.PNG, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
						hideLoadingDialog();
						// The edit screen gets the incoming extras plus sel_photosel_photo set to
						// true, and the saved path travels through ResourceTaker.checkList rather
						// than the intent.
						Intent intent = new Intent(PhotoCropActivity.this, PhotoEditV2Activity.class).putExtras(getIntent().getExtras());
						intent.putExtra("sel_photosel_photo", true);
						ResourceTaker.checkList.uesrPicPath = path;
						startActivity(intent);
						// This bitmap may be one of the fields, such as defaultfull or defaultbmp.
						// That is why onDestroy checks isRecycled before recycling each one. For a
						// 1280x1280 picture it is the one on screen, which is left to onDestroy.
						if (cropBitMap != origin && cropBitMap != full && cropBitMap != fullchange) {
							cropBitMap.recycle();
						}
						finish();
					}
				}.start();
			}
		});

		cQuery.id(R.id.layoutBottom).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each field is checked before recycling because several fields may point to one bitmap,
		// and the done handler may already have recycled one of them.
		if (origin != null && !origin.isRecycled()) {
			origin.recycle();
			origin = null;
		}
		if (full != null && !full.isRecycled()) {
			full.recycle();
			full = null;
		}
		if (fullchange != null && !fullchange.isRecycled()) {
			fullchange.recycle();
			fullchange = null;
		}
		if (defaultbmp != null && !defaultbmp.isRecycled()) {
			defaultbmp.recycle();
			defaultbmp = null;
		}
		if (defaultfull != null && !defaultfull.isRecycled()) {
			defaultfull.recycle();
			defaultfull = null;
		}
		if (defulefullchange != null && !defulefullchange.isRecycled()) {
			defulefullchange.recycle();
			defulefullchange = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the album screen when the caller set sel_photosel_photo, and otherwise to
		// the edit screen, passing the same extras; this activity then finishes.
		if (isPhotoSel) {
			Intent intent = new Intent(PhotoCropActivity.this, AlbumV2Activity.class).putExtras(getIntent().getExtras());
			startActivity(intent);
		}else {
			Intent intent = new Intent(PhotoCropActivity.this, PhotoEditV2Activity.class).putExtras(getIntent().getExtras());
			startActivity(intent);
		}
		finish();
	}
}
