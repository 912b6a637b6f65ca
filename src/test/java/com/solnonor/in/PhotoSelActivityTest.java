/*
 * Robolectric tests walk the photo picker that the main screen's publish tab opens. MediaStoreRows
 * seeds device images, each with a folder, a file name, a size and a time. Each started intent is
 * read off the launching activity's shadow and used to build the next screen, so control runs from
 * the picker to the album, back to the picker, and then to the crop screen. The picked path ends
 * up both in the crop intent and in the shared ResourceTaker.checkList. The second test checks how
 * repeated taps on one cell set its mark, and that only a pick still held after the looper idles
 * moves on.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonor.in.taker.ResourceTaker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelActivityTest extends AppTest {

	@Test
	public void picksAPhotoFromTheDeviceFoldersAndOpensTheCrop() throws Exception {
		MediaStoreRows.register();
		// add returns the path that the picker later stores as each image view's tag. The last
		// argument orders the rows, so b.jpg at 2000 is the newest and its Camera folder opens
		// first, and c.png at 1500 falls between the two Camera rows.
		String older = MediaStoreRows.add("Camera", "a.jpg", 400, 300, 1000);
		String newer = MediaStoreRows.add("Camera", "b.jpg", 300, 400, 2000);
		String food = MediaStoreRows.add("Food", "c.png", 200, 200, 1500);

		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_publish).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The publish tab writes creadCardType 2 into the shared check list before the picker is
		// even built.
		assertEquals(Integer.valueOf(2), ResourceTaker.checkList.creadCardType);
		// The picker is built from the intent the main screen started, so it gets the same extras
		// a real launch would.
		PhotoSelActivity photos = Robolectric.buildActivity(PhotoSelActivity.class, pick).setup().get();
		GridView grid = photos.findViewById(R.id.gridview);
		// The folder of the newest photo, newest first.
		assertEquals(2, grid.getAdapter().getCount());
		// Grid cells are told apart by the image view's tag, which holds the file path returned by
		// add.
		assertEquals(newer, grid.getChildAt(0).findViewById(R.id.image).getTag());
		assertEquals(older, grid.getChildAt(1).findViewById(R.id.image).getTag());

		// Back from the picker starts the folder album rather than only closing.
		photos.findViewById(R.id.back_btn).performClick();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
				shadowOf(photos).getNextStartedActivity()).setup().get();
		GridView folders = album.findViewById(R.id.gridview);
		assertEquals(2, folders.getAdapter().getCount());
		// Camera is row 0 with a count of 2 (a.jpg and b.jpg), which leaves Food with only c.png
		// at position 1.
		assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) folders.getChildAt(0).findViewById(R.id.count)).getText().toString());
		// Clicking the second folder starts a picker for that folder alone, which the single-cell
		// grid below confirms.
		folders.performItemClick(folders.getChildAt(1), 1, 1);

		photos = Robolectric.buildActivity(PhotoSelActivity.class, shadowOf(album).getNextStartedActivity())
				.setup().get();
		grid = photos.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		ResourceTaker.checkList.creadCardType = 5; // a dinner date's post picks its photo the same way
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		// The move to the crop screen only appears after the main looper is advanced 250 ms, so
		// the started intent is read after idling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Intent crop = shadowOf(photos).getNextStartedActivity();
		assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
		// The picked path travels twice, as the origin_pic extra and as checkList.originPicPath,
		// and the boolean extra marks that it came from this picker.
		assertEquals(food, crop.getStringExtra("origin_pic"));
		assertTrue(crop.getBooleanExtra("sel_photosel_photo", false));
		assertEquals(food, ResourceTaker.checkList.originPicPath);
		// After handing off to crop, the picker finishes itself.
		assertTrue(photos.isFinishing());
	}

	/** Quick taps: the mark follows the pick, and only a pick still held moves on, once. */
	@Test
	public void quickTapsMarkThePickAndMoveOnOnce() throws Exception {
		MediaStoreRows.register();
		MediaStoreRows.add("Camera", "a.jpg", 400, 300, 1000);
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.tab_publish).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		PhotoSelActivity photos = Robolectric.buildActivity(PhotoSelActivity.class, pick).setup().get();
		GridView grid = photos.findViewById(R.id.gridview);
		View image = grid.getChildAt(0).findViewById(R.id.image);
		// The first tap marks the cell. The mark also shows on a freshly bound view for position
		// 0, so it lives in the adapter's state and not only in the current child view.
		image.performClick();
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.isselected)).getDrawable());
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.isselected)).getDrawable());
		// A second tap clears the mark. After the same 250 ms idle nothing starts, so a pick that
		// has been undone never moves on.
		image.performClick();
		assertNull(((ImageView) grid.getChildAt(0).findViewById(R.id.isselected)).getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertNull(shadowOf(photos).peekNextStartedActivity());
		// Three taps leave the cell marked, since the count is odd. The idle then yields exactly
		// one crop start, not one per tap.
		for (int i = 0; i < 3; i++) {
			image.performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(PhotoCropActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(photos).peekNextStartedActivity());

		// A fresh picker is built from the same intent. Pressing back right after a pick starts
		// the album, and the pending crop start never follows it.
		photos = Robolectric.buildActivity(PhotoSelActivity.class, pick).setup().get();
		grid = photos.findViewById(R.id.gridview);
		grid.getChildAt(0).findViewById(R.id.image).performClick();
		photos.findViewById(R.id.back_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertEquals(AlbumActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(photos).peekNextStartedActivity());
	}
}
