// Stand-in server for the app's tests (written from the app's callers): the in-memory state shared
// by the HTTP stand-in and the push stand-in (users and sessions, boards, stories, comments, votes,
// saves, rates, reports, moderation, messages, follows, visits, uploaded images, the remote conf and
// the upgrade record), its operations (the HTTP endpoints call the same methods a test may call to act
// as "another user") and the readers tests assert on. Every public method locks the state.
//
// Names of users are unique ignoring case; per-user marks (votes, saves, follows...) are keyed by the
// lower-cased name. Seed data (see seed()): users alice/alice-pass (moderator of diggjoke and talk),
// bob/bob-pass, helper/helper-pass (moderator of af_a_reddit_en); boards diggjoke, pics, talk,
// af_a_reddit_en (help board, board_type 0 so hidden until customized); a few stories and comments.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class State {

	// ------------------------------------------------------------------ model

	public static class User {
		public final long num;
		public final String id; // base36; fullname t2_<id>
		public String name, password, email, icon, sex = "n", status = "", statusLink;
		public boolean emailVerified;
		public final String badditCookie; // names the user's push channel
		public long createdUtc, lastVisit;
		/** lower-cased name of a visitor -> visit time; the most recent visit last */
		public final LinkedHashMap<String, Long> visitors = new LinkedHashMap<>();
		/** lower-cased name of a followed user -> since */
		public final LinkedHashMap<String, Long> following = new LinkedHashMap<>();

		User(long num, String name, String password, String email, String badditCookie) {
			this.num = num;
			this.id = Long.toString(num, 36);
			this.name = name;
			this.password = password;
			this.email = email;
			this.badditCookie = badditCookie;
			this.createdUtc = now();
		}
	}

	public static class Board {
		public final String sr, id; // id: t5_<base36>
		public String title, description, rules, icon;
		public long createdUtc, rulesUpdated;
		public String boardType = "1", picType, picSize, postExtraType = "", lang = "en";
		public int minPostLength = 5, picCountMin, picCountMax = 9, imgCompressRatio = 80;
		public boolean postPic, savePic;
		public final List<String> mods = new ArrayList<>(); // names
		public final Set<String> banned = new HashSet<>(); // lower-cased names

		Board(String sr, String id, String title) {
			this.sr = sr;
			this.id = id;
			this.title = title;
			this.description = title;
			this.rules = "Be kind. Stay on topic. No spam.";
			this.createdUtc = this.rulesUpdated = now();
		}

		public String url() {
			return "/r/" + sr + "/";
		}
	}

	public static class Story {
		public final String id;
		final long seq;
		public String sr, author, title, selftext, typeBits;
		public long createdUtc;
		public final Map<String, Integer> votes = new HashMap<>(); // user -> 1 | -1
		public final Map<String, Integer> rates = new HashMap<>(); // user -> 1..10
		public final Set<String> savedBy = new HashSet<>(), reportedBy = new HashSet<>(), readers = new HashSet<>();
		public boolean removed, deleted;

		Story(String id, long seq) {
			this.id = id;
			this.seq = seq;
		}

		public String name() {
			return "t3_" + id;
		}

		public int ups() {
			return count(votes, 1);
		}

		public int downs() {
			return count(votes, -1);
		}
	}

	public static class Comment {
		public final String id, storyId, parent; // parent: t3_ or t1_ fullname
		final long seq;
		public final String author, body;
		public final long createdUtc;
		public final Map<String, Integer> votes = new HashMap<>();
		public final Set<String> reportedBy = new HashSet<>();
		public boolean removed, deleted; // either shows author and body as [deleted]

		Comment(String id, long seq, String storyId, String parent, String author, String body) {
			this.id = id;
			this.seq = seq;
			this.storyId = storyId;
			this.parent = parent;
			this.author = author;
			this.body = body;
			this.createdUtc = now();
		}

		public String name() {
			return "t1_" + id;
		}
	}

	public static class Message {
		public final String id, to, author, subject, body, sr, parentId; // body: a JSON string
		final long seq;
		public final long createdUtc = now();
		public final boolean wasComment;
		public boolean unread = true;

		Message(String id, long seq, String to, String author, String subject, String body, String sr,
				String parentId, boolean wasComment) {
			this.id = id;
			this.seq = seq;
			this.to = to;
			this.author = author;
			this.subject = subject;
			this.body = body;
			this.sr = sr;
			this.parentId = parentId;
			this.wasComment = wasComment;
		}

		public String name() {
			return "t4_" + id;
		}
	}

	public static class Session {
		public final String token, user, modhash;

		Session(String token, String user, String modhash) {
			this.token = token;
			this.user = user;
			this.modhash = modhash;
		}
	}

	/** A mail the stand-in would have sent: kind "verify" or "password". */
	public record Mail(String kind, String user, String email) {
	}

	/** The answer of the upgrade server; apk is served at downloadUrl. */
	public static class Version {
		public int code;
		public String name, message, updateTime, file;
		public byte[] apk;
	}

	/** A request the app may not do, answered as json.errors [[code, message]]. */
	public static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	// ------------------------------------------------------------------ data

	final Map<String, User> users = new LinkedHashMap<>(); // key: lower-cased name
	final Map<String, Board> boards = new LinkedHashMap<>(); // key: lower-cased sr
	final Map<String, Story> stories = new LinkedHashMap<>(); // key: id
	final Map<String, Comment> comments = new LinkedHashMap<>(); // key: id
	final List<Message> messages = new ArrayList<>();
	final Map<String, Session> sessions = new HashMap<>(); // key: token
	final Map<String, byte[]> images = new HashMap<>(); // key: file name
	final List<Mail> mails = new ArrayList<>();
	final List<Map<String, String>> pings = new ArrayList<>();
	final List<String> requests = new ArrayList<>();
	final List<String> iconUrls = new ArrayList<>();
	final Version version = new Version();

	/** The remote conf answered at conf.example-vendor.example/conf; a test may change it before the app starts. */
	public final JSONObject conf = new JSONObject(true);
	/** Hosts that answer 503 to everything (an unreachable server); a test adds to it. */
	public final Set<String> downHosts = ConcurrentHashMap.newKeySet();

	PushStandIn push; // set by StandIn; null when no push stand-in runs
	private long seq = 1000;
	private final SecureRandom random = new SecureRandom();

	static final String[] FORUM_HOSTS = { "talk.example", "share.example", "mirror1.example", "mirror2.example",
			"mirror3.example", "mirror4.example", "mirror5.example" };
	static final String IMAGE_BASE = "http://images.example/images/";
	static final int LIMIT_DEFAULT = 25;
	private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_-]{3,20}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	static final int MIN_PASSWORD = 6;

	public State() {
		conf.put("hosts_en", "talk.example,mirror1.example,mirror2.example,mirror3.example,mirror4.example,mirror5.example");
		conf.put("hosts_cn", "share.example");
		conf.put("rewrite_img_hosts", "images.example,img1.example,img4.example,img5.example");
		conf.put("image_upload_url_en", IMAGE_BASE + "upload");
		conf.put("image_upload_url_cn", IMAGE_BASE + "upload");
		conf.put("baddit_new_ips_en", "127.0.0.1:0"); // StandIn puts the push port here
		conf.put("baddit_new_ips_cn", "127.0.0.1:0");
		conf.put("isallow_checkupdate", 1);
		conf.put("body_text_limit", "10000");
		conf.put("gfw_hosts", "");
		setVersion(1, "1.0");
		seed();
	}

	// ------------------------------------------------------------------ accounts

	/** Creates a user as a test sets one up (no rules but a free name). */
	public synchronized User addUser(String name, String password, String email) {
		if (users.containsKey(key(name))) {
			throw new IllegalArgumentException("user exists: " + name);
		}
		long n = seq++;
		User u = new User(n, name, password, email, hex(8));
		users.put(key(name), u);
		return u;
	}

	/** POST /api/register: the first thing wrong, in this order, else the new user. */
	public synchronized User register(String name, String email, String password, String password2) {
		if (name == null || !USERNAME.matcher(name).matches()) {
			throw new Refused("BAD_USERNAME", "user names are 3 to 20 letters, digits, _ or -");
		}
		if (users.containsKey(key(name))) {
			throw new Refused("USERNAME_TAKEN", "that username is already taken");
		}
		if (password == null || password.length() < MIN_PASSWORD) {
			throw new Refused("TOO_SHORT", "the password must be at least " + MIN_PASSWORD + " characters");
		}
		if (password2 != null && !password2.equals(password)) {
			throw new Refused("BAD_PASSWORD_MATCH", "passwords do not match");
		}
		checkEmail(null, email);
		return addUser(name, password, email.trim());
	}

	/** POST /api/login2/: a new session, or WRONG_PASSWORD (also for an unknown name). */
	public synchronized Session login(String name, String password) {
		User u = name == null ? null : users.get(key(name.trim()));
		if (u == null || password == null || !u.password.equals(password)) {
			throw new Refused("WRONG_PASSWORD", "invalid password");
		}
		Session s = new Session(hex(16), u.name, hex(12));
		sessions.put(s.token, s);
		u.lastVisit = now();
		return s;
	}

	public synchronized void logout(String token) {
		if (token != null) {
			sessions.remove(token);
		}
	}

	public synchronized Session session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** POST /api/update without verify: curpass must match, newpass equal verpass; a changed e-mail needs verifying again. */
	public synchronized void changePassword(String user, String curpass, String newpass, String verpass, String email) {
		User u = need(user);
		if (!u.password.equals(curpass)) {
			throw new Refused("WRONG_PASSWORD", "invalid password");
		}
		if (newpass == null || newpass.length() < MIN_PASSWORD) {
			throw new Refused("TOO_SHORT", "the password must be at least " + MIN_PASSWORD + " characters");
		}
		if (!newpass.equals(verpass)) {
			throw new Refused("BAD_PASSWORD_MATCH", "passwords do not match");
		}
		if (!blank(email) && !email.trim().equalsIgnoreCase(u.email)) {
			checkEmail(u, email);
			u.email = email.trim();
			u.emailVerified = false;
		}
		u.password = newpass;
	}

	/**
	 * POST /api/update with verify=1. The stand-in has no mailbox: the request counts as the mail sent and
	 * its link followed, so the e-mail becomes the user's and is verified at once (the app sees
	 * email_verified at its next login); the mail is recorded in mails().
	 */
	public synchronized void verifyEmail(String user, String curpass, String email) {
		User u = need(user);
		if (!u.password.equals(curpass)) {
			throw new Refused("WRONG_PASSWORD", "invalid password");
		}
		checkEmail(u, email);
		u.email = email.trim();
		u.emailVerified = true;
		mails.add(new Mail("verify", u.name, u.email));
	}

	/** POST /api/password: a reset mail to the user's verified e-mail (recorded in mails()). */
	public synchronized void findPassword(String name) {
		User u = name == null ? null : users.get(key(name.trim()));
		if (u == null) {
			throw new Refused("USER_DOESNT_EXIST", "that user doesn't exist");
		}
		if (blank(u.email) || !u.emailVerified) {
			throw new Refused("NO_EMAIL_FOR_USER", "no verified e-mail for that user");
		}
		mails.add(new Mail("password", u.name, u.email));
	}

	private void checkEmail(User self, String email) {
		if (email == null || !EMAIL.matcher(email.trim()).matches()) {
			throw new Refused("BAD_EMAILS", "please enter a valid e-mail address");
		}
		for (User o : users.values()) {
			if (o != self && email.trim().equalsIgnoreCase(o.email)) {
				throw new Refused("EMAIL_TAKEN", "that e-mail is already used");
			}
		}
	}

	// ------------------------------------------------------------------ profiles and follows

	/** POST /api/user_info_set: each non-null value replaces the stored one. */
	public synchronized void setProfile(String user, String status, String sex, String icon) {
		User u = need(user);
		if (status != null) {
			if (status.length() > 140) {
				throw new Refused("TOO_LONG", "the status is longer than 140 characters");
			}
			u.status = status;
		}
		if (sex != null) {
			if (!sex.matches("[mfn]")) {
				throw new Refused("BAD_SEX", "sex is m, f or n");
			}
			u.sex = sex;
		}
		if (!blank(icon)) {
			u.icon = icon;
		}
	}

	/** Viewing another user's profile while logged in. */
	public synchronized void visit(String viewer, String user) {
		User v = user(viewer), u = user(user);
		if (v != null && u != null && v != u) {
			u.visitors.remove(key(v.name));
			u.visitors.put(key(v.name), now());
		}
	}

	/** POST /api/follow: add (a second add changes nothing) or delete. */
	public synchronized void follow(String follower, String name, boolean add) {
		User f = need(follower);
		User u = name == null ? null : users.get(key(name.trim()));
		if (u == null) {
			throw new Refused("USER_DOESNT_EXIST", "that user doesn't exist");
		}
		if (u == f) {
			throw new Refused("CANT_FOLLOW_SELF", "you can't follow yourself");
		}
		if (!add) {
			f.following.remove(key(u.name));
			return;
		}
		if (f.following.containsKey(key(u.name))) {
			return;
		}
		f.following.put(key(u.name), now());
		JSONObject body = new JSONObject(true);
		body.put("be_followed", u.name);
		body.put("follower", f.name);
		addMessage(u.name, f.name, "following", body, null, null, false);
		JSONObject data = new JSONObject(true);
		data.put("follower_name", f.name);
		pushToUser(u.name, event("new_follower", data));
	}

	public synchronized List<String> followers(String user) {
		List<String> r = new ArrayList<>();
		for (User f : followersOf(user(user))) {
			r.add(f.name);
		}
		return r;
	}

	public synchronized List<String> following(String user) {
		List<String> r = new ArrayList<>();
		User u = user(user);
		if (u != null) {
			for (String k : u.following.keySet()) {
				r.add(users.get(k).name);
			}
		}
		return r;
	}

	/** Followers of u, the latest first. */
	List<User> followersOf(User u) {
		List<User> r = new ArrayList<>();
		if (u == null) {
			return r;
		}
		for (User f : users.values()) {
			if (f.following.containsKey(key(u.name))) {
				r.add(f);
			}
		}
		r.sort(Comparator.comparingLong((User f) -> f.following.get(key(u.name))).reversed());
		return r;
	}

	/** Users u follows, the latest followed first. */
	List<User> followingOf(User u) {
		List<User> r = new ArrayList<>();
		if (u != null) {
			for (String k : u.following.keySet()) {
				r.add(users.get(k));
			}
			Collections.reverse(r);
		}
		return r;
	}

	// ------------------------------------------------------------------ boards

	public synchronized Board addBoard(String sr, String title, String... mods) {
		Board b = new Board(sr, "t5_" + Long.toString(seq++, 36), title);
		b.icon = IMAGE_BASE + "board_" + sr + ".png";
		images.put("board_" + sr + ".png", Images.png(75, 75, 0x3366CC));
		Collections.addAll(b.mods, mods);
		boards.put(key(sr), b);
		return b;
	}

	public synchronized void removeBoard(String sr) {
		boards.remove(key(sr));
	}

	public synchronized List<String> boardNames() {
		List<String> r = new ArrayList<>();
		for (Board b : boards.values()) {
			r.add(b.sr);
		}
		return r;
	}

	public synchronized Board board(String sr) {
		return sr == null ? null : boards.get(key(sr));
	}

	/** New rules text for the dashboard; last_update moves on. */
	public synchronized void setRules(String sr, String text) {
		Board b = board(sr);
		b.rules = text;
		b.rulesUpdated = Math.max(now(), b.rulesUpdated + 1);
	}

	boolean isMod(String user, Board b) {
		if (b == null || user == null) {
			return false;
		}
		for (String m : b.mods) {
			if (m.equalsIgnoreCase(user)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ stories

	/** A story as a test or the seed puts it in: selftext as PostData makes it (see textPost). */
	public synchronized Story addStory(String sr, String author, String selftextJson, long createdUtc) {
		Board b = board(sr);
		User u = user(author);
		if (b == null || u == null) {
			throw new IllegalArgumentException("no board " + sr + " or no user " + author);
		}
		Story s = new Story(Long.toString(seq, 36), seq++);
		s.sr = b.sr;
		s.author = u.name;
		s.selftext = selftextJson;
		s.title = titleOf(selftextJson);
		s.createdUtc = createdUtc;
		stories.put(s.id, s);
		return s;
	}

	/** POST /api/submit_withtitle/: text is kept verbatim as selftext. */
	public synchronized Story submit(String author, String sr, String title, String text, String typeBits) {
		User u = need(author);
		Board b = board(sr);
		if (b == null) {
			throw new Refused("SUBREDDIT_NOEXIST", "that board doesn't exist");
		}
		if (b.banned.contains(key(u.name))) {
			throw new Refused("USER_BANNED", "you are banned from this board");
		}
		if (blank(text)) {
			throw new Refused("NO_TEXT", "we need something here");
		}
		Story s = addStory(b.sr, u.name, text, now());
		if (!blank(title)) {
			s.title = title.trim();
		}
		s.typeBits = typeBits;
		return s;
	}

	/** The story of an id or t3_ fullname (null when unknown). */
	public synchronized Story story(String idOrName) {
		if (idOrName == null) {
			return null;
		}
		return stories.get(idOrName.startsWith("t3_") ? idOrName.substring(3) : idOrName);
	}

	public synchronized List<Story> stories() {
		return new ArrayList<>(stories.values());
	}

	static boolean visible(Story s) {
		return !s.deleted && !s.removed;
	}

	/** Stories of the boards (a "+"-joined list) in an order: hot (also the plain listing and random), new, top, controversial, topcommented; t limits by age. */
	List<Story> boardStories(List<String> srs, String order, String t) {
		Set<String> keys = new HashSet<>();
		for (String sr : srs) {
			keys.add(key(sr));
		}
		long since = since(t);
		List<Story> r = new ArrayList<>();
		for (Story s : stories.values()) {
			if (visible(s) && keys.contains(key(s.sr)) && s.createdUtc >= since) {
				r.add(s);
			}
		}
		Comparator<Story> newest = Comparator.comparingLong((Story s) -> s.createdUtc).thenComparingLong(s -> s.seq)
				.reversed();
		switch (order) {
		case "new":
			r.sort(newest);
			break;
		case "top":
			r.sort(Comparator.comparingInt((Story s) -> s.ups() - s.downs()).reversed().thenComparing(newest));
			break;
		case "controversial":
			r.sort(Comparator.comparingDouble(State::controversy).reversed().thenComparing(newest));
			break;
		case "topcommented":
			r.sort(Comparator.comparingInt((Story s) -> numComments(s)).reversed().thenComparing(newest));
			break;
		default: // hot
			r.sort(Comparator.comparingDouble(State::hot).reversed().thenComparing(newest));
		}
		return r;
	}

	static long since(String t) {
		long day = 24 * 3600;
		switch (t == null ? "all" : t) {
		case "day":
			return now() - day;
		case "week":
			return now() - 7 * day;
		case "month":
			return now() - 30 * day;
		case "year":
			return now() - 365 * day;
		default:
			return Long.MIN_VALUE;
		}
	}

	static double hot(Story s) {
		int score = s.ups() - s.downs();
		double order = Math.log10(Math.max(Math.abs(score), 1));
		return Math.signum(score) * order + (s.createdUtc - 1134028003L) / 45000.0;
	}

	static double controversy(Story s) {
		int ups = s.ups(), downs = s.downs();
		if (ups <= 0 || downs <= 0) {
			return 0;
		}
		double balance = ups > downs ? (double) downs / ups : (double) ups / downs;
		return Math.pow(ups + downs, balance);
	}

	/** A user's list: submitted, liked (voted up), involved (commented on); newest first. */
	List<Story> userStories(User u, String kind) {
		List<Story> r = new ArrayList<>();
		for (Story s : stories.values()) {
			boolean in;
			switch (kind) {
			case "submitted":
				in = s.author.equalsIgnoreCase(u.name);
				break;
			case "liked":
				in = Integer.valueOf(1).equals(s.votes.get(key(u.name)));
				break;
			case "involved":
				in = commentedOn(u, s);
				break;
			case "saved":
				in = s.savedBy.contains(key(u.name));
				break;
			case "friends":
				in = u.following.containsKey(key(s.author));
				break;
			default:
				throw new IllegalArgumentException(kind);
			}
			if (in && visible(s)) {
				r.add(s);
			}
		}
		r.sort(Comparator.comparingLong((Story s) -> s.createdUtc).thenComparingLong(s -> s.seq).reversed());
		return r;
	}

	private boolean commentedOn(User u, Story s) {
		for (Comment c : comments.values()) {
			if (c.storyId.equals(s.id) && c.author.equalsIgnoreCase(u.name)) {
				return true;
			}
		}
		return false;
	}

	int numComments(Story s) {
		int n = 0;
		for (Comment c : comments.values()) {
			if (c.storyId.equals(s.id)) {
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ actions on stories

	/** POST /api/vote on a t3_ or t1_ thing: dir 1, -1 or 0; the same vote again cancels. */
	public synchronized void vote(String user, String fullname, int dir) {
		User u = need(user);
		if (dir < -1 || dir > 1) {
			throw new Refused("BAD_DIR", "dir is 1, 0 or -1");
		}
		Story s = null;
		Map<String, Integer> votes;
		Comment c = commentByName(fullname);
		if (c != null) {
			votes = c.votes;
		} else {
			s = liveStory(fullname);
			votes = s.votes;
		}
		int old = votes.getOrDefault(key(u.name), 0);
		int now = dir == old ? 0 : dir;
		if (now == 0) {
			votes.remove(key(u.name));
		} else {
			votes.put(key(u.name), now);
		}
		if (s != null && now == 1 && old != 1 && !s.author.equalsIgnoreCase(u.name)) {
			JSONObject data = new JSONObject(true);
			data.put("vote", true);
			data.put("voter", u.name);
			data.put("link_id", s.id); // the app opens CommentsActivity with it as the story id
			pushToUser(s.author, event("new_link_vote", data));
		}
	}

	/** The stored vote of a user on a t3_ or t1_ thing: 1, -1 or 0. */
	public synchronized int voteOf(String user, String fullname) {
		Comment c = commentByName(fullname);
		Story s = story(fullname);
		Map<String, Integer> votes = c != null ? c.votes : s != null ? s.votes : Map.of();
		return votes.getOrDefault(key(user), 0);
	}

	/** POST /api/rate_link: 1..10, a second rate replaces the first. */
	public synchronized void rate(String user, String fullname, int rate) {
		User u = need(user);
		Story s = liveStory(fullname);
		if (rate < 1 || rate > 10) {
			throw new Refused("BAD_RATE", "rate is 1 to 10");
		}
		s.rates.put(key(u.name), rate);
	}

	public synchronized void save(String user, String fullname, boolean save) {
		User u = need(user);
		Story s = liveStory(fullname);
		if (save) {
			s.savedBy.add(key(u.name));
		} else {
			s.savedBy.remove(key(u.name));
		}
	}

	public synchronized void report(String user, String fullname) {
		Comment c = commentByName(fullname);
		(c != null ? c.reportedBy : liveStory(fullname).reportedBy).add(key(need(user).name));
	}

	/** POST /api/del: the author deletes their own story or comment. */
	public synchronized void delete(String user, String fullname) {
		Comment c = commentByName(fullname);
		if (c != null) {
			if (!c.author.equalsIgnoreCase(need(user).name)) {
				throw new Refused("NOT_AUTHOR", "only the author can delete a comment");
			}
			c.deleted = true;
			return;
		}
		Story s = liveStory(fullname);
		if (!s.author.equalsIgnoreCase(need(user).name)) {
			throw new Refused("NOT_AUTHOR", "only the author can delete a story");
		}
		s.deleted = true;
	}

	/** POST /api/remove by a moderator of the story's board, of the story (its author gets a post_remove message) or of a comment. */
	public synchronized void remove(String mod, String fullname) {
		Comment c = commentByName(fullname);
		if (c != null) {
			modStory(mod, c.storyId);
			c.removed = true;
			return;
		}
		Story s = modStory(mod, fullname);
		s.removed = true;
		Board b = board(s.sr);
		JSONObject body = new JSONObject(true);
		body.put("subreddit_id", b.id);
		body.put("subreddit_name", b.sr);
		body.put("link_id", s.name());
		body.put("link_title", s.title);
		body.put("link_author_name", s.author);
		body.put("operator", user(mod).name);
		addMessage(s.author, user(mod).name, "post_remove", body, b.sr, s.name(), false);
	}

	/** POST /api/approve: back in the listings, reports cleared. */
	public synchronized void approve(String mod, String fullname) {
		Story s = modStory(mod, fullname);
		s.removed = false;
		s.reportedBy.clear();
	}

	/** POST /api/move_link by a moderator of the story's current board. */
	public synchronized void move(String mod, String fullname, String toSr) {
		Story s = modStory(mod, fullname);
		Board to = board(toSr);
		if (to == null) {
			throw new Refused("SUBREDDIT_NOEXIST", "that board doesn't exist");
		}
		s.sr = to.sr;
	}

	/** POST /api/friend type=banned: the user may no longer post or comment in the board; a banned_add message. */
	public synchronized void ban(String mod, String sr, String name) {
		Board b = board(sr);
		if (b == null) {
			throw new Refused("SUBREDDIT_NOEXIST", "that board doesn't exist");
		}
		if (!isMod(need(mod).name, b)) {
			throw new Refused("MOD_REQUIRED", "only a moderator of the board can do that");
		}
		User u = name == null ? null : users.get(key(name.trim()));
		if (u == null) {
			throw new Refused("USER_DOESNT_EXIST", "that user doesn't exist");
		}
		if (b.banned.add(key(u.name))) {
			JSONObject body = new JSONObject(true);
			body.put("subreddit_id", b.id);
			body.put("subreddit_name", b.sr);
			body.put("operator", user(mod).name);
			body.put("banned", u.name);
			addMessage(u.name, user(mod).name, "banned_add", body, b.sr, null, false);
		}
	}

	private Story liveStory(String fullname) {
		Story s = story(fullname);
		if (s == null || s.deleted) {
			throw new Refused("NOT_FOUND", "no such story: " + fullname);
		}
		return s;
	}

	/** The comment of a t1_ fullname (null for anything else). */
	private Comment commentByName(String fullname) {
		return fullname != null && fullname.startsWith("t1_") ? comments.get(fullname.substring(3)) : null;
	}

	private Story modStory(String mod, String fullname) {
		Story s = liveStory(fullname);
		if (!isMod(need(mod).name, board(s.sr))) {
			throw new Refused("MOD_REQUIRED", "only a moderator of the board can do that");
		}
		return s;
	}

	// ------------------------------------------------------------------ comments

	/**
	 * POST /api/comment: a reply to a story (t3_) or a comment (t1_). The story's or parent's author gets a
	 * post_reply / comment_reply message; new_comment goes to app.reddit.post.<story id> and postreply to
	 * the story's author.
	 */
	public synchronized Comment comment(String author, String parent, String body) {
		User u = need(author);
		if (blank(body)) {
			throw new Refused("NO_TEXT", "we need something here");
		}
		Comment pc = null;
		Story s;
		if (parent != null && parent.startsWith("t1_")) {
			pc = comments.get(parent.substring(3));
			if (pc == null) {
				throw new Refused("NOT_FOUND", "no such comment: " + parent);
			}
			s = liveStory(pc.storyId);
		} else {
			s = liveStory(parent);
			parent = s.name();
		}
		Board b = board(s.sr);
		if (b != null && b.banned.contains(key(u.name))) {
			throw new Refused("USER_BANNED", "you are banned from this board");
		}
		Comment c = new Comment(Long.toString(seq, 36), seq++, s.id, parent, u.name, body);
		comments.put(c.id, c);

		String to = pc != null ? pc.author : s.author;
		if (!to.equalsIgnoreCase(u.name)) {
			JSONObject mb = new JSONObject(true);
			mb.put("subreddit_id", b == null ? null : b.id);
			mb.put("subreddit_name", s.sr);
			mb.put("link_id", s.name());
			mb.put("link_title", s.title);
			mb.put("link_author_name", s.author);
			if (pc != null) {
				mb.put("parent_id", pc.name());
				mb.put("parent_content", pc.body);
				mb.put("parent_author_name", pc.author);
			}
			mb.put("comment_id", c.name());
			mb.put("comment_content", c.body);
			mb.put("comment_author", c.author);
			mb.put("content", c.body);
			addMessage(to, u.name, pc != null ? "comment_reply" : "post_reply", mb, s.sr, parent, true);
		}

		JSONObject thing = new JSONObject(true);
		thing.put("kind", "t1");
		thing.put("data", commentJson(c, null));
		pushToChannel("app.reddit.post." + s.id, event("new_comment", thing));
		if (!s.author.equalsIgnoreCase(u.name)) {
			JSONObject reply = new JSONObject(true);
			reply.put("type", "postreply");
			reply.put("link_id", s.name());
			JSONObject aps = new JSONObject(true);
			aps.put("alert", u.name + ":" + (body.length() > 80 ? body.substring(0, 80) : body));
			reply.put("aps", aps);
			pushToUser(s.author, reply);
		}
		return c;
	}

	/** Comments of a story in the order they were made. */
	public synchronized List<Comment> comments(String storyId) {
		List<Comment> r = new ArrayList<>();
		for (Comment c : comments.values()) {
			if (c.storyId.equals(storyId)) {
				r.add(c);
			}
		}
		return r;
	}

	/** Direct replies to a t3_/t1_ fullname, the newest first (as the app inserts its own reply). */
	List<Comment> children(String parent) {
		List<Comment> r = new ArrayList<>();
		for (Comment c : comments.values()) {
			if (c.parent.equals(parent)) {
				r.add(c);
			}
		}
		r.sort(Comparator.comparingLong((Comment c) -> c.seq).reversed());
		return r;
	}

	// ------------------------------------------------------------------ messages

	void addMessage(String to, String author, String subject, JSONObject body, String sr, String parentId,
			boolean wasComment) {
		messages.add(new Message(Long.toString(seq, 36), seq++, to, author, subject, body.toJSONString(), sr, parentId,
				wasComment));
	}

	/** Messages to a user, the newest first. */
	public synchronized List<Message> messages(String user) {
		List<Message> r = new ArrayList<>();
		for (Message m : messages) {
			if (m.to.equalsIgnoreCase(user)) {
				r.add(m);
			}
		}
		r.sort(Comparator.comparingLong((Message m) -> m.seq).reversed());
		return r;
	}

	/** POST /api/read_message: one message by its t4_ name, or "all". */
	public synchronized void markRead(String user, String id) {
		User u = need(user);
		boolean found = false;
		for (Message m : messages(u.name)) {
			if ("all".equals(id) || m.name().equals(id)) {
				m.unread = false;
				found = true;
			}
		}
		if (!found && !"all".equals(id)) {
			throw new Refused("NOT_FOUND", "no such message: " + id);
		}
	}

	// ------------------------------------------------------------------ images, version, records

	/** Keeps uploaded bytes; returns the file name they are served under. */
	public synchronized String storeImage(byte[] bytes) {
		boolean png = bytes.length > 3 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P';
		String file = "u" + Long.toString(seq++, 36) + (png ? ".png" : ".jpg");
		images.put(file, bytes);
		return file;
	}

	public synchronized byte[] image(String file) {
		return images.get(file);
	}

	/** The upgrade server's record: versionCode, versionName, and a new APK served at its downloadUrl. */
	public synchronized void setVersion(int code, String name) {
		version.code = code;
		version.name = name;
		version.message = "Version " + name + " is ready.";
		version.updateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		version.file = "diggjoke-" + code + ".apk";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(("versionCode=" + code + "\nversionName=" + name + "\n").getBytes("UTF-8"));
				zip.closeEntry();
			}
			version.apk = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized Version version() {
		return version;
	}

	/** The queries of the open-count pings (status.php), decoded. */
	public synchronized List<Map<String, String>> pings() {
		return new ArrayList<>(pings);
	}

	/** Every HTTP request as "METHOD host/path?query", in arrival order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** Mails "sent": e-mail verification and password reset. */
	public synchronized List<Mail> mails() {
		return new ArrayList<>(mails);
	}

	synchronized void record(String request) {
		requests.add(request);
	}

	synchronized void ping(Map<String, String> query) {
		pings.add(query);
	}

	// ------------------------------------------------------------------ users

	public synchronized User user(String name) {
		return name == null ? null : users.get(key(name.trim()));
	}

	User need(String name) {
		User u = user(name);
		if (u == null) {
			throw new Refused("USER_REQUIRED", "please log in to do that");
		}
		return u;
	}

	int linkKarma(User u) {
		int k = 0;
		for (Story s : stories.values()) {
			if (visible(s) && s.author.equalsIgnoreCase(u.name)) {
				k += s.ups() - s.downs();
			}
		}
		return k;
	}

	int commentKarma(User u) {
		int k = 0;
		for (Comment c : comments.values()) {
			if (c.author.equalsIgnoreCase(u.name)) {
				k += count(c.votes, 1) - count(c.votes, -1);
			}
		}
		return k;
	}

	// ------------------------------------------------------------------ JSON of things (shared by HTTP and push)

	/** A story as listed (t3 data); ups and downs include the viewer's vote, score leaves it out. */
	JSONObject storyJson(Story s, String viewer) {
		int my = viewer == null ? 0 : s.votes.getOrDefault(key(viewer), 0);
		Board b = board(s.sr);
		User a = user(s.author);
		JSONObject o = new JSONObject(true);
		o.put("id", s.id);
		o.put("name", s.name());
		o.put("author", s.author);
		o.put("created_utc", s.createdUtc);
		o.put("saved", viewer != null && s.savedBy.contains(key(viewer)));
		o.put("hidden", false);
		o.put("domain", "self." + s.sr);
		o.put("subreddit", s.sr);
		o.put("subreddit_id", b == null ? null : b.id);
		o.put("sr_title", b == null ? s.sr : b.title);
		o.put("author_icon", a == null ? null : a.icon);
		o.put("author_sex", a == null ? null : a.sex);
		o.put("ups", s.ups());
		o.put("downs", s.downs());
		o.put("score", s.ups() - s.downs() - my);
		o.put("likes", my == 0 ? null : my > 0);
		o.put("num_comments", numComments(s));
		o.put("num_readers", s.readers.size());
		o.put("num_raters", s.rates.size());
		double sum = 0;
		for (int r : s.rates.values()) {
			sum += r;
		}
		o.put("rate", s.rates.isEmpty() ? 0.0 : sum / s.rates.size());
		o.put("reported", s.reportedBy.size());
		o.put("title", s.title);
		o.put("selftext", s.selftext);
		o.put("type_bits", s.typeBits);
		o.put("tags", "");
		return o;
	}

	/** A comment (t1 data) without replies. */
	JSONObject commentJson(Comment c, String viewer) {
		int my = viewer == null ? 0 : c.votes.getOrDefault(key(viewer), 0);
		Story s = stories.get(c.storyId);
		Board b = board(s.sr);
		User a = user(c.author);
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("name", c.name());
		o.put("author", c.deleted || c.removed ? "[deleted]" : c.author);
		o.put("body", c.deleted || c.removed ? "[deleted]" : c.body);
		o.put("link_id", s.name());
		o.put("parent_id", c.parent);
		o.put("subreddit", s.sr);
		o.put("subreddit_id", b == null ? null : b.id);
		o.put("created_utc", c.createdUtc);
		o.put("ups", count(c.votes, 1));
		o.put("downs", count(c.votes, -1));
		o.put("score", count(c.votes, 1) - count(c.votes, -1) - my);
		o.put("author_icon", a == null ? null : a.icon);
		return o;
	}

	/** A user's public profile as the viewer sees it. */
	JSONObject userJson(User u, String viewer) {
		User v = user(viewer);
		JSONObject o = new JSONObject(true);
		o.put("status", "ok");
		o.put("id", u.id);
		o.put("name", u.name);
		if (v == u) {
			o.put("email", u.email);
		}
		o.put("is_following", v != null && v.following.containsKey(key(u.name)));
		o.put("is_followers", v != null && u.following.containsKey(key(v.name)));
		o.put("num_following", u.following.size());
		o.put("num_followers", followersOf(u).size());
		o.put("num_visitors", u.visitors.size());
		o.put("last_visit", u.lastVisit);
		o.put("created_utc", u.createdUtc);
		o.put("num_links", userStories(u, "submitted").size());
		int nc = 0;
		for (Comment c : comments.values()) {
			if (c.author.equalsIgnoreCase(u.name)) {
				nc++;
			}
		}
		o.put("num_comments", nc);
		o.put("link_karma", linkKarma(u));
		o.put("comment_karma", commentKarma(u));
		boolean mod = false;
		for (Board b : boards.values()) {
			mod |= isMod(u.name, b);
		}
		o.put("is_mod", mod);
		JSONObject extra = new JSONObject(true);
		extra.put("up_icon", u.icon);
		extra.put("up_sex", u.sex);
		extra.put("up_status", u.status);
		extra.put("up_status_link", u.statusLink);
		o.put("extra", extra);
		return o;
	}

	/** The profile page: userJson plus up to 10 recent visitors, the latest first. */
	JSONObject profileJson(User u, String viewer) {
		JSONObject o = userJson(u, viewer);
		JSONArray recent = new JSONArray();
		List<String> keys = new ArrayList<>(u.visitors.keySet());
		Collections.reverse(keys);
		for (String k : keys.subList(0, Math.min(10, keys.size()))) {
			JSONObject vj = userJson(users.get(k), viewer);
			vj.put("visit_time", u.visitors.get(k));
			recent.add(vj);
		}
		o.put("recent_visitors", recent);
		return o;
	}

	// ------------------------------------------------------------------ push

	void pushToChannel(String channel, JSONObject message) {
		if (push != null) {
			push.pushToChannel(channel, message);
		}
	}

	void pushToUser(String user, JSONObject message) {
		if (push != null) {
			push.pushToUser(user, message);
		}
	}

	/** The baddit_cookie's user (its push channel is ch_user.reddit.user.<cookie>.<device>). */
	public synchronized String userByBadditCookie(String cookie) {
		for (User u : users.values()) {
			if (u.badditCookie.equals(cookie)) {
				return u.name;
			}
		}
		return null;
	}

	static JSONObject event(String type, JSONObject data) {
		JSONObject m = new JSONObject(true);
		m.put("type", type);
		m.put("data", data);
		return m;
	}

	// ------------------------------------------------------------------ selftext helpers (PostData's form)

	/** selftext of a text post as PostData.createStory makes it. */
	public static String textPost(String text) {
		JSONObject t = new JSONObject(true);
		t.put("type", "text");
		t.put("text", text);
		return hybrid(text, t).toJSONString();
	}

	/** selftext of a post with text and one picture, as PostData.createStory makes it. */
	public static String picturePost(String text, String url, int width, int height) {
		JSONObject t = new JSONObject(true);
		t.put("type", "text");
		t.put("text", text);
		JSONObject p = new JSONObject(true);
		p.put("type", "picture");
		p.put("url", url);
		p.put("width", width);
		p.put("height", height);
		JSONObject h = hybrid(text, t, p);
		h.put("preview_pic_url", url);
		h.put("preview_pic_width", (double) width);
		h.put("preview_pic_height", (double) height);
		return h.toJSONString();
	}

	private static JSONObject hybrid(String text, JSONObject... items) {
		JSONObject o = new JSONObject(true);
		o.put("type", "hybrid");
		o.put("text", text);
		o.put("tags", null);
		o.put("control_bits", "00000000");
		JSONArray a = new JSONArray();
		Collections.addAll(a, (Object[]) items);
		o.put("items", a);
		return o;
	}

	/** The title of a story put in by addStory: the post's "text", or the selftext itself when it is not JSON. */
	static String titleOf(String selftext) {
		String t = selftext == null ? "" : selftext.trim();
		if (t.startsWith("{")) {
			try {
				String text = com.alibaba.fastjson.JSON.parseObject(t).getString("text");
				t = text == null ? "" : text;
			} catch (RuntimeException notJson) {
				// keep the raw text
			}
		}
		return t.length() > 100 ? t.substring(0, 100) : t;
	}

	// ------------------------------------------------------------------ seed

	private void seed() {
		for (int i = 1; i <= 6; i++) {
			String file = "icon_" + i + ".png";
			images.put(file, Images.png(50, 50, 0x204060 * i & 0xFFFFFF));
			iconUrls.add(IMAGE_BASE + file);
		}
		images.put("seed_pic_1.png", Images.png(300, 200, 0xCC8844));

		User alice = addUser("alice", "alice-pass", "alice@mail.example");
		alice.emailVerified = true;
		alice.icon = iconUrls.get(0);
		alice.sex = "f";
		alice.status = "Telling jokes since 1999";
		User bob = addUser("bob", "bob-pass", "bob@mail.example");
		bob.icon = iconUrls.get(1);
		bob.sex = "m";
		addUser("helper", "helper-pass", "helper@mail.example");

		Board dj = addBoard("diggjoke", "Dig Jokes", "alice");
		dj.boardType = "3";
		dj.postExtraType = "vote";
		dj.description = "Short jokes, voted up and down";
		Board pics = addBoard("pics", "Pictures", "bob");
		pics.postPic = true;
		pics.savePic = true;
		pics.picType = "1";
		pics.picCountMin = 1;
		pics.postExtraType = "rate";
		pics.description = "Photos, rated 1 to 10";
		Board talk = addBoard("talk", "Talk", "alice");
		talk.description = "Anything else";
		Board help = addBoard("af_a_reddit_en", "Help and questions", "helper");
		help.boardType = "0";
		help.description = "Questions about the app";

		long now = now();
		Story s1 = addStory("diggjoke", "alice", textPost("Why did the developer go broke? Because he used up all his cache."), now - 3600);
		addStory("diggjoke", "bob", textPost("I told my computer a joke about UDP. I am not sure it got it."), now - 5 * 3600);
		addStory("diggjoke", "alice", textPost("There are 10 kinds of people: those who read binary and those who don't."), now - 2 * 24 * 3600);
		addStory("pics", "bob", picturePost("Sunset over the bay", IMAGE_BASE + "seed_pic_1.png", 300, 200), now - 2 * 3600);
		addStory("talk", "alice", textPost("Welcome to Talk. Say hello!"), now - 3 * 24 * 3600);
		addStory("af_a_reddit_en", "helper", textPost("How do I post a picture? Open a board and tap the pencil."), now - 10 * 24 * 3600);

		vote("bob", s1.name(), 1);
		Comment c1 = comment("bob", s1.name(), "Ha! Good one.");
		comment("alice", c1.name(), "Thanks, bob.");
		follow("bob", "alice", true);
	}

	// ------------------------------------------------------------------ small helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String key(String name) {
		return name == null ? null : name.toLowerCase(Locale.ROOT);
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int count(Map<String, Integer> votes, int dir) {
		int n = 0;
		for (int v : votes.values()) {
			if (v == dir) {
				n++;
			}
		}
		return n;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
