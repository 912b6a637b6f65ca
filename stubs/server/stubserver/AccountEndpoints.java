package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The signed-in user's own calls: terms, feedback, the points mall. */
class AccountEndpoints {

	static final long DAY = 24 * 3600000L;

	private final Store store;

	AccountEndpoints(Store store) {
		this.store = store;
		for (JsonElement element : store.seed.getAsJsonArray("mall_items")) {
			JsonObject item = element.getAsJsonObject();
			item.addProperty("end_time", System.currentTimeMillis() + item.remove("ends_in_days").getAsLong() * DAY);
		}
	}

	void register(StubServer server) {
		server.route("/agreement", this::agreement);
		server.route("/feedback", this::feedback);
		server.route("/mall/items", this::mallItems);
		server.route("/mall/redeem", this::redeem);
	}

	/** The terms document of a kind (seed "agreements"), always in full: content and updated_at. */
	private JsonObject agreement(StubServer.Request request) {
		JsonElement document = store.seed.getAsJsonObject("agreements").get(request.param("kind", ""));
		if (document == null) {
			throw new StubServer.Refusal("没有这份协议");
		}
		JsonObject reply = StubServer.ok();
		reply.add("content", document.getAsJsonObject().get("content"));
		reply.add("updated_at", document.getAsJsonObject().get("updated_at"));
		return reply;
	}

	/** Keeps a user's feedback with its contact, if given. */
	private JsonObject feedback(StubServer.Request request) {
		Store.User user = request.requireUser();
		String content = request.param("content", "");
		if (content.trim().isEmpty()) {
			throw new StubServer.Refusal("请写下你的意见");
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("user_id", user.id);
		entry.addProperty("content", content);
		entry.addProperty("contact", request.param("contact", ""));
		entry.addProperty("time", System.currentTimeMillis() / 1000);
		store.feedback.add(entry);
		return StubServer.ok();
	}

	/**
	 * The mall's items (seed "mall_items", where "ends_in_days" is turned into an end time from
	 * now) with their score, the stock left and the days left until their end, a started day whole.
	 */
	private JsonObject mallItems(StubServer.Request request) {
		JsonArray items = new JsonArray();
		for (JsonElement element : store.seed.getAsJsonArray("mall_items")) {
			JsonObject item = store.withUrl(element, "thumb");
			long left = item.remove("end_time").getAsLong() - System.currentTimeMillis();
			item.addProperty("leftDay", Math.max(0, (left + DAY - 1) / DAY));
			items.add(item);
		}
		JsonObject reply = StubServer.ok();
		reply.add("items", items);
		return reply;
	}

	/**
	 * Redeems a mall item (seed "mall_items") for the user's score: refused when the score is short
	 * or the stock is gone; else the score and the stock go down and a record with the delivery
	 * contact is kept.
	 */
	private JsonObject redeem(StubServer.Request request) {
		Store.User user = request.requireUser();
		JsonObject item = store.seedItem("mall_items", request.intParam("gift_id", 0));
		if (item == null) {
			throw new StubServer.Refusal("没有这件礼品");
		}
		int score = item.get("score").getAsInt();
		int left = item.get("leftCount").getAsInt();
		if (left <= 0) {
			throw new StubServer.Refusal("礼品已兑完");
		}
		if (user.score < score) {
			throw new StubServer.Refusal("积分不足");
		}
		user.score -= score;
		item.addProperty("leftCount", left - 1);
		JsonObject record = new JsonObject();
		record.addProperty("user_id", user.id);
		record.addProperty("gift_id", item.get("id").getAsInt());
		for (String field : new String[] { "name", "phone", "address", "note" }) {
			record.addProperty("contact_" + field, request.param(field, ""));
		}
		store.redeemRecords.add(record);
		return StubServer.ok();
	}
}
