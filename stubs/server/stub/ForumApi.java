// Stand-in server for the app's tests (written from the app's callers: RedditImpl, JSONParser,
// DashboardTask and the screens): the forum API of talk.example / share.example / mirror1..5.example.
// The session is the reddit_session cookie set at /api/login2/ (the uh form field is ignored).
// Every answer is JSON; what the session may not do is answered {"json":{"errors":[[code, message]]}}.
//   GET  /r/<sr>[+<sr>...]/[hot|new|top|controversial|topcommented|random/].json?limit=&after=&t=
//        /r/friends/.json  /saved/.json  /user/<u>/submitted|liked|involved/.json
//        /user/<u>/followers.json  /user/<u>/following.json  /topkarma/top_followers_<lang>.html
//        /comments/<id>/.json  /message/inbox|unread/.json  /api/user_info_public/byname/<u>
//        /dashboard/<sr>.html
//   POST /api/login2/ /api/register /logout /api/update /api/password /api/vote /api/rate_link
//        /api/save /api/unsave /api/report /api/del /api/remove /api/approve /api/move_link
//        /api/friend /api/comment /api/submit_withtitle/ /api/follow /api/user_info_set /api/read_message
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import stub.HttpStandIn.Reply;
import stub.State.Board;
import stub.State.Comment;
import stub.State.Message;
import stub.State.Refused;
import stub.State.Session;
import stub.State.Story;
import stub.State.User;

class ForumApi {
	private static final Set<String> ORDERS = Set.of("hot", "new", "top", "controversial", "topcommented", "random");
	private static final Set<String> USER_LISTS = Set.of("submitted", "liked", "involved");
	private static final Set<String> SESSION_POSTS = Set.of("/api/update", "/api/vote", "/api/rate_link", "/api/save",
			"/api/unsave", "/api/report", "/api/del", "/api/remove", "/api/approve", "/api/move_link", "/api/friend",
			"/api/comment", "/api/submit_withtitle", "/api/follow", "/api/user_info_set", "/api/read_message");

	private final State state;

	ForumApi(State state) {
		this.state = state;
	}

	Reply handle(String method, String path, Map<String, String> query, Map<String, String> form, String token) {
		synchronized (state) {
			Session session = state.session(token);
			String me = session == null ? null : session.user;
			if (me != null) {
				state.user(me).lastVisit = State.now();
			}
			try {
				if (method.equals("GET")) {
					return get(path, query, me);
				}
				if (method.equals("POST")) {
					return post(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path,
							form, token, me);
				}
				return Reply.notFound();
			} catch (Refused r) {
				return Reply.json(errors(r.code, r.getMessage()));
			}
		}
	}

	// ------------------------------------------------------------------ GET

	private Reply get(String path, Map<String, String> q, String me) {
		String[] p = path.split("/"); // p[0] is ""
		int n = p.length;
		if (n == 3 && p[1].equals("dashboard") && p[2].endsWith(".html")) {
			return dashboard(p[2].substring(0, p[2].length() - 5));
		}
		if ((n == 4 || n == 5) && p[1].equals("r") && p[n - 1].equals(".json")) {
			String order = n == 5 ? p[3] : "hot";
			if (!ORDERS.contains(order)) {
				return Reply.notFound();
			}
			if (p[2].equals("friends")) {
				return stories(state.userStories(state.need(me), "friends"), q, me);
			}
			List<String> srs = new ArrayList<>();
			for (String sr : p[2].split("\\+")) {
				if (state.board(sr) != null) {
					srs.add(sr);
				}
			}
			if (srs.isEmpty()) {
				return Reply.notFound();
			}
			return stories(state.boardStories(srs, order, q.get("t")), q, me);
		}
		if (n == 3 && p[1].equals("saved") && p[2].equals(".json")) {
			return stories(state.userStories(state.need(me), "saved"), q, me);
		}
		if (n == 5 && p[1].equals("user") && USER_LISTS.contains(p[3]) && p[4].equals(".json")) {
			User u = state.user(p[2]);
			return u == null ? Reply.notFound() : stories(state.userStories(u, p[3]), q, me);
		}
		if (n == 4 && p[1].equals("user") && (p[3].equals("followers.json") || p[3].equals("following.json"))) {
			User u = state.user(p[2]);
			if (u == null) {
				return Reply.notFound();
			}
			List<User> users = p[3].startsWith("followers") ? state.followersOf(u) : state.followingOf(u);
			return Reply.json(page(users, q, x -> "t2_" + x.id, x -> thing("t2", followJson(x, me))));
		}
		if (n == 3 && p[1].equals("topkarma") && p[2].matches("top_followers_(en|cn)\\.html")) {
			List<User> users = new ArrayList<>(state.users.values());
			users.sort(Comparator.comparingInt((User u) -> state.followersOf(u).size()).reversed()
					.thenComparing(u -> u.name.toLowerCase()));
			return Reply.json(page(users, q, x -> "t2_" + x.id, x -> thing("t2", followJson(x, me))));
		}
		if (n == 4 && p[1].equals("comments") && p[3].equals(".json")) {
			return comments(p[2], me);
		}
		if (n == 4 && p[1].equals("message") && p[3].equals(".json") && (p[2].equals("inbox") || p[2].equals("unread"))) {
			List<Message> list = new ArrayList<>();
			for (Message m : state.messages(state.need(me).name)) {
				if (p[2].equals("inbox") || m.unread) {
					list.add(m);
				}
			}
			return Reply.json(page(list, q, Message::name, m -> thing("t4", messageJson(m))));
		}
		if (n == 5 && path.startsWith("/api/user_info_public/byname/")) {
			User u = state.user(p[4]);
			if (u == null) {
				JSONObject o = new JSONObject(true);
				o.put("status", "error");
				o.put("error", "USER_DOESNT_EXIST");
				return Reply.json(o);
			}
			if (me != null) {
				state.visit(me, u.name);
			}
			return Reply.json(state.profileJson(u, me));
		}
		return Reply.notFound();
	}

	private Reply stories(List<Story> list, Map<String, String> q, String me) {
		return Reply.json(page(list, q, Story::name, s -> thing("t3", state.storyJson(s, me))));
	}

	/** [story listing, comment tree]; an unknown or deleted story gives two empty listings (404). */
	private Reply comments(String id, String me) {
		Story s = state.story(id);
		JSONArray both = new JSONArray();
		if (s == null || s.deleted) {
			both.add(listing(new JSONArray(), null));
			both.add(listing(new JSONArray(), null));
			return Reply.json(404, both);
		}
		if (me != null) {
			s.readers.add(State.key(me));
		}
		JSONArray head = new JSONArray();
		head.add(thing("t3", state.storyJson(s, me)));
		both.add(listing(head, null));
		both.add(listing(tree(s.name(), me), null));
		return Reply.json(both);
	}

	private JSONArray tree(String parent, String me) {
		JSONArray a = new JSONArray();
		for (Comment c : state.children(parent)) {
			JSONObject d = state.commentJson(c, me);
			JSONArray replies = tree(c.name(), me);
			d.put("replies", replies.isEmpty() ? "" : listing(replies, null));
			a.add(thing("t1", d));
		}
		return a;
	}

	private Reply dashboard(String sr) {
		Board b = state.board(sr);
		if (b == null) {
			return Reply.notFound();
		}
		int links = 0, comments = 0;
		for (Story s : state.stories.values()) {
			if (State.visible(s) && s.sr.equals(b.sr)) {
				links++;
				comments += state.numComments(s);
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("sr_name", sr);
		o.put("sr_id", b.id);
		o.put("sr_desc", b.rules);
		o.put("sr_link_num", links);
		o.put("sr_comment_num", comments);
		o.put("last_update", (int) b.rulesUpdated);
		o.put("expire_minutes", 30);
		List<JSONObject> all = topUsers(b, "all");
		JSONObject top = all.isEmpty() ? topUser(b, state.user(b.mods.isEmpty() ? null : b.mods.get(0)), 0, 0)
				: all.get(0);
		o.put("topuser", top);
		o.put("top10user", all);
		o.put("top10user_week", topUsers(b, "week"));
		o.put("top10user_month", topUsers(b, "month"));
		JSONArray mods = new JSONArray();
		for (String m : b.mods) {
			User u = state.user(m);
			JSONObject mj = new JSONObject(true);
			mj.put("id", u == null ? 0 : (int) u.num);
			mj.put("name", m);
			mj.put("fname", u == null ? null : "t2_" + u.id);
			mods.add(mj);
		}
		o.put("sr_mods", mods);
		return Reply.json(o);
	}

	/** Up to 10 users by karma (story and comment points) earned in the board within t, then by activity. */
	private List<JSONObject> topUsers(Board b, String t) {
		long since = State.since(t);
		Map<String, int[]> k = new LinkedHashMap<>(); // user -> link karma, comment karma, items
		for (Story s : state.stories.values()) {
			if (State.visible(s) && s.sr.equals(b.sr) && s.createdUtc >= since) {
				int[] v = k.computeIfAbsent(State.key(s.author), x -> new int[3]);
				v[0] += s.ups() - s.downs();
				v[2]++;
			}
		}
		for (Comment c : state.comments.values()) {
			Story s = state.stories.get(c.storyId);
			if (State.visible(s) && s.sr.equals(b.sr) && c.createdUtc >= since) {
				int[] v = k.computeIfAbsent(State.key(c.author), x -> new int[3]);
				v[1] += State.count(c.votes, 1) - State.count(c.votes, -1);
				v[2]++;
			}
		}
		List<String> names = new ArrayList<>(k.keySet());
		names.sort(Comparator.comparingInt((String u) -> k.get(u)[0] + k.get(u)[1]).reversed()
				.thenComparing(Comparator.comparingInt((String u) -> k.get(u)[2]).reversed())
				.thenComparing(u -> u));
		List<JSONObject> r = new ArrayList<>();
		for (String u : names.subList(0, Math.min(10, names.size()))) {
			r.add(topUser(b, state.user(u), k.get(u)[0], k.get(u)[1]));
		}
		return r;
	}

	private static JSONObject topUser(Board b, User u, int link, int comment) {
		JSONObject o = new JSONObject(true);
		o.put("name", u == null ? "" : u.name);
		o.put("karma", String.valueOf(link));
		o.put("comment_karma", String.valueOf(comment));
		o.put("thing_id", u == null ? null : "t2_" + u.id);
		o.put("up_icon", u == null ? null : u.icon);
		o.put("up_status", u == null ? null : u.status);
		o.put(b.sr + "_link_karma", String.valueOf(link));
		o.put(b.sr + "_comment_karma", String.valueOf(comment));
		return o;
	}

	/** The board list (conf.vendor.example/reddit_conf/reddits/list.php). */
	Reply boardList() {
		synchronized (state) {
			JSONArray children = new JSONArray();
			for (Board b : state.boards.values()) {
				JSONObject o = new JSONObject(true);
				o.put("id", b.id.substring(3));
				o.put("name", b.id);
				o.put("display_name", b.sr);
				o.put("title", b.title);
				o.put("url", b.url());
				o.put("icon_30", b.icon);
				o.put("icon_75", b.icon);
				o.put("board_type", b.boardType);
				o.put("min_post_length", b.minPostLength);
				o.put("post_pic", b.postPic);
				o.put("save_pic", b.savePic);
				o.put("pic_count_min", b.picCountMin);
				o.put("pic_count_max", b.picCountMax);
				o.put("post_extra_type", b.postExtraType);
				o.put("pic_type", b.picType);
				o.put("pic_size", b.picSize);
				o.put("img_compress_ratio", b.imgCompressRatio);
				o.put("created_utc", b.createdUtc);
				o.put("description", b.description);
				o.put("lang", b.lang);
				children.add(thing("t5", o));
			}
			return Reply.json(listing(children, null));
		}
	}

	// ------------------------------------------------------------------ POST

	private Reply post(String path, Map<String, String> f, String token, String me) {
		switch (path) {
		case "/api/login2":
			return login(f);
		case "/api/register":
			User nu = state.register(f.get("user"), f.get("email"), f.get("passwd"), f.get("passwd2"));
			JSONObject rd = new JSONObject(true);
			rd.put("name", nu.name);
			return Reply.json(ok(rd));
		case "/logout":
			state.logout(token);
			return Reply.json(ok(null)).cookie("reddit_session=; Path=/; Max-Age=0");
		case "/api/password":
			state.findPassword(f.get("name"));
			return Reply.json(ok(null));
		default:
		}
		if (!SESSION_POSTS.contains(path)) {
			return Reply.notFound();
		}
		String user = state.need(me).name;
		switch (path) {
		case "/api/update":
			if ("1".equals(f.get("verify"))) {
				state.verifyEmail(user, f.get("curpass"), f.get("email"));
			} else {
				state.changePassword(user, f.get("curpass"), f.get("newpass"), f.get("verpass"), f.get("email"));
			}
			break;
		case "/api/vote":
			state.vote(user, f.get("id"), number(f.get("dir")));
			break;
		case "/api/rate_link":
			state.rate(user, f.get("link"), number(f.get("rate")));
			break;
		case "/api/save":
		case "/api/unsave":
			state.save(user, f.get("id"), path.equals("/api/save"));
			break;
		case "/api/report":
			state.report(user, f.get("id"));
			break;
		case "/api/del":
			state.delete(user, f.get("id"));
			break;
		case "/api/remove":
			state.remove(user, f.get("id"));
			break;
		case "/api/approve":
			state.approve(user, f.get("id"));
			break;
		case "/api/move_link":
			state.move(user, f.get("link"), f.get("to_sr"));
			break;
		case "/api/friend":
			if (!"banned".equals(f.get("type")) || !"add".equals(f.get("action"))) {
				throw new Refused("BAD_TYPE", "only type=banned action=add is served");
			}
			state.ban(user, boardOf(f.get("r"), f.get("container")), f.get("name"));
			break;
		case "/api/comment": {
			Comment c = state.comment(user, f.get("thing_id"), f.get("text"));
			JSONObject d = new JSONObject(true);
			d.put("id", c.name());
			d.put("parent", c.parent);
			d.put("link", "t3_" + c.storyId);
			d.put("contentText", c.body);
			JSONArray things = new JSONArray();
			things.add(thing("t1", d));
			JSONObject data = new JSONObject(true);
			data.put("things", things);
			return Reply.json(ok(data));
		}
		case "/api/submit_withtitle": {
			Story s = state.submit(user, f.get("sr"), f.get("title"), f.get("text"), f.get("type_bits"));
			JSONObject data = new JSONObject(true);
			data.put("id", s.id);
			data.put("name", s.name());
			data.put("url", "/comments/" + s.id + "/");
			return Reply.json(ok(data));
		}
		case "/api/follow":
			String action = f.get("action");
			if (!"add".equals(action) && !"delete".equals(action)) {
				throw new Refused("BAD_ACTION", "action is add or delete");
			}
			state.follow(user, f.get("name"), action.equals("add"));
			break;
		case "/api/user_info_set":
			state.setProfile(user, f.get("up_status"), f.get("up_sex"), f.get("up_icon"));
			break;
		case "/api/read_message":
			state.markRead(user, f.get("id"));
			break;
		default:
			return Reply.notFound();
		}
		return Reply.json(ok(null));
	}

	private Reply login(Map<String, String> f) {
		Session s = state.login(f.get("user"), f.get("passwd"));
		User u = state.user(s.user);
		JSONObject d = new JSONObject(true);
		d.put("name", u.name);
		d.put("modhash", s.modhash);
		d.put("cookie", s.token);
		d.put("baddit_cookie", u.badditCookie);
		d.put("email", u.email);
		d.put("email_verified", u.emailVerified);
		int unread = 0;
		for (Message m : state.messages(u.name)) {
			unread += m.unread ? 1 : 0;
		}
		d.put("num_newmessages", unread);
		JSONArray mods = new JSONArray();
		for (Board b : state.boards.values()) {
			if (state.isMod(u.name, b)) {
				JSONArray pair = new JSONArray();
				pair.add(b.url());
				pair.add(b.title);
				mods.add(pair);
			}
		}
		d.put("ligeance_subreddits", mods);
		d.put("up_icon", u.icon);
		d.put("up_sex", u.sex);
		d.put("up_status", u.status);
		d.put("up_status_link", u.statusLink);
		return Reply.json(ok(d)).cookie("reddit_session=" + s.token + "; Path=/");
	}

	/** The sr of /api/friend: r, else the board whose t5_ id is the container. */
	private String boardOf(String r, String container) {
		if (state.board(r) != null) {
			return r;
		}
		for (Board b : state.boards.values()) {
			if (b.id.equals(container)) {
				return b.sr;
			}
		}
		return r;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			throw new Refused("BAD_NUMBER", "not a number: " + s);
		}
	}

	// ------------------------------------------------------------------ JSON shapes

	private JSONObject followJson(User u, String me) {
		JSONObject o = state.userJson(u, me);
		o.put("sr_link_karma", state.linkKarma(u));
		o.put("sr_comment_karma", state.commentKarma(u));
		return o;
	}

	private static JSONObject messageJson(Message m) {
		JSONObject o = new JSONObject(true);
		o.put("id", m.id);
		o.put("name", m.name());
		o.put("author", m.author);
		o.put("dest", m.to);
		o.put("subreddit", m.sr);
		o.put("parent_id", m.parentId);
		o.put("replies", "");
		o.put("new", m.unread);
		o.put("was_comment", m.wasComment);
		o.put("created_utc", m.createdUtc);
		o.put("subject", m.subject);
		o.put("body", m.body);
		return o;
	}

	/** One page of a listing: limit (default 25, at most 100) items after the item named "after"; data.after names the last item when more follow. */
	private static <T> JSONObject page(List<T> items, Map<String, String> q, Function<T, String> name,
			Function<T, JSONObject> child) {
		int limit = State.LIMIT_DEFAULT;
		try {
			limit = Math.max(1, Math.min(100, Integer.parseInt(q.getOrDefault("limit", "25"))));
		} catch (NumberFormatException e) {
			// keep the default
		}
		int start = 0;
		String after = q.get("after");
		if (!State.blank(after)) {
			start = items.size();
			for (int i = 0; i < items.size(); i++) {
				if (name.apply(items.get(i)).equals(after)) {
					start = i + 1;
					break;
				}
			}
		}
		int end = Math.min(start + limit, items.size());
		JSONArray children = new JSONArray();
		for (T item : items.subList(start, end)) {
			children.add(child.apply(item));
		}
		return listing(children, end < items.size() ? name.apply(items.get(end - 1)) : null);
	}

	static JSONObject listing(JSONArray children, String after) {
		JSONObject data = new JSONObject(true);
		data.put("after", after);
		data.put("before", null);
		data.put("children", children);
		JSONObject o = new JSONObject(true);
		o.put("kind", "Listing");
		o.put("data", data);
		return o;
	}

	static JSONObject thing(String kind, JSONObject data) {
		JSONObject o = new JSONObject(true);
		o.put("kind", kind);
		o.put("data", data);
		return o;
	}

	static JSONObject ok(JSONObject data) {
		JSONObject json = new JSONObject(true);
		json.put("errors", new JSONArray());
		if (data != null) {
			json.put("data", data);
		}
		JSONObject o = new JSONObject(true);
		o.put("json", json);
		return o;
	}

	static JSONObject errors(String code, String message) {
		JSONArray e = new JSONArray();
		e.add(code);
		e.add(message);
		JSONArray all = new JSONArray();
		all.add(e);
		JSONObject json = new JSONObject(true);
		json.put("errors", all);
		JSONObject o = new JSONObject(true);
		o.put("json", json);
		return o;
	}
}
