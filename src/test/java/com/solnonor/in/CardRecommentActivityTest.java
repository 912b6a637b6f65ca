/*
 * Tests the quotes screen. Opened from the card editor, it shows a first page of ten, loads more
 * on scroll up to twelve, and searches by keyword. It returns the tapped quote with result code
 * 120, and the editor puts that quote in its comment box. Without a server, the screen ends empty
 * and closes its loading dialog.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.data.CommentSuggestion.SuggestionItem;
import com.solnonor.in.db.Draft;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class CardRecommentActivityTest extends AppTest {

	private CardRecommentActivity activity;
	private RecyclerView list;

	/**
	 * Keeps the screen and its list for text() and the waits to read.
	 */
	private void open(CardRecommentActivity screen) {
		activity = screen;
		list = activity.findViewById(R.id.rvCommentSuggestion);
	}

	/**
	 * Rows are the list's laid-out children, so a row index counts visible rows, not adapter
	 * positions.
	 */
	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The card editor's "more" opens the quotes; the one picked becomes the editor's comment. */
	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void pagesSearchesAndReturnsTheOnePicked() throws Exception {
		signIn(100001);
		// The draft of a card as the photo editor leaves it.
		ResourceTaker.checkList = new CheckDraft();
		Draft draft = Utils.getDraft(context());
		draft.creadCardType = 2;
		Utils.saveDraft(context(), draft);
		CardEditActivityV2 editor = Robolectric.buildActivity(CardEditActivityV2.class).setup().get();
		editor.findViewById(R.id.txtCommentMore).performClick();
		open(started(CardRecommentActivity.class));
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("一碗热汤面，治愈一整天", text(0, R.id.txtComment));
		assertEquals("小满", text(0, R.id.txtAuth));
		assertEquals(10, list.getAdapter().getItemCount());
		// Scrolls 20 pixels each round until the second page arrives and the count reaches twelve.
		waitFor(() -> {
			list.scrollBy(0, 20);
			return list.getAdapter().getItemCount() == 12;
		});

		EditText search = activity.findViewById(R.id.search_input);
		search.setText("面");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for four results both in the adapter and laid out, so text() can read the third
		// row.
		waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
		assertEquals("关于“面”的美食语录", text(0, R.id.txtKeyword));
		// Once a search runs, the search bar is hidden and a keyword header takes the first row.
		assertEquals(View.GONE, activity.findViewById(R.id.layoutSearch).getVisibility());
		assertEquals("火锅面前，人人平等", text(2, R.id.txtComment));

		// Tapping the third row sets result 120 with the quote of id 6, then finishes the screen.
		list.getChildAt(2).performClick();
		assertEquals(120, shadowOf(activity).getResultCode());
		SuggestionItem picked = (SuggestionItem) shadowOf(activity).getResultIntent().getSerializableExtra("suggestion");
		assertEquals(6, picked.id);
		assertTrue(activity.isFinishing());
		// Delivers that result to the editor, as the system would on return.
		shadowOf(editor).receiveResult(activity.getIntent(), 120, shadowOf(activity).getResultIntent());
		assertEquals("火锅面前，人人平等", ((EditText) editor.findViewById(R.id.dish_comment_input)).getText().toString());
	}

	/** Without the server the screen stays, empty, and takes its loading dialog away. */
	@Test
	public void survivesANetworkError() throws Exception {
		signIn(100001);
		// Nothing listens on port 1 of the loopback address, so each request fails to connect.
		prefs().edit().putString("server_url", "http://127.0.0.1:1").commit();
		open(Robolectric.buildActivity(CardRecommentActivity.class).setup().get());
		// Waits until the loading dialog is closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
