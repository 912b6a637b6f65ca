package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * The discover feeds and what a viewer does to a card in them: like, comment (or reply), delete
 * one's comment. A feed is a page (page 1 first, PAGE_SIZE cards) of the matching cards; the cards
 * of that page not shown in card lists are left out and counted in skip_item_count.
 */
class CardEndpoints {

	static final int PAGE_SIZE = 15;

	private final Store store;

	CardEndpoints(Store store) {
		this.store = store;
	}

	void register(StubServer server) {
		// Every card but a rant is recommended as it comes in: the latest recommended first.
		server.route("/v2/discover/recommend", request -> feed(request,
				card -> card.kind == 1 && request.inCity(card.cityCode), (a, b) -> Integer.compare(b.id, a.id)));
		server.route("/v2/discover/friends", request -> {
			Store.User viewer = request.requireUser();
			return feed(request, card -> card.userId == viewer.id || viewer.follows.contains(card.userId), Store.NEWEST);
		});
		server.route("/v2/discover/latest", request -> feed(request, card -> request.inCity(card.cityCode), Store.NEWEST));
		server.route("/v2/discover/intra_city", request -> feed(request, card -> request.inCity(card.cityCode), Store.NEWEST));
		server.route("/v2/discover/tucao", request -> feed(request, card -> card.kind == 0, Store.NEWEST));
		server.route("/cards/like", this::like);
		server.route("/cards/comment", this::comment);
		server.route("/cards/comment/delete", this::deleteComment);
	}

	private JsonObject feed(StubServer.Request request, Predicate<Store.Card> matches,
			Comparator<Store.Card> order) {
		JsonArray cards = new JsonArray();
		int skipped = 0;
		for (Store.Card card : request.page(store.cardsWhere(matches, order), PAGE_SIZE)) {
			if (card.showInCardList) {
				cards.add(store.cardJson(card, request.user));
			} else {
				skipped++;
			}
		}
		JsonObject reply = StubServer.ok();
		reply.add("cards", cards);
		reply.addProperty("skip_item_count", skipped);
		reply.addProperty("page_size", PAGE_SIZE);
		return reply;
	}

	/** The viewer likes the card (once); the card's first like earns the viewer 1 experience. */
	private JsonObject like(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		Store.Card card = store.cardOrRefuse(request.intParam("card_id", 0));
		boolean first = card.likers.isEmpty();
		if (first) {
			viewer.exp++;
		}
		store.mark(card, card.likers, viewer, "like");
		JsonObject reply = StubServer.ok();
		reply.addProperty("first", first ? 1 : 0);
		return reply;
	}

	/** A comment on the card, or with parent_id a reply to that user; content is Base64 text. */
	private JsonObject comment(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		Store.Card card = store.cardOrRefuse(request.intParam("card_id", 0));
		Store.Comment comment = new Store.Comment();
		comment.id = store.newId();
		comment.userId = viewer.id;
		comment.parentUserId = request.intParam("parent_id", 0);
		comment.content = new String(Base64.getMimeDecoder().decode(request.param("content", "")),
				StandardCharsets.UTF_8);
		comment.createdAt = System.currentTimeMillis();
		card.comments.add(comment);
		int told = comment.parentUserId != 0 ? comment.parentUserId : card.userId;
		if (told != viewer.id) {
			Store.Happening happening = store.happen("comment", viewer.id, told, card.id);
			happening.commentId = comment.id;
			happening.text = comment.content;
		}
		JsonObject reply = StubServer.ok();
		reply.addProperty("comment_id", comment.id);
		return reply;
	}

	/** Deletes one of the viewer's own comments, and the notice of it. */
	private JsonObject deleteComment(StubServer.Request request) {
		Store.User viewer = request.requireUser();
		int id = request.intParam("comment_id", 0);
		for (Store.Card card : store.cards.values()) {
			for (Iterator<Store.Comment> it = card.comments.iterator(); it.hasNext();) {
				Store.Comment comment = it.next();
				if (comment.id == id) {
					if (comment.userId != viewer.id) {
						throw new StubServer.Refusal("只能删除自己的评论");
					}
					it.remove();
					store.happenings.removeIf(happening -> Integer.valueOf(id).equals(happening.commentId));
					return StubServer.ok();
				}
			}
		}
		throw new StubServer.Refusal("评论不存在");
	}
}
