package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The stub server's state, in memory: users and their follows, cards with their likes, wants and
 * comments, what happened to whom (for the messages endpoint), stored files, and the rest of the
 * seed (comment suggestions, album backgrounds, the find list's recommendations, dinner dates,
 * topics, terms, mall items). Cards come only from uploads: the seed holds none. Endpoints run one
 * at a time on it; only the stored files are also read outside that turn, by /files/.
 */
public class Store {

	/** Where seed.json and the seeded pictures lie, relative to the project's root. */
	static final Path SEED_DIR = Paths.get("stubs", "server");

	public static class User {
		public int id;
		public String nickname;
		public String pinyin;
		public String phone = "";
		public int gender;
		public String avatar = "";
		public String introduction = "";
		public int exp = 1;
		public int score;
		public String token;
		public double lat;
		public double lon;
		public Integer inviterId;
		public String pushToken;
		/** The ids this user follows, oldest first. */
		public final Set<Integer> follows = new LinkedHashSet<Integer>();
		/** Private remark names this user gave to others. */
		public final Map<Integer, String> remarks = new HashMap<Integer, String>();
	}

	public static class Tag {
		public String name;
		public double xPercent;
		public double yPercent;
		/** 101 text, 102 price, 103 location, as the app's PostTag. */
		public int kind = 101;
		public boolean rotated;
	}

	public static class Comment {
		public int id;
		public int userId;
		/** The replied-to user, 0 for none. */
		public int parentUserId;
		public String content;
		public long createdAt;
	}

	public static class Card {
		public int id;
		public int userId;
		public String comment = "";
		public String restName = "";
		public String poiId = "";
		public String address = "";
		public String restPhone = "";
		public String cityCode = "china";
		public double lat;
		public double lon;
		public String price = "";
		/** 1 breakfast, 2 lunch, 3 dinner, 4 late-night, 5 afternoon tea. */
		public int mealType = 3;
		/** 1 liked, 0 a rant (the tucao feed's), as the card editor's cardtype. */
		public int kind = 1;
		public boolean showInCardList = true;
		public long postAt;
		public String shareId = "";
		public int circleId;
		public final List<String> dishUrls = new ArrayList<String>();
		public final List<Tag> tags = new ArrayList<Tag>();
		/** Likers, newest first. */
		public final List<Integer> likers = new ArrayList<Integer>();
		public final List<Integer> desirers = new ArrayList<Integer>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	/** Something a user did that another is told of: "follow", "like", "want", "comment", "invite". */
	public static class Happening {
		public int id;
		public String kind;
		public int actorId;
		public int targetUserId;
		public Integer cardId;
		public Integer commentId;
		public String text;
		public long time;
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<Integer, Card> cards = new LinkedHashMap<Integer, Card>();
	public final List<Happening> happenings = new ArrayList<Happening>();
	/** Feedback the users sent, and the gifts they redeemed, newest last. */
	public final List<JsonObject> feedback = new ArrayList<JsonObject>();
	public final List<JsonObject> redeemRecords = new ArrayList<JsonObject>();
	/** The shares of cards to other platforms that the app reported, oldest first. */
	public final List<JsonObject> shares = new ArrayList<JsonObject>();
	/** The seed's other data (topics, dinner dates, mall items, ...), each under its own key. */
	public JsonObject seed = new JsonObject();
	/** The server's own address, which turns the stored "/files/..." paths into URLs. */
	public String baseUrl = "";
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private int nextId = 1000;

	/** A store holding the users and data of seed.json, and the seeded pictures beside it. */
	public static Store seeded() throws IOException {
		Store store = new Store();
		try (Reader reader = Files.newBufferedReader(SEED_DIR.resolve("seed.json"), StandardCharsets.UTF_8)) {
			store.seed = new Gson().fromJson(reader, JsonObject.class);
		}
		for (User user : new Gson().fromJson(store.seed.remove("users"), User[].class)) {
			store.users.put(user.id, user);
		}
		try (java.util.stream.Stream<Path> pictures = Files.list(SEED_DIR.resolve("files"))) {
			for (Path picture : (Iterable<Path>) pictures::iterator) {
				store.files.put(picture.getFileName().toString(), Files.readAllBytes(picture));
			}
		}
		return store;
	}

	/** The item of the seed's array under key whose "id" is id, or null. */
	public JsonObject seedItem(String key, int id) {
		for (JsonElement element : seed.getAsJsonArray(key)) {
			if (element.getAsJsonObject().get("id").getAsInt() == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** Newest cards first. */
	public static final Comparator<Card> NEWEST = (a, b) -> Long.compare(b.postAt, a.postAt);

	/** The cards that match, in this order. */
	public List<Card> cardsWhere(Predicate<Card> matches, Comparator<Card> order) {
		List<Card> found = new ArrayList<Card>();
		for (Card card : cards.values()) {
			if (matches.test(card)) {
				found.add(card);
			}
		}
		found.sort(order);
		return found;
	}

	public int newId() {
		return ++nextId;
	}

	public User userByToken(String token) {
		if (token == null) {
			return null;
		}
		for (User user : users.values()) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		return null;
	}

	public User user(int id) {
		return users.get(id);
	}

	/** The user of this id; refuses the request when there is none. */
	public User userOrRefuse(int id) {
		User user = users.get(id);
		if (user == null) {
			throw new StubServer.Refusal("用户不存在");
		}
		return user;
	}

	/** The card of this id; refuses the request when there is none. */
	public Card cardOrRefuse(int id) {
		Card card = cards.get(id);
		if (card == null) {
			throw new StubServer.Refusal("卡片不存在");
		}
		return card;
	}

	/** The users who follow userId. */
	public List<User> fans(int userId) {
		List<User> fans = new ArrayList<User>();
		for (User user : users.values()) {
			if (user.follows.contains(userId)) {
				fans.add(user);
			}
		}
		return fans;
	}

	/** The users whom userId follows. */
	public List<User> followed(int userId) {
		List<User> followed = new ArrayList<User>();
		for (User user : users.values()) {
			if (follows(userId, user.id)) {
				followed.add(user);
			}
		}
		return followed;
	}

	public boolean follows(int who, int whom) {
		User user = users.get(who);
		return user != null && user.follows.contains(whom);
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	/** Stores a picture and answers the URL path under which /files/ serves it. */
	public String putFile(String extension, byte[] data) {
		String name = "f" + newId() + extension;
		files.put(name, data);
		return "/files/" + name;
	}

	/** A stored path such as "/files/a.png" as a full URL; other text as it is. */
	public String url(String path) {
		return path != null && path.startsWith("/") ? baseUrl + path : path;
	}

	/** A copy of a seeded item, its picture's stored path under field turned into a full URL. */
	public JsonObject withUrl(JsonElement item, String field) {
		JsonObject copy = item.getAsJsonObject().deepCopy();
		copy.addProperty(field, url(copy.get(field).getAsString()));
		return copy;
	}

	/** The photos of the user's newest cards as URLs, newest first, at most max of them. */
	public JsonArray newestPhotos(int userId, int max) {
		JsonArray urls = new JsonArray();
		for (Card card : cardsWhere(card -> card.userId == userId, NEWEST)) {
			for (int i = 0; i < card.dishUrls.size() && urls.size() < max; i++) {
				urls.add(url(card.dishUrls.get(i)));
			}
		}
		return urls;
	}

	public Happening happen(String kind, int actorId, int targetUserId, Integer cardId) {
		Happening happening = new Happening();
		happening.id = newId();
		happening.kind = kind;
		happening.actorId = actorId;
		happening.targetUserId = targetUserId;
		happening.cardId = cardId;
		happening.time = System.currentTimeMillis();
		happenings.add(happening);
		return happening;
	}

	/** The user's name, avatar, gender and experience, as every reply that shows a user holds them. */
	public void addUserFields(JsonObject json, User user) {
		json.addProperty("nickname", user.nickname);
		json.addProperty("avatar", url(user.avatar));
		json.addProperty("gender", user.gender);
		json.addProperty("user_exp", user.exp);
	}

	/**
	 * The viewer joins the card's likers or desirers (markers), newest first, unless already there;
	 * the card's owner, if another user, is told of it as kind.
	 */
	public void mark(Card card, List<Integer> markers, User viewer, String kind) {
		if (!markers.contains(viewer.id)) {
			markers.add(0, viewer.id);
			if (card.userId != viewer.id) {
				happen(kind, viewer.id, card.userId, card.id);
			}
		}
	}

	/** A user as the lists show them to viewer: followed and both are the viewer's follow state. */
	public JsonObject userJson(User user, User viewer) {
		JsonObject json = new JsonObject();
		json.addProperty("id", user.id);
		addUserFields(json, user);
		json.addProperty("pinyin", user.pinyin);
		json.addProperty("phone", user.phone);
		json.addProperty("introduction", user.introduction);
		json.addProperty("exp", user.exp);
		String remark = viewer == null ? null : viewer.remarks.get(user.id);
		json.addProperty("remark_name", remark == null ? "" : remark);
		boolean followed = viewer != null && viewer.follows.contains(user.id);
		boolean both = followed && user.follows.contains(viewer.id);
		json.addProperty("followed", followed ? 1 : 0);
		json.addProperty("both", both ? 1 : 0);
		json.addProperty("friendship", both ? "friend" : followed ? "follow" : "stranger");
		return json;
	}

	/** These users as the lists show them to viewer. */
	public JsonArray usersJson(List<User> users, User viewer) {
		JsonArray json = new JsonArray();
		for (User user : users) {
			json.add(userJson(user, viewer));
		}
		return json;
	}

	/** A card in the feeds' form: PostJSON's fields, the poster, the likers and the comments. */
	public JsonObject cardJson(Card card, User viewer) {
		JsonObject json = new JsonObject();
		User poster = users.get(card.userId);
		json.addProperty("card_id", card.id);
		json.addProperty("post_user_id", card.userId);
		json.addProperty("create_user_id", card.userId);
		addUserFields(json, poster);
		json.addProperty("comment", card.comment);
		json.addProperty("kind", card.kind);
		json.addProperty("type", card.mealType);
		json.addProperty("rest_name", card.restName);
		json.addProperty("address", card.address);
		json.addProperty("rest_phone", card.restPhone);
		json.addProperty("poi_id", card.poiId);
		json.addProperty("city_code", card.cityCode);
		json.addProperty("lat", String.valueOf(card.lat));
		json.addProperty("lon", String.valueOf(card.lon));
		json.addProperty("price", card.price);
		json.addProperty("post_at", card.postAt);
		json.addProperty("share_id", card.shareId);
		json.addProperty("circle_id", card.circleId);
		// The recommend feed's cards are the ones that are not rants (CardEndpoints).
		json.addProperty("recommend_id", card.kind == 1 ? card.id : 0);
		json.addProperty("praised", viewer != null && card.likers.contains(viewer.id) ? 1 : 0);
		json.addProperty("praise_count", card.likers.size());
		json.addProperty("desired", viewer != null && card.desirers.contains(viewer.id) ? 1 : 0);
		json.addProperty("desire_count", card.desirers.size());
		JsonArray urls = new JsonArray();
		for (String url : card.dishUrls) {
			urls.add(url(url));
		}
		json.add("dish_urls", urls);
		JsonArray tags = new JsonArray();
		for (Tag tag : card.tags) {
			JsonObject t = new JsonObject();
			t.addProperty("card_id", card.id);
			t.addProperty("name", tag.name);
			t.addProperty("x_percent", String.valueOf(tag.xPercent));
			t.addProperty("y_percent", String.valueOf(tag.yPercent));
			t.addProperty("kind", String.valueOf(tag.kind));
			t.addProperty("align", tag.rotated ? "right" : "left");
			tags.add(t);
		}
		json.add("tags", tags);
		JsonArray socials = new JsonArray();
		for (int likerId : card.likers) {
			User liker = users.get(likerId);
			JsonObject s = new JsonObject();
			s.addProperty("id", liker.id);
			s.addProperty("nickname", liker.nickname);
			s.addProperty("avatar", url(liker.avatar));
			s.addProperty("gender", liker.gender);
			socials.add(s);
		}
		json.add("socials", socials);
		JsonArray comments = new JsonArray();
		for (Comment comment : card.comments) {
			User author = users.get(comment.userId);
			User parent = users.get(comment.parentUserId);
			JsonObject c = new JsonObject();
			c.addProperty("id", comment.id);
			c.addProperty("content", comment.content);
			c.addProperty("comment_user_id", comment.userId);
			c.addProperty("nickname", author.nickname);
			c.addProperty("avatar", url(author.avatar));
			c.addProperty("user_exp", author.exp);
			c.addProperty("comment_parent_user_id", comment.parentUserId);
			c.addProperty("parent_nickname", parent == null ? "" : parent.nickname);
			c.addProperty("comment_created_at", comment.createdAt);
			comments.add(c);
		}
		json.add("comments", comments);
		return json;
	}
}
