/*
 * Tests PersonalAlbumActivity as opened from the mine tab. It shows the introduction inside 「」
 * with one pager page per background. It starts EditBackgroundActivity for a result, passing both.
 * On RESULT_OK it redraws from the returned extras and hands the very same intent back as its own
 * result.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.Backgrounds;
import com.solnonor.in.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class PersonalAlbumActivityTest extends AppTest {

	@Test
	public void showsBackgroundsAndPassesAnEditBack() throws Exception {
		MainFragmentActivity main = openTab(100002, R.id.tab_mine);
		// The mine tab hands on the backgrounds and introduction that the server gave it.
		waitFor(() -> OpenHelperManager.getHelper(context(), DatabaseHelper.class).getBackgroundDao()
				.queryForEq("userId", 100002).size() == 3);
		main.findViewById(R.id.txtAlbum).performClick();
		PersonalAlbumActivity activity = started(PersonalAlbumActivity.class);
		TextView introduction = activity.findViewById(R.id.txtIntroduction);
		ViewPager pager = activity.findViewById(R.id.vpPhoto);
		// The brackets are added for display only; the edit screen receives the bare text.
		assertEquals("「夜宵专家」", introduction.getText().toString());
		assertEquals(3, pager.getAdapter().getCount());

		activity.findViewById(R.id.btnEditBackground).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditBackgroundActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The result below is delivered against this request code, so it must match what the album
		// checks.
		assertEquals(121, edit.requestCode);
		assertEquals(3, ((ArrayList<?>) edit.intent.getSerializableExtra("backgrounds")).size());
		assertEquals("夜宵专家", edit.intent.getStringExtra("introduction"));

		// One background and a new introduction, as an edit would return them, so the pager must
		// shrink from 3 pages to 1.
		Intent edited = new Intent().putExtra("backgrounds", backgrounds("dish3.png"))
				.putExtra("introduction", "只吃粉").putExtra("default_introduction", true);
		shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, edited);
		assertEquals("「只吃粉」", introduction.getText().toString());
		assertEquals(1, pager.getAdapter().getCount());
		// The page already built shows the edited list's photo.
		assertEquals(1, pager.getChildCount());
		// AQuery keeps the loaded URL under TAG_URL, so the tag shows which photo the existing
		// page now points at.
		assertEquals(server.store.url("/files/dish3.png"), pager.getChildAt(0).findViewById(R.id.pvPhoto).getTag(AQuery.TAG_URL));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// assertSame: the received intent itself is passed on, so the caller sees every extra it
		// carried.
		assertSame(edited, shadowOf(activity).getResultIntent());
	}

	/**
	 * Builds Backgrounds whose URLs name the given files on the stub server.
	 */
	private ArrayList<Backgrounds> backgrounds(String... names) {
		ArrayList<Backgrounds> backgrounds = new ArrayList<Backgrounds>();
		for (String name : names) {
			Backgrounds background = new Backgrounds();
			background.url = server.store.url("/files/" + name);
			backgrounds.add(background);
		}
		return backgrounds;
	}
}
