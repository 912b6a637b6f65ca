package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics and dinner dates: a topic's page of cards (the cards carrying a tag named as the topic's
 * card_tag, newest first), wanting ("desire") a card, and the current and finished appointments
 * ("appointments" in seed.json, where "starts_in_hours" is turned into a time from now). A date
 * list page is 15 appointments (12 on the current list's page 1) of the city's (city_code, "china"
 * for all) appointments by publishers of the asked gender, newest first and, after page 1, no newer
 * than last_appointment_id; the unreviewed ones of the page are left out and counted in
 * skip_item_count.
 */
class TopicEndpoints {

	static final int TOPIC_PAGE_SIZE = 10;
	static final int DATE_FIRST_PAGE_SIZE = 12;
	static final int DATE_PAGE_SIZE = 15;

	private final Store store;

	TopicEndpoints(Store store) {
		this.store = store;
		for (JsonElement element : appointments()) {
			JsonObject appointment = element.getAsJsonObject();
			if (appointment.has("starts_in_hours")) {
				appointment.addProperty("time", System.currentTimeMillis()
						+ (long) (appointment.remove("starts_in_hours").getAsDouble() * 3600000));
			}
		}
	}

	void register(StubServer server) {
		server.route("/topics/cards", this::topic);
		server.route("/cards/desire", this::desire);
		server.route("/appointments", request -> dates(request, false));
		server.route("/appointments/finished", request -> dates(request, true));
	}

	private JsonArray appointments() {
		return store.seed.getAsJsonArray("appointments");
	}

	private JsonObject topic(StubServer.Request request) {
		JsonObject topic = store.seedItem("topics", request.intParam("id", 0));
		if (topic == null) {
			throw new StubServer.Refusal("专题不存在");
		}
		String tag = topic.get("card_tag").getAsString();
		List<Store.Card> found = store.cardsWhere(card -> !tag.isEmpty() && card.showInCardList
				&& card.tags.stream().anyMatch(t -> tag.equals(t.name)), Store.NEWEST);
		JsonArray cards = new JsonArray();
		for (Store.Card card : request.page(found, TOPIC_PAGE_SIZE)) {
			cards.add(store.cardJson(card, request.user));
		}
		JsonObject reply = StubServer.ok();
		reply.addProperty("title", topic.get("title").getAsString());
		reply.addProperty("description", topic.get("description").getAsString());
		reply.addProperty("card_tag", tag);
		reply.addProperty("img", store.url(topic.get("img").getAsString()));
		reply.addProperty("praise_card_list_id", topic.get("praise_card_list_id").getAsInt());
		reply.addProperty("page_size", TOPIC_PAGE_SIZE);
		reply.add("cards", cards);
		return reply;
	}

	/** The viewer wants the card (once), which the card's owner is told of. */
	private JsonObject desire(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		Store.Card card = store.cardOrRefuse(request.intParam("card_id", 0));
		store.mark(card, card.desirers, viewer, "want");
		return StubServer.ok();
	}

	private JsonObject dates(StubServer.Request request, boolean finished) {
		String gender = request.param("gender");
		int last = request.intParam("last_appointment_id", 0);
		long now = System.currentTimeMillis();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : appointments()) {
			JsonObject appointment = element.getAsJsonObject();
			Store.User publisher = store.user(appointment.get("user_id").getAsInt());
			if ((appointment.get("time").getAsLong() <= now) == finished
					&& request.inCity(appointment.get("city_code").getAsString())
					&& (gender == null || gender.equals(String.valueOf(publisher.gender)))
					&& (last == 0 || appointment.get("id").getAsInt() <= last)) {
				found.add(appointment);
			}
		}
		found.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		int page = request.pageNumber();
		int first = finished ? DATE_PAGE_SIZE : DATE_FIRST_PAGE_SIZE;
		int from = page == 1 ? 0 : first + (page - 2) * DATE_PAGE_SIZE;
		int size = page == 1 ? first : DATE_PAGE_SIZE;
		JsonArray items = new JsonArray();
		int skipped = 0;
		for (int i = from; i < found.size() && i < from + size; i++) {
			JsonObject appointment = found.get(i);
			if (appointment.get("check_status").getAsInt() != 1) {
				skipped++;
				continue;
			}
			Store.User publisher = store.user(appointment.get("user_id").getAsInt());
			JsonObject item = appointment.deepCopy();
			store.addUserFields(item, publisher);
			item.addProperty("status", finished ? 2 : 1);
			items.add(item);
		}
		JsonObject reply = StubServer.ok();
		reply.add("appointments", items);
		reply.addProperty("skip_item_count", skipped);
		return reply;
	}
}
