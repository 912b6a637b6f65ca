package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonor.in.data.CommentSuggestion.SuggestionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CardRecommentActivityTest extends AppTest {

	private CardRecommentActivity activity;
	private RecyclerView list;

	private void open() throws Exception {
		activity = Robolectric.buildActivity(CardRecommentActivity.class).setup().get();
		list = activity.findViewById(R.id.rvCommentSuggestion);
	}

	private String text(int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void pagesSearchesAndReturnsTheOnePicked() throws Exception {
		signIn(100001);
		open();
		waitFor(() -> list.getChildCount() > 0);
		assertEquals("一碗热汤面，治愈一整天", text(0, R.id.txtComment));
		assertEquals("小满", text(0, R.id.txtAuth));
		assertEquals(10, list.getAdapter().getItemCount());
		waitFor(() -> {
			list.scrollBy(0, 20);
			return list.getAdapter().getItemCount() == 12;
		});

		EditText search = activity.findViewById(R.id.search_input);
		search.setText("面");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
		assertEquals("关于“面”的美食语录", text(0, R.id.txtKeyword));
		assertEquals(View.GONE, activity.findViewById(R.id.layoutSearch).getVisibility());
		assertEquals("火锅面前，人人平等", text(2, R.id.txtComment));

		list.getChildAt(2).performClick();
		assertEquals(120, shadowOf(activity).getResultCode());
		SuggestionItem picked = (SuggestionItem) shadowOf(activity).getResultIntent().getSerializableExtra("suggestion");
		assertEquals(6, picked.id);
		assertTrue(activity.isFinishing());
	}

	/** Without the server the screen stays, empty, and takes its loading dialog away. */
	@Test
	public void survivesANetworkError() throws Exception {
		signIn(100001);
		prefs().edit().putString("server_url", "http://127.0.0.1:1").commit();
		open();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
