package com.solnonor.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.Store;

/**
 * The app's start, as its host runs it (not a test; see README): the stub server up, a seeded user
 * (-Duser=ID, default 100001) signed in, the MAIN/LAUNCHER activity launched, the splash's 2 s let
 * pass; then it prints the screen that shows and its texts, and draws it to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		Store.User user = signIn(Integer.getInteger("user", 100001));
		System.out.println("stub server at " + server.baseUrl() + ", signed in: " + user.nickname + " (" + user.id + ")");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		String launcher = context().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		Activity screen = show(launch.setClassName(context(), launcher));
		System.out.println("launched " + launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = show(next);
		}
		// Let the screen's first server replies come in.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View window = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getName() + "\n" + texts(window));
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/app-start.png");
	}

	private static Activity show(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}
}
