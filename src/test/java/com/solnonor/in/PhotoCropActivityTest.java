/*
 * Tests PhotoCropActivity, which turns a picked photo into a 1280 by 1280 picture, saves it at
 * ResourceTaker.checkList.uesrPicPath and opens PhotoEditV2Activity. Each test makes a photo with
 * picked, opens the screen with start, and moves or pinches it with touch events. done then reads
 * the written file back. The switch button toggles between a dragged crop and the whole photo
 * fitted over a background, and a click on the cover view swaps to the other background. Native
 * graphics mode gives real pixels, so colours can be asserted.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.taker.ResourceTaker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropActivityTest extends AppTest {

	@Test
	public void writesTheChosenSquareAt1280AndOpensTheEditor() throws Exception {
		String path = picked(800, 600);
		PhotoCropActivity crop = start(path);
		View image = crop.findViewById(R.id.cropImg);
		// A drag of 300 to the left shifts the square window across the wider photo, so the
		// red-to-blue change lands between x 300 and 500 of the output.
		drag(image, -300, 20);
		Bitmap square = done(crop);
		assertEquals(1280, square.getWidth());
		assertEquals(1280, square.getHeight());
		assertEquals(Color.RED, square.getPixel(300, 640));
		assertEquals(Color.BLUE, square.getPixel(500, 640));

		crop = start(path);
		// Whole mode shows the cover view. Fitting 800x600 to 1280 wide gives 960 high, spanning y
		// 160 to 1120, so y 100 lies in the background band and the middle row shows red then
		// blue.
		crop.findViewById(R.id.btnSwitchImage).performClick();
		assertEquals(View.VISIBLE, crop.findViewById(R.id.vCover).getVisibility());
		Bitmap whole = done(crop);
		assertEquals(Color.BLACK, whole.getPixel(640, 100));
		assertEquals(Color.RED, whole.getPixel(300, 640));
		assertEquals(Color.BLUE, whole.getPixel(1000, 640));
	}

	@Test
	public void zoomedCropAndTheOtherBackground() throws Exception {
		String path = picked(800, 600);
		PhotoCropActivity crop = start(path);
		View image = crop.findViewById(R.id.cropImg);
		long now = SystemClock.uptimeMillis();
		// A pinch: the two fingers start 100 apart at x 110 and 210 and end 200 apart at 60 and
		// 260. That doubles their spread around the same centre x 160, zooming in before the drag.
		image.dispatchTouchEvent(pointers(now, MotionEvent.ACTION_DOWN, 110, 160));
		// The pointer index is shifted into the action bits, so POINTER_DOWN and POINTER_UP name
		// the second finger.
		image.dispatchTouchEvent(pointers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 160, 210, 160));
		image.dispatchTouchEvent(pointers(now, MotionEvent.ACTION_MOVE, 60, 160, 260, 160));
		image.dispatchTouchEvent(pointers(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 160, 260, 160));
		image.dispatchTouchEvent(pointers(now, MotionEvent.ACTION_UP, 60, 160));
		drag(image, 100, 0);
		Bitmap zoomed = done(crop);
		assertEquals(1280, zoomed.getWidth());
		assertEquals(Color.RED, zoomed.getPixel(1000, 640));
		// Zoomed, the colour change moves out to between x 1000 and 1080.
		assertEquals(Color.BLUE, zoomed.getPixel(1080, 640));

		crop = start(path);
		crop.findViewById(R.id.btnSwitchImage).performClick();
		// A cover click in whole mode swaps the background, which then reads white at (640, 100).
		crop.findViewById(R.id.vCover).performClick();
		assertEquals(Color.WHITE, done(crop).getPixel(640, 100));

		// Swapped, back to cropping and whole again: the first background shows and is exported.
		crop = start(path);
		// The cover is clicked while whole is shown; the last two switch clicks leave whole mode
		// and enter it again.
		for (int id : new int[] { R.id.btnSwitchImage, R.id.vCover, R.id.btnSwitchImage, R.id.btnSwitchImage }) {
			crop.findViewById(id).performClick();
		}
		assertEquals(Color.BLACK, done(crop).getPixel(640, 100));
	}

	/** A 1280x1280 picture exported whole: the screen still draws the picture it shows. */
	@Test
	public void aWholeSquareOf1280IsStillDrawnAfterDone() throws Exception {
		PhotoCropActivity crop = start(picked(1280, 1280));
		crop.findViewById(R.id.btnSwitchImage).performClick();
		done(crop);
		// Waits for the screen to finish after done, then draws its whole window into a bitmap;
		// the test fails only if drawing throws.
		waitFor(crop::isFinishing);
		View screen = crop.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A camera photo stored sideways with an EXIF rotation: it is framed upright, as it shows. */
	@Test
	public void aRotatedPhotoCropsWhereDraggedAndIsCentredWhole() throws Exception {
		String path = picked(800, 600);
		// Only the EXIF orientation tag is changed; the stored pixels stay 800x600.
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Upright it is 600x800, red above and blue below: dragged up, the crop shows the bottom.
		PhotoCropActivity crop = start(path);
		drag(crop.findViewById(R.id.cropImg), 0, -300);
		assertEquals(Color.BLUE, done(crop).getPixel(640, 640));

		crop = start(path);
		crop.findViewById(R.id.btnSwitchImage).performClick();
		Bitmap whole = done(crop);
		// Upright 600x800 fitted to 1280 high is 960 wide, spanning x 160 to 1120, so x 80 and
		// 1200 fall on the background.
		assertEquals(Color.WHITE, whole.getPixel(80, 640));
		assertEquals(Color.RED, whole.getPixel(640, 300));
		assertEquals(Color.BLUE, whole.getPixel(640, 1000));
		assertEquals(Color.WHITE, whole.getPixel(1200, 640));
	}

	/** A touch event of one or two fingers at the given points. */
	private static MotionEvent pointers(long time, int action, float... xy) {
		// xy holds x,y pairs, so the pointer count is half its length; ids are the indexes 0 and
		// 1, so later events match the same fingers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are equal; pressure and size are 1, and the remaining values
		// are 0.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Registers a camera image of the given size through MediaStoreRows and makes a fresh
	 * CheckDraft of creation type 2 that names it as the original; returns its path.
	 */
	private String picked(int width, int height) throws Exception {
		MediaStoreRows.register();
		String path = MediaStoreRows.add("Camera", "a.png", width, height, 1000);
		ResourceTaker.checkList = new CheckDraft();
		ResourceTaker.checkList.creadCardType = 2;
		ResourceTaker.checkList.originPicPath = path;
		return path;
	}

	/**
	 * Builds and sets up the screen on that path with sel_photosel_photo set, which done expects
	 * to be passed on to the editor.
	 */
	private PhotoCropActivity start(String path) {
		Intent intent = new Intent(context(), PhotoCropActivity.class).putExtra("origin_pic", path)
				.putExtra("sel_photosel_photo", true);
		return Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
	}

	/** Drags the picture from the middle by (dx, dy). */
	private static void drag(View view, float dx, float dy) {
		// All three events share one down time; the move and the up come 10 and 20 ms later,
		// starting from (160, 160) on the view.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 160, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 160 + dx, 160 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 160 + dx, 160 + dy, 0));
	}

	/** Taps done and answers the picture handed to the editor. */
	private Bitmap done(PhotoCropActivity crop) throws Exception {
		crop.findViewById(R.id.done_btn).performClick();
		// The editor starts after the click returns, so peek waits without taking the intent;
		// getNextStartedActivity takes it next.
		waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
		Intent edit = shadowOf(crop).getNextStartedActivity();
		assertEquals(PhotoEditV2Activity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("sel_photosel_photo", false));
		// The picture is read from the path the screen stored in checkList, not from the intent.
		return BitmapFactory.decodeFile(ResourceTaker.checkList.uesrPicPath);
	}
}
