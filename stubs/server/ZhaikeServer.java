package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synolix.zhaike.constant.UrlConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement of the app's server, answering the client's calls (the URLs
 * the app builds and the fields it reads back): com.sun.net.httpserver and Gson, data in memory (Store,
 * seeded from /server/seed.json). The app reaches it through the JVM's HTTP proxy setting, so a
 * request line holds an absolute URI of some *.example host: routing looks at the path only.
 * Every answer is HTTP 200 with the envelope {"success","errorCode","msg","data"}, except a
 * search without results (HTTP 500, the client's "no data") and the images.
 */
public class ZhaikeServer implements HttpHandler {

	/** One small solid-colour PNG served for every image the data names */
	private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOYd/QFSYhhVMOohuGrAQDFrksfYVAVhwAAAABJRU5ErkJggg==");

	private static ZhaikeServer running;

	/** A call's answer; p holds the query and form parameters, decoded once */
	private interface Call {
		Object answer(Matcher m, Map<String, String> p);
	}

	private static class Route {
		String methods;
		Pattern path;
		Call call;
	}

	/** An answer sent as it is (not wrapped in the envelope) */
	private static class Raw {
		int status;
		String type;
		byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer http;
	private final Store store;
	private final List<Route> routes = new ArrayList<Route>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		System.out.println("ZhaikeServer on port " + startOnce(port).port());
	}

	/** Starts the server on 127.0.0.1:port once per JVM; later calls get the running one */
	public static synchronized ZhaikeServer startOnce(int port) {
		if (running == null) {
			try {
				running = new ZhaikeServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private ZhaikeServer(int port) throws IOException {
		InputStream in = ZhaikeServer.class.getResourceAsStream("/server/seed.json");
		if (in == null) {
			throw new IOException("/server/seed.json is not on the class path");
		}
		try {
			store = new Store(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** The endpoints, paths without a trailing "/" */
	private void routes() {
		final String h = "/htnewsroom";
		final String app = h + "/mobileapp/";
		final String act = h + "/articles/user-(\\d+)/article-(\\d+)/";

		// articles
		on("GET", h + "/articles/article-(\\d+)", (m, p) -> store.articleDetail(id(m, 1)));
		on("GET", h + "/users/user-(\\d+)/article-(\\d+)/status", (m, p) -> store.status(id(m, 1), id(m, 2)));
		on("GET", h + "/articles/relevant", (m, p) -> store.relevant(str(p, "title")));
		on("GET", h + "/articles/readAndLikeCounts", (m, p) -> store.readAndLikeCounts(str(p, "articleIds")));
		on("GET", h + "/(?:v2\\.0/)?mobileapp/user-(\\d+)/categories/" + UrlConstant.PARAME_ARTICLES,
				(m, p) -> orEnd(p, store.itemArticles(num(p, key(UrlConstant.PARAME_ITEM_ID), -1),
						decodeAll(str(p, key(UrlConstant.PARAME_ITEM_NAME))), num(p, "page", 1), num(p, "size", 20),
						p.containsKey("firstId") ? num(p, "firstId", 0) : null)));
		on("GET", h + "/v2\\.0/articles/" + UrlConstant.PARAME_ARTICLESFROMH, (m, p) -> store.headArticles());
		on("GET", h + "/v2\\.0/tech/user-(\\d+)/itemId-(\\d+)", (m, p) -> orEnd(p, store.techArticles(id(m, 2),
				num(p, "page", 1), p.containsKey("firstId") ? num(p, "firstId", 0) : null)));
		on("GET", h + "/articles/tags/tag-([^/]+)", (m, p) -> tagArticles(decodeAll(decode(m.group(1), true)),
				num(p, "page", 1), num(p, "size", 10), num(p, "articleId", -1)));
		on("GET", h + "/v2\\.0/articles/mobile/tags/tag-([^/]+)-wiki", (m, p) -> store.tagArticles(
				decode(m.group(1), true), num(p, "page", 1), num(p, "size", 10), -1));
		on("GET", h + "/articles/user-(\\d+)/mark", (m, p) -> store.markedArticles(id(m, 1), num(p, "page", 1),
				num(p, "size", 10)));
		on("POST", act + "mark", (m, p) -> store.mark(id(m, 1), id(m, 2)));
		on("DELETE POST", act + "markCancel", (m, p) -> store.markCancel(id(m, 1), id(m, 2)));
		on("POST", act + "like", (m, p) -> store.like(id(m, 1), id(m, 2), true));
		on("DELETE POST", act + "likeCancel", (m, p) -> store.like(id(m, 1), id(m, 2), false));
		on("POST", act + "read", (m, p) -> store.read(id(m, 1), id(m, 2)));
		on("GET", "/newsroom/search", (m, p) -> search(p));
		on("GET", app + "hotsearchkeys", (m, p) -> store.hotKeys());

		// study tree
		on("GET", "/monitor/wiki/tags/root", (m, p) -> store.treeRoots());
		on("GET", "/zk_monitor/wiki/article/tag/graph", (m, p) -> store.treeBelow(num(p, "tid", 0)));

		// comments, notices, feedback
		on("GET", h + "/comment/article-(\\d+)/count", (m, p) -> store.commentCount(id(m, 1)));
		on("GET", h + "/comment/article-(\\d+)", (m, p) -> store.commentList(id(m, 1), num(p, "page", 1),
				num(p, "size", 10), num(p, "currentUser", 0)));
		on("POST", h + "/comment/user-(\\d+)/article-(\\d+)/add", (m, p) -> store.addComment(id(m, 1), id(m, 2),
				str(p, "comment"), num(p, key(UrlConstant.PARAME_REPLY), 0)));
		on("POST", h + "/comment/(\\d+)/user-(\\d+)/like", (m, p) -> store.likeComment(id(m, 1), id(m, 2)));
		on("POST", h + "/comment/user-(\\d+)/" + UrlConstant.PARAME_INIT, (m, p) -> store.readNotices(id(m, 1)));
		on("GET", h + "/notice/user-(\\d+)/" + UrlConstant.PARAME_MESSAGE, (m, p) -> store.unreadNotices(id(m, 1)));
		on("GET", h + "/notice/user-(\\d+)/" + UrlConstant.PARAME_HAS_MESSAGE, (m, p) -> store.unreadCount(id(m, 1)) > 0);
		on("GET", h + "/notice/user-(\\d+)/count", (m, p) -> store.unreadCount(id(m, 1)));
		on("GET", h + "/notice/user-(\\d+)/" + UrlConstant.PARAME_HAS_NEW_FEEDBACK, (m, p) -> store.hasNewFeedback(id(m, 1)));
		on("GET", h + "/feedback-api/user-(\\d+)", (m, p) -> store.feedback(id(m, 1)));
		on("POST", h + "/users/user-(\\d+)" + UrlConstant.PARAME_FEEDBACK_SENT, (m, p) -> store.postFeedback(id(m, 1),
				str(p, "content")));

		// items and subscriptions
		on("POST", UrlConstant.IDENTIDYUSER, (m, p) -> one("userId", store.anonymousId(str(p, "IdentidyCode"))));
		on("GET", app + "user-(\\d+)/categories", (m, p) -> store.tabs(id(m, 1), "tech".equals(str(p, "requestType"))));
		on("GET", h + "/subscribe/user-(\\d+)/" + UrlConstant.PARAME_ALL_ITEMS, (m, p) -> store.allItems(id(m, 1),
				"tech".equals(str(p, "requestType"))));
		on("POST", h + "/subscribe/user-(\\d+)/items", (m, p) -> store.saveItems(id(m, 1), str(p, "itemIds"),
				"tech".equals(str(p, "requestType"))));

		// accounts and version
		on("POST", app + UrlConstant.PARAME_LOGIN, (m, p) -> store.login(str(p, "email"),
				decode(str(p, key(UrlConstant.PARAME_PASSWORD)), false)));
		on("POST", app + "register", (m, p) -> store.register(str(p, "email"), str(p, "userName"),
				decode(str(p, key(UrlConstant.PARAME_PASSWORD)), false)));
		on("POST", app + UrlConstant.PARAME_FORGETPWD, (m, p) -> store.forgetPassword(str(p, "email")));
		on("POST", app + UrlConstant.PARAME_CHANGEPWD, (m, p) -> changePassword(p));
		on("POST", app + "changeusername", (m, p) -> store.changeUserName(num(p, key(UrlConstant.PARAME_USERID), 0),
				str(p, "userName")));
		on("POST", app + "changeheadicon", (m, p) -> store.changeAvatar(num(p, "userId", 0), str(p, "headIcon")));
		on("GET", app + "version", (m, p) -> store.version(str(p, "appversion")));
		on("GET", "/(images|avatars)/([^/]+)", (m, p) -> image(m.group(1), m.group(2)));

		// older screens
		on("GET", h + "/subscribe/itemId-(\\d+)/user-(\\d+)/" + UrlConstant.PARAME_ARTICLES, (m, p) -> store.itemArticles(
				id(m, 1), null, num(p, "page", 1), num(p, "size", 10), null));
		on("GET", "/newsroom/articles/user-(\\d+)/recommendations", (m, p) -> store.itemArticles(0, "推荐",
				num(p, "page", 1), num(p, "size", 10), null));
		on("GET", "/newsroom/mobileapp/articles/user-(\\d+)/categories", (m, p) -> store.homeCategories(id(m, 1)));
		on("GET", "/(?:ht)?newsroom/categories(?:/user-(\\d+))?", (m, p) -> store.categories(
				m.group(1) == null ? null : id(m, 1)));
		on("GET", "/newsroom/websites(?:/user-(\\d+))?", (m, p) -> store.websites(m.group(1) == null ? null : id(m, 1)));
		on("POST", "/(?:ht)?newsroom/users/user-(\\d+)/configure", (m, p) -> store.configure(id(m, 1),
				str(p, "categories"), str(p, "websites")));
	}

	/** A page past the last one (paging, not "newer than firstId") has data null, the client's end */
	private static Object orEnd(Map<String, String> p, Object data) {
		Object list = data instanceof Map ? ((Map<?, ?>) data).get("articleList") : data;
		return ((List<?>) list).isEmpty() && num(p, "page", 1) > 1 && !p.containsKey("firstId") ? null : data;
	}

	/** Keyword encoded twice by the client (spaces as %20 before that): decoded till stable */
	private Object search(Map<String, String> p) {
		Map<String, Object> data = store.search(decodeAll(str(p, key(UrlConstant.PARAME_KEY_NAME))),
				num(p, "from", 0), num(p, "size", 10));
		if (Integer.valueOf(0).equals(data.get("total"))) {
			return json(500, envelope(false, "NO_RESULT", "没有找到相关文章", null));
		}
		return data;
	}

	/** A first page without articles is a failure (the client's "无相关内容"), a later one has no data (the end) */
	private Object tagArticles(String tag, int page, int size, int articleId) {
		Map<String, Object> data = store.tagArticles(tag, page, size, articleId);
		if (!((List<?>) data.get("articleList")).isEmpty()) {
			return data;
		}
		return page == 1 ? json(200, envelope(false, UrlConstant.ERROR_ACCESS_ERROR, "无相关内容", null)) : null;
	}

	/** Success with data 0 = changed; data != 0 comes with the reason */
	private Object changePassword(Map<String, String> p) {
		int result = store.changePassword(str(p, "email"), decode(str(p, key(UrlConstant.PARAME_OLDPASSWORD)), false),
				decode(str(p, key(UrlConstant.PARAME_NEWPASSWORD)), false));
		String msg = result == 0 ? "" : result == 1 ? "原密码错误" : "该邮箱尚未注册";
		return json(200, envelope(true, "", msg, result));
	}

	private Object image(String dir, String name) {
		byte[] image = store.image(dir, name, PLACEHOLDER_PNG);
		if (image == null) {
			return new Raw(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		}
		boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff;
		return new Raw(200, jpeg ? "image/jpeg" : "image/png", image);
	}

	/* ---------------- HTTP ---------------- */

	private void on(String methods, String regex, Call call) {
		Route r = new Route();
		r.methods = methods;
		r.path = Pattern.compile(regex);
		r.call = call;
		routes.add(r);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Raw raw;
		try {
			raw = dispatch(ex);
		} catch (Exception e) {
			raw = json(500, envelope(false, "SERVER_ERROR", String.valueOf(e), null));
		}
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(raw.body);
		out.close();
	}

	private Raw dispatch(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		if (path == null || path.length() == 0) {
			path = "/";
		}
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
		}
		boolean pathKnown = false;
		for (Route r : routes) {
			Matcher m = r.path.matcher(path);
			if (!m.matches()) {
				continue;
			}
			pathKnown = true;
			if (!r.methods.contains(method)) {
				continue;
			}
			try {
				Object answer = r.call.answer(m, p);
				return answer instanceof Raw ? (Raw) answer : json(200, envelope(true, "", "", answer));
			} catch (Store.Refused refused) {
				return json(200, envelope(false, refused.code, refused.getMessage(), null));
			}
		}
		return json(pathKnown ? 405 : 404, envelope(false, "NOT_FOUND", "no such call: " + method + " " + path, null));
	}

	private Raw json(int status, Object value) {
		return new Raw(status, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> envelope(boolean success, String errorCode, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", success);
		m.put("errorCode", errorCode);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	/* ---------------- parameters ---------------- */

	/** "a=1&b=2" (raw) into p, each name and value decoded once */
	private static void parseForm(String raw, Map<String, String> p) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
			p.put(name, decode(eq < 0 ? "" : pair.substring(eq + 1), true));
		}
	}

	/**
	 * One URL-decoding ("+" = space), lenient: a "%" without two hex digits stays. raw: the text
	 * comes from the request line or body, where each char is one byte (so raw UTF-8 works too).
	 */
	static String decode(String s, boolean raw) {
		if (s == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (raw && c < 256 || c < 128) {
				out.write(c);
			} else {
				int cp = s.codePointAt(i);
				byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
				i += Character.charCount(cp) - 1;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Decodes until nothing changes (values the client encoded more than once) */
	static String decodeAll(String s) {
		String last = null;
		for (int i = 0; i < 5 && s != null && !s.equals(last); i++) {
			last = s;
			s = decode(s, false);
		}
		return s;
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	/** "password=" -> "password" */
	private static String key(String prefix) {
		return prefix.endsWith("=") ? prefix.substring(0, prefix.length() - 1) : prefix;
	}

	private static String str(Map<String, String> p, String name) {
		return p.get(name);
	}

	private static int num(Map<String, String> p, String name, int def) {
		return intOf(p.get(name), def);
	}

	private static int id(Matcher m, int group) {
		return intOf(m.group(group), 0);
	}

	static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
