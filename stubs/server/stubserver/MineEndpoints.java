package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The mine, find and friends tabs: a user's experience, album backgrounds ("backgrounds" in
 * seed.json, by user id) and introduction, the points mall's sign-in link, the find list (the
 * recommended users of "find_recommend" with their cards' photos, and the topics of "topics" in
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
		Store.User user = store.user(request.intParam("user_id", 0));
		if (user == null) {
			throw new StubServer.Refusal("用户不存在");
		}
		JsonArray backgrounds = new JsonArray();
		JsonArray seeded = store.seed.getAsJsonObject("backgrounds").getAsJsonArray(String.valueOf(user.id));
		for (int i = 0; seeded != null && i < seeded.size(); i++) {
			JsonObject background = seeded.get(i).getAsJsonObject().deepCopy();
			background.addProperty("url", store.url(background.get("url").getAsString()));
			backgrounds.add(background);
		}
		JsonObject reply = StubServer.ok();
		reply.add("backgrounds", backgrounds);
		boolean byDefault = user.introduction.isEmpty();
		reply.addProperty("introduction", byDefault ? DEFAULT_INTRODUCTION : user.introduction);
		reply.addProperty("default_introduction", byDefault ? 1 : 0);
		return reply;
	}

	/** The link that signs the user into the points mall, which shows their score. */
	private JsonObject duibaLogin(StubServer.Request request) {
		JsonObject reply = StubServer.ok();
		reply.addProperty("url", store.url("/duiba/mall?uid=" + request.requireUser().id));
		return reply;
	}

	private JsonObject duibaMall(StubServer.Request request) {
		Store.User user = store.user(request.intParam("uid", 0));
		if (user == null) {
			throw new StubServer.Refusal("用户不存在");
		}
		JsonObject reply = StubServer.ok();
		reply.addProperty("credits", user.score);
		return reply;
	}

	/**
	 * On every page: the first recommended user, other than the viewer, with the photos of three
	 * cards to show (the find list draws three; none is recommended while nobody has three), then
	 * that page of the topics.
	 */
	private JsonObject find(StubServer.Request request) {
		JsonObject reply = StubServer.ok();
		for (JsonElement element : store.seed.getAsJsonArray("find_recommend")) {
			JsonObject recommend = element.getAsJsonObject();
			Store.User user = store.user(recommend.get("user_id").getAsInt());
			JsonArray urls = store.newestPhotos(user.id, 3);
			if (user != request.user && urls.size() == 3) {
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
		JsonArray topics = store.seed.getAsJsonArray("topics");
		JsonArray page = new JsonArray();
		int skip = (Math.max(request.intParam("page", 1), 1) - 1) * FIND_PAGE_SIZE;
		for (int i = skip; i < topics.size() && i < skip + FIND_PAGE_SIZE; i++) {
			JsonObject topic = topics.get(i).getAsJsonObject().deepCopy();
			topic.addProperty("img", store.url(topic.get("img").getAsString()));
			page.add(topic);
		}
		reply.addProperty("page_size", FIND_PAGE_SIZE);
		reply.add("recommend_lists", page);
		return reply;
	}

	/** Both lists, always: whom the viewer follows, and who follows the viewer. */
	private JsonObject contacts(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		JsonArray follows = new JsonArray();
		JsonArray fans = new JsonArray();
		for (Store.User user : store.users.values()) {
			if (viewer.follows.contains(user.id)) {
				follows.add(store.userJson(user, viewer));
			}
			if (user.follows.contains(viewer.id)) {
				fans.add(store.userJson(user, viewer));
			}
		}
		JsonObject reply = StubServer.ok();
		reply.add("follows", follows);
		reply.add("fans", fans);
		return reply;
	}
}
