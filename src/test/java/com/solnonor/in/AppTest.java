package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.taker.ResourceTaker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server for each test, the app pointed at it through the
 * "server_url" preference, nobody signed in until {@link #signIn} writes a seeded user into the
 * preferences as a sign-in would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0).start();
		ResourceTaker.userInfo = null;
		ResourceTaker.MY_LOCATION = null;
		ResourceTaker.LOCATION = null;
		ResourceTaker.DISCOVER_LOCATION = null;
		ResourceTaker.searchcode = "";
		// Each test has a fresh database: drop the helper that a former test left open.
		OpenHelperManager.setHelper(null);
		prefs().edit().clear().putString("server_url", server.baseUrl()).commit();
	}

	@After
	public void stopServer() throws Exception {
		// The replies still on their way arrive in their own test, not in the next one.
		waitForReplies();
		server.stop();
	}

	/** Waits until the requests sent so far are answered: for what must not change. */
	protected void waitForReplies() throws Exception {
		waitFor(() -> AjaxCallback.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context().getSharedPreferences("DishCamera", Context.MODE_PRIVATE);
	}

	/** Signs a seeded user in: the preferences that ResourceTaker restores the user from. */
	protected Store.User signIn(int userId) {
		Store.User user = server.store.user(userId);
		prefs().edit().putInt("user_id", user.id).putString("nickname", user.nickname)
				.putInt("gemder", user.gender).putString("avatar", server.store.url(user.avatar))
				.putString("phone", user.phone).putString("auth_token", user.token).commit();
		ResourceTaker.userInfo = null;
		ResourceTaker.init(context());
		return user;
	}

	/** The main screen with this user signed in, on the tab of this id. */
	protected MainFragmentActivity openTab(int userId, int tabId) {
		signIn(userId);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The diary of the user signed in as this one, opened from the mine tab as the app does. */
	protected MyDiaryActivity openDiary(int userId) throws Exception {
		openTab(userId, R.id.tab_mine).findViewById(R.id.txtDiary).performClick();
		return started(MyDiaryActivity.class);
	}

	/**
	 * The find tab's list on the main screen once its first page is in, which the tab asks for 300 ms
	 * after it shows: 阿杰, its recommended user, the dates entry and ten topics.
	 */
	protected ListView findList(MainFragmentActivity main) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView list = main.findViewById(R.id.lvDate);
		waitFor(() -> list.getAdapter().getCount() == 12);
		return list;
	}

	/** Builds the screen that the app starts next, once it has: it must be of this class. */
	protected <T extends Activity> T started(Class<T> screen) throws Exception {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent[0]).setup().get();
	}

	/** What another user does through the server, as their app would: a POST of form fields. */
	protected void postAs(int userId, String path, String form) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("auth_token=" + server.store.user(userId).token + "&" + form).getBytes("UTF-8"));
		if (!new String(http.getInputStream().readAllBytes(), "UTF-8").contains("\"result_code\":1")) {
			throw new AssertionError(path + " refused");
		}
	}

	/**
	 * A card that a user posts as the card editor's UploadService does: a multipart POST to
	 * /cards/upload of the form's fields ("comment=...&type=4&city_code=021&post_at=...", values as
	 * they are), text tags of these names and one photo. Answers the new card's id.
	 */
	protected int postCard(int userId, String form, String... tags) throws Exception {
		JsonArray tagList = new JsonArray();
		for (String name : tags) {
			JsonObject tag = new JsonObject();
			tag.addProperty("name", name);
			tag.addProperty("x_percent", 10);
			tag.addProperty("y_percent", 15);
			tag.addProperty("kind", 101);
			tag.addProperty("align", "left");
			tagList.add(tag);
		}
		String boundary = "----TestCardBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String field : ("auth_token=" + server.store.user(userId).token + "&tags=" + tagList
				+ (form.isEmpty() ? "" : "&" + form)).split("&")) {
			int eq = field.indexOf('=');
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.substring(0, eq)
					+ "\"\r\n\r\n" + field.substring(eq + 1) + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo0\"; filename=\"photo0.jpg\""
				+ "\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		body.write(Files.readAllBytes(Paths.get("stubs/server/files/dish1.png")));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/cards/upload").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		http.getOutputStream().write(body.toByteArray());
		JsonObject reply = new Gson().fromJson(new String(http.getInputStream().readAllBytes(), "UTF-8"), JsonObject.class);
		if (reply.get("result_code").getAsInt() != 1) {
			throw new AssertionError("/cards/upload refused");
		}
		return reply.get("card_id").getAsInt();
	}

	/** A user comments on a card, or with a parent answers that user, through the server. */
	protected void comment(int userId, int card, int parent, String text) throws Exception {
		postAs(userId, "/cards/comment", "card_id=" + card + "&parent_id=" + parent + "&content="
				+ URLEncoder.encode(Base64.getEncoder().encodeToString(text.getBytes("UTF-8")), "UTF-8"));
	}

	/** 阿杰's card of noodles of the 夜宵 topic, which 小满 likes and comments on and 阿杰 answers; its id. */
	protected int postNoodles() throws Exception {
		int noodles = postCard(100002, "comment=深夜的[微笑]拉面，汤头浓郁&rest_name=一兰拉面&type=4&city_code=021&post_at=1765950000000",
				"豚骨拉面", "¥68", "夜宵");
		postAs(100001, "/cards/like", "card_id=" + noodles);
		comment(100001, noodles, 0, "看起来好好吃");
		comment(100002, noodles, 100001, "下次一起去[呲牙]");
		return noodles;
	}

	/** The texts of the dialog shown last, null when none shows. */
	protected String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : texts(dialog.getWindow().getDecorView());
	}

	/** The views of the dialog shown last. */
	protected static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Clicks the last view of the last dialog that shows this text: its buttons follow its message. */
	protected void clickInDialog(String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialogView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}

	/** The first EditText under a view, depth first. */
	protected static EditText editText(View root) {
		if (root instanceof EditText) {
			return (EditText) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the TextView of this id under a view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the shown TextViews (and buttons) under a view, one a line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Runs the main looper until the condition holds, as the app's server replies come in. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
