/*
 * Public fields for a response made of a list of user strings, a list of Post entries and two int
 * counters. Post in turn nests Tag and Comment lists. Post, Tag and Comment are inner classes
 * rather than static ones, so each instance is tied to an enclosing object.
 */
package com.solnonor.in.data;

import java.util.List;

public class PostJSON {
	public List<String> users;
	public List<Post> cards;
	public int result_code;
	public int skip_item_count;

	public class Post {
		public List<String> dish_urls;
		public List<Tag> tags;
		/**
		 * Keeps "china" when no value is ever assigned.
		 */
		public String city_code = "china";
		public int post_user_id;
		public String comment;
		public int card_id;
		public String kind;
		public String rest_name;
		public String address;
		public int praised;
		public String share_id;
		/**
		 * Coordinates and price are kept as strings here.
		 */
		public String lat;
		public String poi_id;
		public int desired;
		public String recommend_category;
		public int praise_count;
		public String price;
		public String lon;
		/**
		 * Starts at -1 rather than 0, so an unset value can be told from 0.
		 */
		public int item_id = -1;
		public long post_at;
		public List<Comment> comments;
		public String rest_phone;
		public int recommend_id;
		public int create_user_id;
		public int circle_id;
        public List<Integer> all;

		public class Tag {
			public int card_id;
			public String name;
			public String x_percent;
			public String y_percent;
			public String kind;
			public String align;
		}

		public class Comment {
			public long comment_created_at;
			public String content;
			public int comment_parent_user_id;
			public int comment_user_id;
			public int id;
		}
	}
}
