package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The mine, find and friends tabs: a user's experience, album backgrounds ("backgrounds" in
 * seed.json, by user id) and introduction, the points mall's sign-in link and its page, the find
 * list (a recommended user of "find_recommend" with three photos, and the topics of "topics" in
 * seed.json, 10 a page) and the signed-in user's follows and fans from the follow graph.
 */
class MineEndpoints {

	static final int FIND_PAGE_SIZE = 10;
	static final String DEFAULT_INTRODUCTION = "还没有写下自我介绍";

	private final Store store;

	MineEndpoints(Store store) {
		this.store = store;
	}

	void register(StubServer server) {
		server.route("/users/exp", this::exp);
		server.route("/users/backgrounds", this::backgrounds);
		server.route("/duiba/login", this::duibaLogin);
		server.route("/duiba/mall", this::duibaMall);
		server.route("/find", this::find);
		server.route("/contacts", this::contacts);
	}

	private JsonObject exp(StubServer.Request request) {
		JsonObject reply = StubServer.ok();
		reply.addProperty("user_exp", request.requireUser().exp);
		return reply;
	}

	/** user_id's backgrounds, and their introduction or, when they wrote none, the default one. */
	private JsonObject backgrounds(StubServer.Request request) {
		Store.User user = store.userOrRefuse(request.intParam("user_id", 0));
		JsonObject reply = StubServer.ok();
		reply.add("backgrounds", backgrounds(user));
		boolean byDefault = user.introduction.isEmpty();
		reply.addProperty("introduction", byDefault ? DEFAULT_INTRODUCTION : user.introduction);
		reply.addProperty("default_introduction", byDefault ? 1 : 0);
		return reply;
	}

	/** The user's seeded backgrounds, their pictures as URLs. */
	private JsonArray backgrounds(Store.User user) {
		JsonArray backgrounds = new JsonArray();
		JsonArray seeded = store.seed.getAsJsonObject("backgrounds").getAsJsonArray(String.valueOf(user.id));
		for (int i = 0; seeded != null && i < seeded.size(); i++) {
			backgrounds.add(store.withUrl(seeded.get(i), "url"));
		}
		return backgrounds;
	}

	/** The link that signs the user into the points mall, which shows their score. */
	private JsonObject duibaLogin(StubServer.Request request) {
		JsonObject reply = StubServer.ok();
		reply.addProperty("url", store.url("/duiba/mall?uid=" + request.requireUser().id));
		return reply;
	}

	/** The points mall's page, which the app's web view shows: the user's score. */
	private Object duibaMall(StubServer.Request request) {
		Store.User user = store.userOrRefuse(request.intParam("uid", 0));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分商城</title></head>"
				+ "<body><p>我的积分：" + user.score + "</p></body></html>";
	}

	/**
	 * On every page: the first recommended user, other than the viewer, with up to three photos to
	 * show: those of their newest cards, then their album backgrounds. Then that page of the topics.
	 */
	private JsonObject find(StubServer.Request request) {
		JsonObject reply = StubServer.ok();
		for (JsonElement element : store.seed.getAsJsonArray("find_recommend")) {
			JsonObject recommend = element.getAsJsonObject();
			Store.User user = store.user(recommend.get("user_id").getAsInt());
			JsonArray urls = store.newestPhotos(user.id, 3);
			for (JsonElement background : backgrounds(user)) {
				if (urls.size() < 3) {
					urls.add(background.getAsJsonObject().get("url"));
				}
			}
			if (user != request.user) {
				JsonObject recommendUser = store.userJson(user, request.user);
				recommendUser.addProperty("id", recommend.get("id").getAsInt());
				recommendUser.addProperty("user_id", user.id);
				recommendUser.addProperty("title", recommend.get("title").getAsString());
				recommendUser.addProperty("description", recommend.get("description").getAsString());
				recommendUser.add("urls", urls);
				reply.add("recommend_user", recommendUser);
				break;
			}
		}
		JsonArray page = new JsonArray();
		for (JsonElement element : request.page(store.seed.getAsJsonArray("topics").asList(), FIND_PAGE_SIZE)) {
			page.add(store.withUrl(element, "img"));
		}
		reply.addProperty("page_size", FIND_PAGE_SIZE);
		reply.add("recommend_lists", page);
		return reply;
	}

	/** Both lists, always: whom the viewer follows, and who follows the viewer. */
	private JsonObject contacts(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		JsonObject reply = StubServer.ok();
		reply.add("follows", store.usersJson(store.followed(viewer.id), viewer));
		reply.add("fans", store.usersJson(store.fans(viewer.id), viewer));
		return reply;
	}
}
