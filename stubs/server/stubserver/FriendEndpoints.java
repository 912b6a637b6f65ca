package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow graph: follow and unfollow, a user's follows and fans (30 a page), recommended users,
 * the inviter code of the profile, and the comment suggestions ("comment_suggestions" in seed.json)
 * with the count of their use.
 */
class FriendEndpoints {

	static final int PAGE_SIZE = 30;
	static final int SUGGESTION_PAGE_SIZE = 10;

	private final Store store;

	FriendEndpoints(Store store) {
		this.store = store;
	}

	void register(StubServer server) {
		server.route("/friends/add", this::add);
		server.route("/friends/delete", this::delete);
		server.route("/friends/follows", request -> list(request, true));
		server.route("/friends/fans", request -> list(request, false));
		server.route("/users/recommend", this::recommend);
		server.route("/users/profile", this::profile);
		server.route("/comment_suggestions", this::suggestions);
		server.route("/statistics/comment", this::suggestionUsed);
	}

	/** The viewer follows user_id; a new follow is the target's new-fan notice. */
	private JsonObject add(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		Store.User target = store.user(request.intParam("user_id", 0));
		if (target == null || target == viewer) {
			throw new StubServer.Refusal("无法关注该用户");
		}
		if (viewer.follows.add(target.id)) {
			store.happen("follow", viewer.id, target.id, null).text = request.param("req_msg", "");
		}
		return StubServer.ok();
	}

	private JsonObject delete(StubServer.Request request) {
		request.requireUser().follows.remove(request.intParam("delete_user_id", 0));
		return StubServer.ok();
	}

	/** The users that user_id follows (or, for fans, that follow user_id), seen by the viewer. */
	private JsonObject list(StubServer.Request request, boolean follows) {
		int userId = request.intParam("user_id", 0);
		List<Store.User> users = follows ? store.followed(userId) : store.fans(userId);
		JsonObject reply = StubServer.ok();
		reply.add("users", store.usersJson(request.page(users, PAGE_SIZE), request.user));
		reply.addProperty("page_size", PAGE_SIZE);
		reply.addProperty("skip_item_count", 0);
		return reply;
	}

	/** Every other user, with the photos of their latest cards and where they are. */
	private JsonObject recommend(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		JsonArray users = new JsonArray();
		for (Store.User user : store.users.values()) {
			if (user == viewer) {
				continue;
			}
			JsonObject json = store.userJson(user, viewer);
			json.add("urls", store.newestPhotos(user.id, 3));
			json.addProperty("lat", user.lat);
			json.addProperty("lon", user.lon);
			users.add(json);
		}
		JsonObject reply = StubServer.ok();
		reply.add("users", users);
		return reply;
	}

	/**
	 * Takes the inviter's id: both the inviter and the viewer get experience +50 and score +20, and
	 * the inviter is told of it.
	 */
	private JsonObject profile(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		String code = request.param("inviter_user_id", "").trim();
		if (code.isEmpty()) {
			return StubServer.ok();
		}
		Store.User inviter = store.user(request.intParam("inviter_user_id", 0));
		if (inviter == null || inviter == viewer) {
			throw new StubServer.Refusal("邀请人不存在");
		}
		if (viewer.inviterId != null) {
			throw new StubServer.Refusal("已经填写过邀请人");
		}
		viewer.inviterId = inviter.id;
		for (Store.User user : new Store.User[] { viewer, inviter }) {
			user.exp += 50;
			user.score += 20;
		}
		store.happen("invite", viewer.id, inviter.id, null).text = viewer.nickname + "填写了你的邀请码：经验+50  积分+20";
		return StubServer.ok();
	}

	/** The suggestions whose content or author holds the keyword, a page at a time (page 1 first). */
	private JsonObject suggestions(StubServer.Request request) {
		String keyword = request.param("keyword", "");
		int page = request.pageNumber();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : store.seed.getAsJsonArray("comment_suggestions")) {
			JsonObject suggestion = element.getAsJsonObject();
			if (suggestion.get("content").getAsString().contains(keyword)
					|| suggestion.get("nickname").getAsString().contains(keyword)) {
				found.add(suggestion);
			}
		}
		JsonArray suggestions = new JsonArray();
		for (JsonObject suggestion : request.page(found, SUGGESTION_PAGE_SIZE)) {
			suggestions.add(suggestion);
		}
		JsonObject reply = StubServer.ok();
		reply.add("suggestions", suggestions);
		reply.addProperty("page", page);
		reply.addProperty("page_size", SUGGESTION_PAGE_SIZE);
		return reply;
	}

	/** A card was published with suggestion comment_id: counts its use. */
	private JsonObject suggestionUsed(StubServer.Request request) {
		JsonObject suggestion = store.seedItem("comment_suggestions", request.intParam("comment_id", 0));
		if (suggestion != null) {
			suggestion.addProperty("used", suggestion.has("used") ? suggestion.get("used").getAsInt() + 1 : 1);
		}
		return StubServer.ok();
	}
}
