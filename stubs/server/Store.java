/*
 * Keeps all of the server's state in maps keyed by id, and answers each call with maps and lists
 * shaped like the client's JSON. The constructor indexes the seed. It gathers items from both
 * subject lists, and tech items also go into techItemIds, which keeps news lookups apart from tech
 * lookups. It marks techArticles articles as tech, starts comment numbering after the highest
 * seeded comment id, and records every /images/ or /avatars/ path found anywhere in the seed text.
 * A call that must fail throws Refused with a code and a message. Subscriptions fall back to the
 * seeded default lists until saveItems stores a user's own list.
 */
package server;

import com.google.gson.Gson;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data and rules of the replacement server (see ZhaikeServer), all in memory: seeded from
 * /server/seed.json, changed only by the calls. One lock: every public method is synchronized.
 * Texts the client shows with two URL-decodes (comments, user names) are kept as they arrive
 * after one decoding, i.e. still URL-encoded once; seeded ones are plain text without % or +.
 */
public class Store {

	/** A call the store refuses: answered with success=false, this code and this message */
	public static class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public final String code;

		public Refused(String msg) {
			this("ERROR", msg);
		}

		public Refused(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class User {
		public int userId;
		public String email = "";
		public String password;
		public String userName;
		public String userType = "LOCAL";
		public String avatar;
		public int sex;
	}

	/** A subscribable item (a tab): news items and tech items */
	public static class Item {
		public int itemId;
		public String itemName;
		public String itemType = "category";
		public int relationId;
	}

	public static class Subject {
		public int subjectId;
		public String subjectName;
		public List<Item> items;
	}

	/** A news article, or a tech article (tech=true, listed by techArticles, also served as an article) */
	public static class Article {
		public int articleId;
		public String title;
		public String site;
		public String url;
		public String imgSrc = "";
		public String description = "";
		public String content = "";
		public String tag = "";
		public String keywords = "";
		public String writer = "";
		public long createTime;
		public List<Integer> items = new ArrayList<Integer>();
		/** in the carousel (headArticles) only, not in the item lists */
		public boolean head;
		public boolean tech;
		public int readCount;
		public int likeCount;
	}

	public static class TreePoint {
		public int pointId;
		public String name;
		public int pointParentId;
		public boolean leaf;
	}

	public static class Comment {
		public int commentId;
		public int articleId;
		public int userId;
		/** the comment this one replies to, 0 = none */
		public int parentId;
		public String comment;
		public long createTime;
		public Set<Integer> likedBy = new LinkedHashSet<Integer>();
	}

	/** A notice to userId: someone replied to (like=false) or liked (like=true) his comment */
	public static class Notice {
		public int userId;
		public boolean like;
		public int fromUserId;
		public int articleId;
		/** the reply, or the liked comment */
		public int commentId;
		public String comment;
		public String originalComment;
		public long createTime;
		public boolean read;
	}

	public static class Feedback {
		public String comments;
		public long addedDate;
		public List<Feedback> replies = new ArrayList<Feedback>();
	}

	/** The shape of seed.json */
	static class Seed {
		String appVersion;
		String defaultAvatar;
		List<User> users;
		Item recommendItem;
		List<Subject> newsSubjects;
		List<Subject> techSubjects;
		List<Integer> defaultNews;
		List<Integer> defaultTech;
		List<Article> articles;
		List<Article> techArticles;
		List<TreePoint> tree;
		List<String> hotKeys;
		List<Comment> comments;
	}

	private static final String STAFF_REPLY = "已收到您的反馈";
	private static final String ANONYMOUS = "匿名用户";
	/** addComment refuses comments with these words */
	private static final List<String> SENSITIVE_WORDS = Arrays.asList("赌博", "代开发票");

	private String appVersion;
	private final String defaultAvatar;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Item recommendItem;
	private final List<Subject> newsSubjects;
	private final List<Subject> techSubjects;
	private final Map<Integer, Item> items = new HashMap<Integer, Item>();
	private final Set<Integer> techItemIds = new HashSet<Integer>();
	private final List<Integer> defaultNews;
	private final List<Integer> defaultTech;
	private final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();
	private final List<TreePoint> tree;
	private final List<String> hotKeys;
	private final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	private final List<Notice> notices = new ArrayList<Notice>();
	/** articleId -> users who like it */
	private final Map<Integer, Set<Integer>> likes = new HashMap<Integer, Set<Integer>>();
	/** userId -> (articleId -> mark time), in marking order */
	private final Map<Integer, LinkedHashMap<Integer, Long>> marks = new HashMap<Integer, LinkedHashMap<Integer, Long>>();
	/** "news:uid" / "tech:uid" -> ordered item ids */
	private final Map<String, List<Integer>> subscriptions = new HashMap<String, List<Integer>>();
	private final Map<String, Integer> anonymous = new HashMap<String, Integer>();
	private int nextAnonymous = 100001;
	private final Map<Integer, List<Feedback>> feedback = new HashMap<Integer, List<Feedback>>();
	private final Set<Integer> newFeedback = new HashSet<Integer>();
	/** "images/x.png" / "avatars/x.png" named by the data */
	private final Set<String> images = new HashSet<String>();
	/** avatars uploaded by changeAvatar, by file name */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** old screens: userId -> subscribed category / website ids */
	private final Map<Integer, List<String>> configuredCategories = new HashMap<Integer, List<String>>();
	private final Map<Integer, List<String>> configuredWebsites = new HashMap<Integer, List<String>>();
	private int nextCommentId;
	private int nextUploadId = 1;

	public Store(String seedJson) {
		Seed seed = new Gson().fromJson(seedJson, Seed.class);
		appVersion = seed.appVersion;
		defaultAvatar = seed.defaultAvatar;
		for (User u : seed.users) {
			users.put(u.userId, u);
		}
		recommendItem = seed.recommendItem;
		items.put(recommendItem.itemId, recommendItem);
		newsSubjects = seed.newsSubjects;
		techSubjects = seed.techSubjects;
		for (Subject s : newsSubjects) {
			for (Item i : s.items) {
				items.put(i.itemId, i);
			}
		}
		for (Subject s : techSubjects) {
			for (Item i : s.items) {
				items.put(i.itemId, i);
				techItemIds.add(i.itemId);
			}
		}
		defaultNews = seed.defaultNews;
		defaultTech = seed.defaultTech;
		for (Article a : seed.articles) {
			articles.put(a.articleId, a);
		}
		for (Article a : seed.techArticles) {
			a.tech = true;
			articles.put(a.articleId, a);
		}
		tree = seed.tree;
		hotKeys = seed.hotKeys;
		for (Comment c : seed.comments) {
			comments.put(c.commentId, c);
			nextCommentId = Math.max(nextCommentId, c.commentId);
		}
		nextCommentId++;
		Matcher m = Pattern.compile("/(images|avatars)/([A-Za-z0-9_.-]+)").matcher(seedJson);
		while (m.find()) {
			images.add(m.group(1) + "/" + m.group(2));
		}
	}

	/* ---------------- lookups ---------------- */

	public synchronized User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.length() > 0 && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	/** All notices to a user, oldest first */
	public synchronized List<Notice> notices(int userId) {
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.userId == userId) {
				list.add(n);
			}
		}
		return list;
	}

	public synchronized List<Comment> comments(int articleId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.articleId == articleId) {
				list.add(c);
			}
		}
		return list;
	}

	/* ---------------- articles ---------------- */

	/** One article (news or tech) in the client's Article shape */
	public synchronized Map<String, Object> articleDetail(int articleId) {
		return articleJson(existing(articleId));
	}

	public synchronized Map<String, Object> status(int userId, int articleId) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("mark", marksOf(userId).containsKey(articleId));
		m.put("like", likesOf(articleId).contains(userId));
		// No call here records a dislike, so hate is always false.
		m.put("hate", false);
		return m;
	}

	/** Up to 5 other articles sharing a tag with the article of that (stripped) title */
	public synchronized List<Map<String, Object>> relevant(String title) {
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		Article source = null;
		for (Article a : articles.values()) {
			if (stripTitle(a.title).equals(stripTitle(title))) {
				source = a;
			}
		}
		if (source == null) {
			return hits;
		}
		for (Article a : newestFirst()) {
			if (a != source && hits.size() < 5 && !Collections.disjoint(tags(a), tags(source))) {
				hits.add(hit(a));
			}
		}
		return hits;
	}

	/** One entry per requested id, in request order */
	public synchronized List<Map<String, Object>> readAndLikeCounts(String ids) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String id : ids.split(",")) {
			if (id.trim().length() == 0) {
				continue;
			}
			int articleId = ZhaikeServer.intOf(id.trim(), 0);
			Article a = articles.get(articleId);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("articleId", articleId);
			m.put("readCount", a == null ? 0 : a.readCount);
			m.put("likeCount", a == null ? 0 : a.likeCount);
			list.add(m);
		}
		return list;
	}

	/**
	 * The non-head news articles of an item ("推荐" = all of them), newest
	 * first; with firstId only those newer (higher id) than it, else the page.
	 */
	public synchronized Map<String, Object> itemArticles(int itemId, String itemName, int page, int size, Integer firstId) {
		Item item = items.get(itemId);
		if (item == null || techItemIds.contains(itemId)) {
			item = null;
			for (Item i : items.values()) {
				if (!techItemIds.contains(i.itemId) && i.itemName.equals(itemName)) {
					item = i;
				}
			}
		}
		List<Article> list = new ArrayList<Article>();
		for (Article a : newestFirst()) {
			if (item != null && !a.tech && !a.head && (item == recommendItem || a.items.contains(item.itemId))) {
				list.add(a);
			}
		}
		return articleList(newerOrPage(list, page, size, firstId));
	}

	public synchronized List<Map<String, Object>> headArticles() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Article a : newestFirst()) {
			if (a.head) {
				list.add(articleJson(a));
			}
		}
		return list;
	}

	/** Tech articles of a tech item in the Article_Tech shape, 20 a page */
	public synchronized List<Map<String, Object>> techArticles(int itemId, int page, Integer firstId) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : newestFirst()) {
			if (a.tech && a.items.contains(itemId)) {
				list.add(a);
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Article a : newerOrPage(list, page, 20, firstId)) {
			out.add(techJson(a));
		}
		return out;
	}

	/** Articles carrying a tag (exceptArticleId left out), newest first */
	public synchronized Map<String, Object> tagArticles(String tag, int page, int size, int exceptArticleId) {
		String wanted = normTag(tag);
		List<Article> list = new ArrayList<Article>();
		for (Article a : newestFirst()) {
			if (a.articleId != exceptArticleId && tags(a).contains(wanted)) {
				list.add(a);
			}
		}
		return articleList(page(list, page, size));
	}

	/** Marked articles, last marked first, with markTime */
	public synchronized Map<String, Object> markedArticles(int userId, int page, int size) {
		List<Integer> ids = new ArrayList<Integer>(marksOf(userId).keySet());
		Collections.reverse(ids);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Integer id : page(ids, page, size)) {
			Map<String, Object> m = articleJson(articles.get(id));
			m.put("markTime", dateTime(marksOf(userId).get(id)));
			list.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("articleList", list);
		return data;
	}

	public synchronized int mark(int userId, int articleId) {
		existing(articleId);
		if (!marksOf(userId).containsKey(articleId)) {
			marksOf(userId).put(articleId, System.currentTimeMillis());
		}
		return 1;
	}

	/** 1 if it was marked, else 0 */
	public synchronized int markCancel(int userId, int articleId) {
		return marksOf(userId).remove(articleId) == null ? 0 : 1;
	}

	/** The new like count */
	public synchronized int like(int userId, int articleId, boolean like) {
		Article a = existing(articleId);
		if (like ? likesOf(articleId).add(userId) : likesOf(articleId).remove(userId)) {
			a.likeCount += like ? 1 : -1;
		}
		return a.likeCount;
	}

	/** The new read count */
	public synchronized int read(int userId, int articleId) {
		return ++existing(articleId).readCount;
	}

	/** Case-insensitive match in title, description or content; title hits first */
	public synchronized Map<String, Object> search(String keyword, int from, int size) {
		String k = keyword.trim().toLowerCase();
		List<Article> inTitle = new ArrayList<Article>();
		List<Article> elsewhere = new ArrayList<Article>();
		for (Article a : newestFirst()) {
			if (k.length() == 0) {
				continue;
			}
			if (a.title.toLowerCase().contains(k)) {
				inTitle.add(a);
			} else if ((a.description + " " + a.content).toLowerCase().contains(k)) {
				elsewhere.add(a);
			}
		}
		inTitle.addAll(elsewhere);
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (int i = Math.max(0, from); i < inTitle.size() && i < from + size; i++) {
			hits.add(hit(inTitle.get(i)));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("total", inTitle.size());
		data.put("hits", hits);
		return data;
	}

	public synchronized List<Map<String, Object>> hotKeys() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String k : hotKeys) {
			list.add(one("name", k));
		}
		return list;
	}

	/* ---------------- study tree ---------------- */

	public synchronized List<TreePoint> treeRoots() {
		List<TreePoint> list = new ArrayList<TreePoint>();
		for (TreePoint p : tree) {
			if (p.pointParentId == 0) {
				list.add(p);
			}
		}
		return list;
	}

	/** All points below a root (groups and their children) */
	public synchronized List<TreePoint> treeBelow(int rootId) {
		Set<Integer> parents = new HashSet<Integer>(Arrays.asList(rootId));
		List<TreePoint> list = new ArrayList<TreePoint>();
		for (TreePoint p : tree) {
			if (parents.contains(p.pointParentId)) {
				list.add(p);
				parents.add(p.pointId);
			}
		}
		return list;
	}

	/* ---------------- comments and notices ---------------- */

	public synchronized int commentCount(int articleId) {
		return comments(articleId).size();
	}

	/** The article's comments, newest first */
	public synchronized List<Map<String, Object>> commentList(int articleId, int page, int size, int currentUser) {
		List<Comment> list = comments(articleId);
		Collections.reverse(list);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Comment c : page(list, page, size)) {
			int replies = 0;
			for (Comment r : comments.values()) {
				if (r.parentId == c.commentId) {
					replies++;
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("commentId", c.commentId);
			m.put("articleId", c.articleId);
			m.put("userName", nameOf(c.userId));
			m.put("avatar", avatarOf(c.userId));
			m.put("comment", c.comment);
			m.put("createTime", String.valueOf(c.createTime));
			m.put("likeCount", c.likedBy.size());
			m.put("isLike", c.likedBy.contains(currentUser) ? 1 : 0);
			m.put("replyCount", String.valueOf(replies));
			Comment parent = comments.get(c.parentId);
			if (parent != null) {
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("userName", nameOf(parent.userId));
				p.put("comment", parent.comment);
				m.put("parentComment", p);
			}
			out.add(m);
		}
		return out;
	}

	/** The new comment's id; a reply makes a notice for the replied comment's author */
	public synchronized int addComment(int userId, int articleId, String text, int replyTo) {
		existing(articleId);
		if (!users.containsKey(userId)) {
			throw new Refused("请先登录后再评论");
		}
		if (text == null || text.trim().length() == 0) {
			throw new Refused("评论内容不能为空");
		}
		for (String word : SENSITIVE_WORDS) {
			if (ZhaikeServer.decodeAll(text).contains(word)) {
				throw new Refused("评论含有敏感词“" + word + "”，请修改后再发表");
			}
		}
		Comment c = new Comment();
		c.commentId = nextCommentId++;
		c.articleId = articleId;
		c.userId = userId;
		c.comment = text;
		c.createTime = System.currentTimeMillis();
		Comment parent = comments.get(replyTo);
		c.parentId = parent == null ? 0 : parent.commentId;
		comments.put(c.commentId, c);
		if (parent != null && parent.userId != userId) {
			Notice n = notice(parent.userId, false, userId, c);
			n.originalComment = parent.comment;
		}
		return c.commentId;
	}

	/** A comment is liked once per user; makes a notice for the comment's author. Answers the new like count */
	public synchronized int likeComment(int commentId, int userId) {
		Comment c = comments.get(commentId);
		if (c == null) {
			throw new Refused("评论不存在");
		}
		if (!c.likedBy.add(userId)) {
			throw new Refused("您已经赞过这条评论了");
		}
		if (c.userId != userId) {
			notice(c.userId, true, userId, c);
		}
		return c.likedBy.size();
	}

	/**
	 * The unread notices, oldest first. Like notices count as read once delivered (the
	 * client confirms only reply notices, by readNotices).
	 */
	public synchronized Map<String, Object> unreadNotices(int userId) {
		List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> likeList = new ArrayList<Map<String, Object>>();
		for (Notice n : notices(userId)) {
			if (n.read) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("articleId", n.articleId);
			m.put("commentId", n.commentId);
			m.put("comment", n.comment);
			Article a = articles.get(n.articleId);
			m.put("title", a == null ? "" : a.title);
			if (n.like) {
				m.put("createTime", dateTime(n.createTime));
				m.put("userName", nameOf(n.fromUserId));
				m.put("avatar", avatarOf(n.fromUserId));
				likeList.add(m);
				n.read = true;
			} else {
				m.put("originalComment", n.originalComment);
				m.put("createTime", String.valueOf(n.createTime));
				m.put("replyUserId", n.fromUserId);
				m.put("replyUserName", nameOf(n.fromUserId));
				m.put("replyUserAvatar", avatarOf(n.fromUserId));
				replies.add(m);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("comment", replies);
		data.put("like", likeList);
		return data;
	}

	/** Marks all the user's notices read; answers how many were unread */
	public synchronized int readNotices(int userId) {
		int n = 0;
		for (Notice notice : notices(userId)) {
			if (!notice.read) {
				notice.read = true;
				n++;
			}
		}
		return n;
	}

	/** How many notices are unread (hasNewMessage asks whether count > 0) */
	public synchronized int unreadCount(int userId) {
		account(userId);
		int n = 0;
		for (Notice notice : notices(userId)) {
			n += notice.read ? 0 : 1;
		}
		return n;
	}

	/* ---------------- feedback ---------------- */

	/** The user's threads, newest first; the staff replies are then seen */
	public synchronized List<Map<String, Object>> feedback(int userId) {
		newFeedback.remove(userId);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Feedback f : feedbackOf(userId)) {
			Map<String, Object> m = feedbackJson(f);
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Feedback r : f.replies) {
				replies.add(feedbackJson(r));
			}
			m.put("replies", replies);
			list.add(0, m);
		}
		return list;
	}

	/** Keeps the feedback and answers it at once with a staff reply ("0" = accepted) */
	public synchronized Map<String, Object> postFeedback(int userId, String content) {
		if (content == null || content.trim().length() == 0) {
			return one("status", "1");
		}
		Feedback f = new Feedback();
		f.comments = content;
		f.addedDate = System.currentTimeMillis();
		Feedback reply = new Feedback();
		reply.comments = STAFF_REPLY;
		reply.addedDate = f.addedDate + 1;
		// The staff reply is made at once with a fixed text, and its time is one millisecond after
		// the feedback, so it always sorts after it.
		reply.replies = null;
		f.replies.add(reply);
		feedbackOf(userId).add(f);
		newFeedback.add(userId);
		return one("status", "0");
	}

	public synchronized boolean hasNewFeedback(int userId) {
		account(userId);
		return newFeedback.contains(userId);
	}

	/* ---------------- items, subscriptions, anonymous users ---------------- */

	/** The same code always gets the same id */
	public synchronized int anonymousId(String code) {
		Integer id = anonymous.get(code);
		if (id == null) {
			id = nextAnonymous++;
			anonymous.put(code, id);
		}
		return id;
	}

	/** The tabs: news = "推荐" then the subscribed items; tech = the subscribed tech items */
	public synchronized List<Item> tabs(int userId, boolean tech) {
		List<Item> list = new ArrayList<Item>();
		if (!tech) {
			list.add(recommendItem);
		}
		for (Integer id : subscription(userId, tech)) {
			list.add(items.get(id));
		}
		return list;
	}

	/** News or tech: all items with the user's subscribe flags */
	public synchronized Map<String, Object> allItems(int userId, boolean tech) {
		List<Integer> mine = subscription(userId, tech);
		List<Map<String, Object>> subjects = new ArrayList<Map<String, Object>>();
		for (Subject s : tech ? techSubjects : newsSubjects) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Item i : s.items) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("itemId", i.itemId);
				m.put("itemName", i.itemName);
				m.put("subscribe", mine.contains(i.itemId));
				list.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put(tech ? "techSubId" : "subjectId", s.subjectId);
			m.put(tech ? "techSubName" : "subjectName", s.subjectName);
			m.put(tech ? "techItems" : "items", list);
			subjects.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (tech) {
			data.put("items", subjects);
		} else {
			data.put("subscribeItemIds", join(mine));
			data.put("allSubjects", subjects);
		}
		return data;
	}

	/** Replaces the user's list in the given order (unknown ids and "推荐" left out) */
	public synchronized int saveItems(int userId, String itemIds, boolean tech) {
		List<Integer> list = new ArrayList<Integer>();
		for (String id : itemIds == null ? new String[0] : itemIds.split(",")) {
			int itemId = ZhaikeServer.intOf(id.trim(), -1);
			if (items.containsKey(itemId) && itemId != recommendItem.itemId
					&& techItemIds.contains(itemId) == tech && !list.contains(itemId)) {
				list.add(itemId);
			}
		}
		subscriptions.put((tech ? "tech:" : "news:") + userId, list);
		return list.size();
	}

	/* ---------------- accounts ---------------- */

	/** password = Base64 of the password */
	public synchronized Map<String, Object> login(String email, String base64Password) {
		User u = userByEmail(email);
		if (u == null || !"LOCAL".equals(u.userType)) {
			throw new Refused("该邮箱尚未注册");
		}
		if (!u.password.equals(unBase64(base64Password))) {
			throw new Refused("密码错误，请重新输入");
		}
		return userJson(u);
	}

	/** userName still URL-encoded once */
	public synchronized Map<String, Object> register(String email, String userName, String base64Password) {
		if (email == null || email.length() == 0 || userByEmail(email) != null) {
			throw new Refused("该邮箱已被注册");
		}
		User u = newUser("LOCAL", userName == null || userName.length() == 0 ? email : userName, defaultAvatar);
		u.email = email;
		u.password = unBase64(base64Password);
		return userJson(u);
	}

	/** 0 = a mail is sent (nothing is sent here), 1 = unknown email */
	public synchronized int forgetPassword(String email) {
		// Only checks whether the email is known. No account state changes.
		return userByEmail(email) == null ? 1 : 0;
	}

	/** 0 = changed, 1 = old password wrong, 2 = unknown email */
	public synchronized int changePassword(String email, String oldBase64, String newBase64) {
		User u = userByEmail(email);
		if (u == null) {
			return 2;
		}
		if (!u.password.equals(unBase64(oldBase64))) {
			return 1;
		}
		u.password = unBase64(newBase64);
		return 0;
	}

	/** userName still URL-encoded once */
	public synchronized int changeUserName(int userId, String userName) {
		User u = users.get(userId);
		if (u == null) {
			throw new Refused("用户不存在");
		}
		if (userName == null || userName.trim().length() == 0) {
			throw new Refused("昵称不能为空");
		}
		u.userName = userName;
		return 0;
	}

	/** Keeps the Base64 image and answers the URL it is served at */
	public synchronized String changeAvatar(int userId, String base64Image) {
		User u = users.get(userId);
		if (u == null) {
			throw new Refused("用户不存在");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(base64Image == null ? "" : base64Image);
		} catch (IllegalArgumentException e) {
			throw new Refused("头像图片格式不正确");
		}
		if (image.length == 0) {
			throw new Refused("头像图片格式不正确");
		}
		boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
		String name = "u" + userId + "_" + nextUploadId++ + (jpeg ? ".jpg" : ".png");
		uploads.put(name, image);
		// The stored name follows u<userId>_<counter> with .jpg for data starting FF D8 and .png
		// for anything else; e.g. user 7 on the third upload gets "u7_3.png" for a PNG.
		u.avatar = StringConstant.PARAME_AVATAR_URL + name;
		return u.avatar;
	}

	/** An image under /images/ or /avatars/ that the data names or changeAvatar stored; null = none */
	public synchronized byte[] image(String dir, String name, byte[] placeholder) {
		if ("avatars".equals(dir) && uploads.containsKey(name)) {
			return uploads.get(name);
		}
		// Every image the seed names gets the caller's placeholder bytes, whatever the file. Only
		// avatars uploaded by changeAvatar are served as stored.
		return images.contains(dir + "/" + name) ? placeholder : null;
	}

	/* ---------------- version ---------------- */

	/** "android-x.y.z" older than the latest -> updateFlag 1 */
	public synchronized Map<String, Object> version(String appversion) {
		String v = appversion == null ? "" : appversion.substring(appversion.indexOf('-') + 1);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("updateFlag", compareVersions(v, appVersion) < 0 ? 1 : 0);
		m.put("appVersion", appVersion);
		return m;
	}

	/* ---------------- old screens ---------------- */

	/** Each subscribed news item with its 4 newest articles */
	public synchronized List<Map<String, Object>> homeCategories(int userId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Item i : tabs(userId, false)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", i.itemId);
			m.put("name", i.itemName);
			m.put("articleList", itemArticles(i.itemId, i.itemName, 1, 4, null).get("articleList"));
			list.add(m);
		}
		return list;
	}

	/** The news category items as old-style categories; with a user only those the user subscribed */
	public synchronized List<Map<String, Object>> categories(Integer userId) {
		List<String> mine = userId == null ? null : configuredCategories.get(userId);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Subject s : newsSubjects) {
			for (Item i : s.items) {
				String id = String.valueOf(i.itemId);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("categoryId", id);
				m.put("name", i.itemName);
				m.put("grepKeywords", i.itemName);
				m.put("svmKeywords", "");
				m.put("symbol", "");
				m.put("subscibed", mine == null ? userId != null && subscription(userId, false).contains(i.itemId) : mine.contains(id));
				if (userId == null || Boolean.TRUE.equals(m.get("subscibed"))) {
					list.add(m);
				}
			}
		}
		return list;
	}

	/** The sites of the articles; with a user only those the user subscribed */
	public synchronized List<Map<String, Object>> websites(Integer userId) {
		List<String> mine = userId == null ? null : configuredWebsites.get(userId);
		List<String> sites = new ArrayList<String>();
		for (Article a : articles.values()) {
			if (!sites.contains(a.site)) {
				sites.add(a.site);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < sites.size(); i++) {
			String id = String.valueOf(i + 1);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("websiteId", id);
			m.put("name", sites.get(i));
			m.put("url", "");
			m.put("symbol", "");
			m.put("subscibed", mine != null && mine.contains(id));
			if (userId == null || Boolean.TRUE.equals(m.get("subscibed"))) {
				list.add(m);
			}
		}
		return list;
	}

	public synchronized int configure(int userId, String categories, String websites) {
		configuredCategories.put(userId, splitIds(categories));
		configuredWebsites.put(userId, splitIds(websites));
		return 0;
	}

	/* ---------------- helpers ---------------- */

	/** Notices and feedback are an account's: an anonymous id has no access to them, other ids no account */
	private void account(int userId) {
		if (!users.containsKey(userId)) {
			throw anonymous.containsValue(userId) ? new Refused(UrlConstant.ERROR_ACCESS_ERROR, "请先登录")
					: new Refused("用户不存在");
		}
	}

	private Article existing(int articleId) {
		Article a = articles.get(articleId);
		if (a == null) {
			throw new Refused("文章不存在");
		}
		return a;
	}

	private List<Article> newestFirst() {
		List<Article> list = new ArrayList<Article>(articles.values());
		Collections.sort(list, (a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
				: Integer.compare(b.articleId, a.articleId));
		return list;
	}

	/** page is 1-based */
	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + Math.max(size, 0), list.size())));
	}

	private static List<Article> newerOrPage(List<Article> newestFirst, int page, int size, Integer firstId) {
		if (firstId == null) {
			return page(newestFirst, page, size);
		}
		List<Article> list = new ArrayList<Article>();
		for (Article a : newestFirst) {
			if (a.articleId > firstId && list.size() < size) {
				list.add(a);
			}
		}
		return list;
	}

	private Map<String, Object> articleList(List<Article> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Article a : list) {
			out.add(articleJson(a));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("articleList", out);
		return data;
	}

	private Map<String, Object> articleJson(Article a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("articleId", a.articleId);
		m.put("title", a.title);
		m.put("site", a.site);
		m.put("url", a.url);
		m.put("imgSrc", a.imgSrc);
		m.put("description", a.description);
		m.put("content", a.content);
		m.put("tag", a.tag);
		m.put("keywords", a.keywords);
		m.put("writer", a.writer);
		m.put("source", a.site);
		m.put("category", a.items.isEmpty() || items.get(a.items.get(0)) == null ? "" : items.get(a.items.get(0)).itemName);
		m.put("createTime", String.valueOf(a.createTime));
		m.put("thumbUp", a.likeCount);
		// thumbDown and applaud are fixed at 0; no call here counts them.
		m.put("thumbDown", 0);
		m.put("readed", a.readCount);
		m.put("comment", commentCount(a.articleId));
		m.put("applaud", 0);
		return m;
	}

	private Map<String, Object> techJson(Article a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("articleId", String.valueOf(a.articleId));
		m.put("articleTitle", a.title);
		m.put("sourceSiteName", a.site);
		m.put("createTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(a.createTime)));
		// crawlerTime is not stored. It is createTime plus 300000 ms, so it always shows five
		// minutes after createTime.
		m.put("crawlerTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(a.createTime + 300000)));
		m.put("intro", a.description);
		m.put("keywords", a.keywords);
		m.put("tag", a.tag);
		m.put("property", "");
		m.put("readCount", String.valueOf(a.readCount));
		m.put("likeCount", String.valueOf(a.likeCount));
		m.put("commentCount", String.valueOf(commentCount(a.articleId)));
		return m;
	}

	/** A search hit: {"_source": Source} */
	private Map<String, Object> hit(Article a) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", String.valueOf(a.articleId));
		s.put("title", a.title);
		s.put("site", a.site);
		s.put("createTime", dateTime(a.createTime));
		s.put("description", a.description);
		s.put("imgSrc", a.imgSrc);
		return one("_source", s);
	}

	private static Map<String, Object> userJson(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", u.userId);
		m.put("userName", u.userName);
		m.put("userType", u.userType);
		m.put("email", u.email);
		m.put("avatar", u.avatar);
		m.put("sex", u.sex);
		return m;
	}

	private static Map<String, Object> feedbackJson(Feedback f) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("comments", f.comments);
		m.put("addedDate", String.valueOf(f.addedDate));
		return m;
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	private User newUser(String userType, String userName, String avatar) {
		User u = new User();
		u.userId = 1;
		for (Integer id : users.keySet()) {
			u.userId = Math.max(u.userId, id + 1);
		}
		u.userType = userType;
		u.userName = userName;
		u.avatar = avatar;
		users.put(u.userId, u);
		return u;
	}

	private Notice notice(int toUserId, boolean like, int fromUserId, Comment c) {
		Notice n = new Notice();
		n.userId = toUserId;
		n.like = like;
		n.fromUserId = fromUserId;
		n.articleId = c.articleId;
		n.commentId = c.commentId;
		n.comment = c.comment;
		n.createTime = System.currentTimeMillis();
		notices.add(n);
		return n;
	}

	private String nameOf(int userId) {
		User u = users.get(userId);
		return u == null ? ANONYMOUS : u.userName;
	}

	private String avatarOf(int userId) {
		User u = users.get(userId);
		return u == null || u.avatar == null ? defaultAvatar : u.avatar;
	}

	private LinkedHashMap<Integer, Long> marksOf(int userId) {
		if (!marks.containsKey(userId)) {
			marks.put(userId, new LinkedHashMap<Integer, Long>());
		}
		return marks.get(userId);
	}

	private Set<Integer> likesOf(int articleId) {
		if (!likes.containsKey(articleId)) {
			likes.put(articleId, new HashSet<Integer>());
		}
		return likes.get(articleId);
	}

	private List<Feedback> feedbackOf(int userId) {
		if (!feedback.containsKey(userId)) {
			feedback.put(userId, new ArrayList<Feedback>());
		}
		return feedback.get(userId);
	}

	private List<Integer> subscription(int userId, boolean tech) {
		List<Integer> list = subscriptions.get((tech ? "tech:" : "news:") + userId);
		return list != null ? list : tech ? defaultTech : defaultNews;
	}

	/** The article's tags, normalised; an English article ("|A|...") has none */
	private static Set<String> tags(Article a) {
		Set<String> set = new HashSet<String>();
		String[] parts = a.tag.startsWith("|") ? a.tag.substring(1).split("\\|") : a.tag.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			if (!(i == 0 && "A".equals(parts[i])) && parts[i].trim().length() > 0) {
				set.add(normTag(parts[i]));
			}
		}
		return set;
	}

	private static String normTag(String tag) {
		return tag.replace(" ", "").toLowerCase();
	}

	/** What the client sends as relevant's title: StringUtil.formatTitle(StringUtil.format(title)) */
	private static String stripTitle(String title) {
		String t = title.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
		return t.replace("%", "").replace(" ", "").replace(":", "").replace("?", "").replace("[", "")
				.replace("]", "").replace(".", "").replace(",", "").replace("+", "").replace("\"", "");
	}

	private static String unBase64(String s) {
		try {
			return new String(Base64.getMimeDecoder().decode(s == null ? "" : s), "UTF-8");
		} catch (Exception e) {
			throw new Refused("密码格式不正确");
		}
	}

	private static String dateTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String join(List<Integer> ids) {
		StringBuilder b = new StringBuilder();
		for (Integer id : ids) {
			b.append(b.length() > 0 ? "," : "").append(id);
		}
		return b.toString();
	}

	private static List<String> splitIds(String ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids == null ? new String[0] : ids.split("[^0-9]+")) {
			if (id.length() > 0) {
				list.add(id);
			}
		}
		return list;
	}

	/** Compares "x.y.z" numerically, part by part */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? ZhaikeServer.intOf(x[i], 0) : 0, i < y.length ? ZhaikeServer.intOf(y[i], 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
