/*
 * Sends feedback from the mine tab signed in as 100002 and checks both the refusal and the send.
 * Text of only spaces is refused with a dialog. A real message is sent with a phone number, and
 * the server keeps it with the sender's id. The screen then shows a success dialog and finishes
 * within 1500 ms.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class FeedbackActivityTest extends AppTest {

	@Test
	public void sendsFeedbackThatTheServerKeepsAndRefusesABlankOne() throws Exception {
		openTab(100002, R.id.tab_mine).findViewById(R.id.txtFeedback).performClick();
		final Activity feedback = started(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.edFeedback)).setText("   ");
		feedback.findViewById(R.id.btnSend).performClick();
		// Blank means spaces only; the dialog's text is its message followed by its button's
		// label.
		assertEquals("请写下你的意见\n好的\n", dialogText());
		// Dismissed so that the success dialog is the one read next.
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) feedback.findViewById(R.id.edFeedback)).setText("夜宵频道能按距离排吗");
		((EditText) feedback.findViewById(R.id.edPhoneNumber)).setText("13800000002");
		feedback.findViewById(R.id.btnSend).performClick();
		waitFor(() -> "发送成功\n".equals(dialogText()));
		assertEquals(1, server.store.feedback.size());
		JsonObject kept = server.store.feedback.get(0);
		assertEquals(100002, kept.get("user_id").getAsInt());
		assertEquals("夜宵频道能按距离排吗", kept.get("content").getAsString());
		assertEquals("13800000002", kept.get("contact").getAsString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(feedback.isFinishing());
	}
}
