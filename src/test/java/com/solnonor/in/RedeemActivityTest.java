/*
 * Tests the gift redeem form against the server's store. One test reaches the form from the mine
 * tab's mall list and completes an order. It then checks that the user's score, the gift's
 * leftCount and a stored record with the contact fields all changed, and that the next form is
 * pre-filled with the phone number. The other test opens the form directly by gift id and checks
 * refusals: none of them change the score or add a record. open passes the gift id as the "id"
 * extra, and fill types into one form field by id.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;
import stubserver.StubServer;

public class RedeemActivityTest extends AppTest {

	private Activity open(int giftId) {
		return Robolectric.buildActivity(RedeemActivity.class, new Intent(context(), RedeemActivity.class).putExtra("id", giftId)).setup().get();
	}

	private void fill(Activity redeem, int field, String text) {
		((EditText) redeem.findViewById(field)).setText(text);
	}

	private JsonObject gift(int id) {
		// id - 1 maps the 1-based gift ids onto the 0-based seeded mall_items array.
		return server.store.seed.getAsJsonArray("mall_items").get(id - 1).getAsJsonObject();
	}

	@Test
	public void redeemsAGiftForScoreAndKeepsTheContact() throws Exception {
		Store.User user = server.store.user(100001);
		// A refused sign-in to the DuiBa mall leaves the app's own mall.
		server.route("/duiba/login", request -> {
			throw new StubServer.Refusal("商城暂不可用");
		});
		openTab(100001, R.id.tab_mine).findViewById(R.id.layoutMall).performClick();
		final ListView items = started(MallActivity.class).findViewById(R.id.mall_list);
		waitFor(() -> items.getAdapter() != null);
		// Each mall row is a single string, so the first gift is checked by its full text.
		assertEquals("定制围裙  100积分  剩2件  还有30天", items.getAdapter().getItem(0));
		items.performItemClick(null, 0, 0);
		Activity redeem = started(RedeemActivity.class);
		fill(redeem, R.id.etName, "小满");
		fill(redeem, R.id.etPhone, "13800000001");
		fill(redeem, R.id.etAddress, "上海市静安区1号");
		fill(redeem, R.id.etNote, "周末送");
		redeem.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "兑换成功\n确定\n".equals(dialogText()));
		// The redeem is verified on the server side, through the user's score, the gift's
		// remaining count and the newest stored record.
		assertEquals(200, user.score);
		assertEquals(1, gift(1).get("leftCount").getAsInt());
		JsonObject record = server.store.redeemRecords.get(0);
		assertEquals("上海市静安区1号", record.get("contact_address").getAsString());
		assertEquals("周末送", record.get("contact_note").getAsString());

		clickInDialog("确定");
		assertTrue(redeem.isFinishing());
		// Opening a new form for gift 1 shows the phone number typed before, so the contact is
		// kept between redeems.
		assertEquals("13800000001", ((TextView) open(1).findViewById(R.id.etPhone)).getText().toString());
	}

	@Test
	public void refusesAShortScoreAnEmptyStockOrAMissingField() throws Exception {
		Store.User user = signIn(100002);
		// Both gifts are refused for this user. Waiting for no dialog lets the request finish, and
		// the score stays 40 after each attempt.
		for (int giftId : new int[] { 1, 2 }) {
			final Activity redeem = open(giftId);
			fill(redeem, R.id.etName, "阿杰");
			fill(redeem, R.id.etPhone, "13800000002");
			fill(redeem, R.id.etAddress, "上海市徐汇区2号");
			redeem.findViewById(R.id.btnSubmit).performClick();
			waitFor(() -> dialogText() == null);
			assertEquals(40, user.score);
		}
		assertEquals(0, server.store.redeemRecords.size());

		// With only the name filled, the form refuses at once with a dialog and no server round
		// trip.
		Activity redeem = open(1);
		fill(redeem, R.id.etName, "阿杰");
		redeem.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入完整用户信息\n确定\n", dialogText());
	}
}
