package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Publishing and the diary: a new card with its photos (stored and served under /files/), the
 * pages of a user's own cards (newest first or nearest first, by city) with the user's counts,
 * deleting one's card, and the share statistic (kept in Store.shares).
 */
class PublishEndpoints {

	static final int DIARY_PAGE_SIZE = 10;
	/** What publishing a card earns. */
	static final int REWARD = 3;

	private final Store store;

	PublishEndpoints(Store store) {
		this.store = store;
	}

	void register(StubServer server) {
		server.route("/cards/upload", this::upload);
		server.route("/v6/cards", this::diary);
		server.route("/cards/delete", this::delete);
		server.route("/statistics/share", this::share);
	}

	/**
	 * A card of the signed-in user from the card editor's fields and its photos ("photo0",
	 * "photo1", ...). A place without a POI id gets one of its own. A dinner date's card (date_id)
	 * stays out of the card lists when show_in_card_list is 0.
	 */
	private JsonObject upload(StubServer.Request request) {
		Store.User user = request.requireUser();
		TreeMap<String, byte[]> photos = new TreeMap<String, byte[]>(request.files);
		if (photos.isEmpty()) {
			throw new StubServer.Refusal("请先选择一张照片");
		}
		Store.Card card = new Store.Card();
		card.id = store.newId();
		card.circleId = store.newId();
		card.userId = user.id;
		card.comment = request.param("comment", "");
		card.kind = request.intParam("kind", 1);
		card.mealType = request.intParam("type", 3);
		card.postAt = request.longParam("post_at", System.currentTimeMillis());
		card.shareId = request.param("share_id", "");
		card.showInCardList = request.intParam("date_id", 0) == 0 || request.intParam("show_in_card_list", 1) == 1;
		card.restName = request.param("rest_name", "");
		card.address = request.param("address", "");
		card.restPhone = request.param("rest_phone", "");
		card.cityCode = request.param("city_code", "china");
		card.lat = request.doubleParam("lat", 0);
		card.lon = request.doubleParam("lon", 0);
		card.price = request.param("price", "");
		card.poiId = request.param("poi_id", "");
		if (card.poiId.isEmpty() && !card.restName.isEmpty()) {
			card.poiId = "p" + store.newId();
		}
		for (byte[] photo : photos.values()) {
			card.dishUrls.add(store.putFile(".jpg", photo));
		}
		for (JsonElement tag : new Gson().fromJson(request.param("tags", "[]"), JsonArray.class)) {
			JsonObject json = tag.getAsJsonObject();
			Store.Tag t = new Store.Tag();
			t.name = json.get("name").getAsString();
			t.xPercent = json.has("x_percent") ? json.get("x_percent").getAsDouble() : 0;
			t.yPercent = json.has("y_percent") ? json.get("y_percent").getAsDouble() : 0;
			t.kind = json.get("kind").getAsInt();
			t.rotated = "right".equals(json.get("align").getAsString());
			card.tags.add(t);
		}
		store.cards.put(card.id, card);
		user.exp += REWARD;
		user.score += REWARD;
		JsonObject reply = StubServer.ok();
		reply.addProperty("card_id", card.id);
		reply.addProperty("circle_id", card.circleId);
		reply.addProperty("poi_id", card.poiId);
		reply.addProperty("message", "获得 经验+" + REWARD + "  积分+" + REWARD);
		return reply;
	}

	/**
	 * A page of user_id's cards: newest first, or nearest to (lat, lon) with sort_type=distance,
	 * of city_code when given; with the cities of all their cards and their counts.
	 */
	private JsonObject diary(StubServer.Request request) {
		Store.User user = store.userOrRefuse(request.intParam("user_id", 0));
		String city = request.param("city_code");
		List<Store.Card> found = new ArrayList<Store.Card>();
		Set<String> cities = new LinkedHashSet<String>();
		int praised = 0;
		int count = 0;
		for (Store.Card card : store.cards.values()) {
			if (card.userId != user.id) {
				continue;
			}
			count++;
			praised += card.likers.size();
			if (!card.cityCode.isEmpty() && !card.cityCode.equals("china")) {
				cities.add(card.cityCode);
			}
			if (city == null || city.equals(card.cityCode)) {
				found.add(card);
			}
		}
		if ("distance".equals(request.param("sort_type"))) {
			double lat = request.doubleParam("lat", 0);
			double lon = request.doubleParam("lon", 0);
			found.sort(Comparator.comparingDouble(card -> distance(lat, lon, card.lat, card.lon)));
		} else {
			found.sort(Store.NEWEST);
		}
		JsonArray cards = new JsonArray();
		for (Store.Card card : request.page(found, DIARY_PAGE_SIZE)) {
			cards.add(store.cardJson(card, request.user));
		}
		JsonArray cityCodes = new JsonArray();
		for (String code : cities) {
			cityCodes.add(code);
		}
		JsonObject json = new JsonObject();
		json.addProperty("avatar", store.url(user.avatar));
		json.addProperty("pic_sum", count);
		json.addProperty("fans_count", store.fans(user.id).size());
		json.addProperty("follow_count", user.follows.size());
		json.addProperty("be_praised_count", praised);
		json.addProperty("introduction", user.introduction);
		JsonObject reply = StubServer.ok();
		reply.add("cards", cards);
		reply.addProperty("skip_item_count", 0);
		reply.addProperty("page_size", DIARY_PAGE_SIZE);
		reply.add("city_code", cityCodes);
		reply.add("user", json);
		return reply;
	}

	/** Metres between two points on the earth, along its surface. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The signed-in user deletes a card of theirs. */
	private JsonObject delete(StubServer.Request request) {
		Store.User user = request.requireUser();
		Store.Card card = store.cards.get(request.intParam("card_id", 0));
		if (card == null || card.userId != user.id) {
			throw new StubServer.Refusal("无法删除这张卡片");
		}
		store.cards.remove(card.id);
		return StubServer.ok();
	}

	/** A share of a card to a platform, as a picture kind. */
	private JsonObject share(StubServer.Request request) {
		JsonObject entry = new JsonObject();
		entry.addProperty("user_id", request.intParam("user_id", 0));
		entry.addProperty("card_id", request.intParam("card_id", 0));
		entry.addProperty("share_platform", request.param("share_platform", ""));
		entry.addProperty("kind", request.param("kind", ""));
		entry.addProperty("platform", request.param("platform", ""));
		store.shares.add(entry);
		return StubServer.ok();
	}
}
