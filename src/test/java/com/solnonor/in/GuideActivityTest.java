/*
 * Opens the splash screen with an advert image written to the app's files and a keep time. It
 * checks where the screen goes afterwards. With the tutorial not yet seen, the screen stays open
 * 2400 ms after the image shows and has finished by 2500 ms, having started the tutorial. When the
 * preference marks the tutorial as seen, it starts the main screen instead.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class GuideActivityTest extends AppTest {

	private Activity open(int keepTime) throws Exception {
		File ad = new File(context().getFilesDir(), "ad.png");
		try (FileOutputStream out = new FileOutputStream(ad)) {
			// A real 48 x 80 PNG is written so the screen has an image it can decode into a
			// BitmapDrawable.
			Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(context(), GuideActivity.class).putExtra("path", ad.getPath()).putExtra("keep_time", keepTime);
		return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheAdvertForItsKeepTimeThenTheTutorial() throws Exception {
		final Activity guide = open(2);
		// The timing below is counted from the moment the image is shown.
		waitFor(() -> ((ImageView) guide.findViewById(R.id.image_guide)).getDrawable() instanceof BitmapDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertFalse(guide.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(guide.isFinishing());
		assertEquals(TutorialActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goesToMainOnceTheTutorialWasSeen() throws Exception {
		// Setting this preference to false sends the screen past the tutorial.
		prefs().edit().putBoolean("show_240512_tutorials", false).commit();
		Activity guide = open(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
