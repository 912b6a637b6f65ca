package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The message box's endpoint: what happened to the signed-in user since their last fetch, told
 * once, as notification rows (with their History type: 30 new fan, 12 like, 1 want, 3 comment on
 * a card still there) and the friend arrays (a new fan's request, an invitee's reward); and the
 * upload of the user's push token.
 */
class MessageEndpoints {

	private static final String[] FRIEND_ARRAYS = { "request_add_friend", "pass_add_friend", "reject",
			"invite_reward", "new_friend", "delete_friend", "merge_poi" };

	private final Store store;
	/** Per user, the id of the last happening told. */
	private final Map<Integer, Integer> told = new HashMap<Integer, Integer>();

	MessageEndpoints(Store store) {
		this.store = store;
	}

	void register(StubServer server) {
		server.route("/messages", this::messages);
		server.route("/push_token", this::pushToken);
	}

	private JsonObject messages(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		JsonObject reply = StubServer.ok();
		for (String name : FRIEND_ARRAYS) {
			reply.add(name, new JsonArray());
		}
		JsonArray rows = new JsonArray();
		int last = told.containsKey(viewer.id) ? told.get(viewer.id) : 0;
		for (Store.Happening happening : store.happenings) {
			if (happening.targetUserId != viewer.id || happening.id <= last) {
				continue;
			}
			last = happening.id;
			Store.User actor = store.user(happening.actorId);
			JsonObject row = new JsonObject();
			row.addProperty("user_id", actor.id);
			store.addUserFields(row, actor);
			row.addProperty("created_at", happening.time);
			if (happening.kind.equals("invite")) {
				row.addProperty("msg", happening.text);
				reply.getAsJsonArray("invite_reward").add(row);
				continue;
			}
			Store.Card card = happening.cardId == null ? null : store.cards.get(happening.cardId);
			if (card != null) {
				row.addProperty("card_id", card.id);
				row.addProperty("post_user_id", card.userId);
				row.addProperty("post_at", card.postAt);
				row.addProperty("source_post_at", card.postAt);
				row.addProperty("image", card.dishUrls.isEmpty() ? "" : store.url(card.dishUrls.get(0)));
			}
			if (happening.kind.equals("follow")) {
				reply.getAsJsonArray("request_add_friend").add(store.userJson(actor, viewer));
				row.addProperty("type", 30);
				// The button of a new-fan row: 1 when the viewer follows the fan already.
				row.addProperty("card_id", viewer.follows.contains(actor.id) ? 1 : 0);
				row.addProperty("description", happening.text);
			} else if (card == null) {
				continue;
			} else if (happening.kind.equals("like")) {
				row.addProperty("type", 12);
			} else if (happening.kind.equals("want")) {
				row.addProperty("type", 1);
			} else if (happening.kind.equals("comment")) {
				row.addProperty("type", 3);
				row.addProperty("comment", happening.text);
				for (Store.Comment comment : card.comments) {
					Store.User parent = store.user(comment.parentUserId);
					if (happening.commentId.equals(comment.id) && parent != null) {
						row.addProperty("parent_id", parent.id);
						row.addProperty("parent_nickname", parent.nickname);
					}
				}
			} else {
				continue;
			}
			rows.add(row);
		}
		told.put(viewer.id, last);
		reply.add("messages", rows);
		return reply;
	}

	private JsonObject pushToken(StubServer.Request request) {
		request.requireUser().pushToken = request.param("push_token");
		return StubServer.ok();
	}
}
