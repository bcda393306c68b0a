/*
 * Tests comment features on CommentReadActivity, ArticleDetailActivity and NotificationActivity
 * against the test API. Each test seeds comments through post, which encodes the text with
 * StringUtil.encodeTwo, signs a user in, fills and sends the comment bar through send, and checks
 * rows found by row, toasts, dialogs and the server's answers through data. Each test uses its own
 * article id, so comments left by one test do not change another's expected rows or counts.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.CommentReadActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.NotificationActivity;
import com.synolix.zhaike.util.StringUtil;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * An article's comments (CommentReadActivity) and liking one; writing a comment or a reply
 * from the article, the comments and the notices. Each test writes on its own article.
 */
public class CommentTest extends AppTestCase {

	/**
	 * Base URL of the comment endpoints; each call appends its own path and query.
	 */
	private static final String API = "http://api.example/htnewsroom/comment/";

	@Before
	public void home() {
		// the login gates reset the home tabs: HomeActivity is open under every screen of the app
		HomeActivity.homeRg = new RadioGroup(context());
	}

	/** Rows with avatar, name, counts, time, text and parent; a comment liked once; pull = back */
	@Test
	public void showsTheCommentsAndLikesOneOnce() throws JSONException {
		// post returns the new comment's id; reply 0 makes a top-level comment, and the id becomes
		// the parent of the next one.
		int parent = post(2, 1008, "RowKey 设计很关键", 0);
		post(3, 1008, "同意楼上", parent);
		signIn(1, "张三", "zhangsan@zhaike.example");
		Activity comments = comments("1008");
		ListView list = list(comments);
		waitFor(() -> texts(list).contains("同意楼上"));
		// The reply row shows name, like count, reply label, a second count, any time text, the
		// body, and its parent as "name: text".
		assertTrue(texts(row(list, "同意楼上")).matches("王五\n0\n回复\n0\n.+\n同意楼上\n李四: RowKey 设计很关键\n"));
		// The trailing newline matches the parent's own name line and not the reply row, whose
		// parent line reads "李四: ...".
		View liked = row(list, "李四\n");
		assertTrue(texts(liked).matches("李四\n0\n回复\n1\n.+\nRowKey 设计很关键\n"));
		ImageView avatar = (ImageView) liked.findViewById(R.id.ci_article_detail_comment_avatar);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);

		// The first click likes the comment; the second must not count again and shows the
		// already-liked toast instead.
		for (int i = 0; i < 2; i++) {
			liked.findViewById(R.id.ll_article_detail_thumbup).performClick();
			settle();
		}
		// The row is looked up again because the list may have rebound its views after the like.
		assertEquals("1", texts(row(list, "李四\n").findViewById(R.id.ll_article_detail_thumbup)).trim());
		assertEquals(context().getString(R.string.toast_comment_already_exit), toast());
		waitFor(() -> {
			try {
				// The server's view for user 1 must show one like and this user's like flag.
				JSONObject server = first(new JSONArray(data("GET", API + "article-1008?page=1&size=10&currentUser=1")), parent);
				return server.getInt("likeCount") == 1 && server.getInt("isLike") == 1;
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		});

		// On this screen, a pull on the list finishes the activity.
		pull(comments, R.id.lv_comments);
		assertTrue(comments.isFinishing());
	}

	/** From the article: login gate, then the comment is stored, the bar closes and the list shows it */
	@Test
	public void writesACommentOnTheArticle() {
		Activity article = start(ArticleDetailActivity.class,
				new Intent(context(), ArticleDetailActivity.class).putExtra("article_id", "1009"));
		settle();
		article.findViewById(R.id.tv_article_tab_write_comments).performClick();
		// Before sign-in, tapping write opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

		signIn(1, "张三", "zhangsan@zhaike.example");
		article.findViewById(R.id.tv_article_tab_write_comments).performClick();
		View bar = article.findViewById(R.id.ll_comment_sent);
		assertEquals(View.VISIBLE, bar.getVisibility());
		send(article, "Flink 窗口讲得清楚");
		waitFor(() -> bar.getVisibility() == View.GONE);
		assertEquals(context().getString(R.string.text_comment_success), toast());
		// After success the article starts the comment list, which must then contain the new
		// comment.
		waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
		Activity comments = startNext(article);
		assertTrue(comments instanceof CommentReadActivity);
		waitFor(() -> texts(list(comments)).contains("Flink 窗口讲得清楚"));
		// The article reloads its count, which becomes 1 on this otherwise empty article.
		waitFor(() -> texts(article.getWindow().getDecorView()).contains("评论( 1 )"));
	}

	/** In the comments: a reply (login gate) carries its parent, and the list and count are reloaded */
	@Test
	public void repliesToAComment() throws JSONException {
		post(2, 1012, "调度器的打分阶段可以自定义吗", 0);
		Activity comments = comments("1012");
		ListView list = list(comments);
		waitFor(() -> texts(list).contains("调度器的打分阶段可以自定义吗"));
		// The reply control of the seeded comment's row.
		View reply = row(list, "李四").findViewById(R.id.ll_article_detail_comments);
		reply.performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		signIn(3, "王五", "wangwu@zhaike.example");
		reply.performClick();
		settle();
		send(comments, "可以，写一个调度插件");
		waitFor(() -> texts(list).contains("可以，写一个调度插件"));
		assertTrue(texts(row(list, "可以，写一个调度插件")).contains("李四: 调度器的打分阶段可以自定义吗"));
		assertEquals(View.GONE, comments.findViewById(R.id.ll_comment_sent).getVisibility());
		// The count shows 2, the seeded comment and the reply.
		waitFor(() -> texts(comments.getWindow().getDecorView()).contains("评论( 2 )"));
	}

	/** From the notices: the reply button opens the bar; the reply is stored under the notice's comment */
	@Test
	public void repliesToANotice() throws JSONException {
		// User 3 replies to user 2's comment, which gives user 2 a notice for it.
		int mine = post(2, 1013, "私有云要算运维成本", 0);
		post(3, 1013, "人力成本确实容易被忽略", mine);
		signIn(2, "李四", "lisi@zhaike.example");
		Activity notices = start(NotificationActivity.class, new Intent(context(), NotificationActivity.class));
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.lv_notifications)).getRefreshableView();
		waitFor(() -> texts(list).contains("人力成本确实容易被忽略"));
		row(list, "人力成本确实容易被忽略").findViewById(R.id.tv_notification_reply).performClick();
		settle();
		assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_comment_sent).getVisibility());
		send(notices, "是的，还有机房");
		waitFor(() -> context().getString(R.string.text_comment_success).equals(toast()));
		// Entry 0 is expected to be the newest comment, the reply just sent.
		JSONObject stored = new JSONArray(data("GET", API + "article-1013?page=1&size=10&currentUser=2")).getJSONObject(0);
		// Stored text is in encodeTwo form and is decoded with decodeTwo for comparison.
		assertEquals("是的，还有机房", StringUtil.decodeTwo(stored.getString("comment")));
		// The reply's parent is the comment from the notice, written by user 3.
		assertEquals("王五", stored.getJSONObject("parentComment").getString("userName"));
	}

	/** Writing rules: an empty text sends nothing; a refused one shows the server's reason */
	@Test
	public void sendsNoEmptyCommentAndShowsARefusal() throws JSONException {
		signIn(1, "张三", "zhangsan@zhaike.example");
		Activity comments = comments("1015");
		settle();
		comments.findViewById(R.id.tv_article_tab_write_comments).performClick();
		send(comments, "   ");
		settle();
		// A whitespace-only text opens no dialog and leaves the bar open.
		assertEquals("", dialogText());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.ll_comment_sent).getVisibility());
		send(comments, "加群一起赌博");
		// A refused text shows the server's reason in a dialog and leaves the bar open; the server
		// count stays "0".
		waitFor(() -> dialogText().contains("敏感词"));
		assertEquals(View.VISIBLE, comments.findViewById(R.id.ll_comment_sent).getVisibility());
		assertEquals("0", data("GET", API + "article-1015/count"));
	}

	private static Activity comments(String articleId) {
		return start(CommentReadActivity.class, new Intent(context(), CommentReadActivity.class)
				.putExtra("article_id", articleId).putExtra("comment_num", 0));
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_comments)).getRefreshableView();
	}

	/** The row of the list that shows the text */
	static View row(ListView list, String text) {
		// Only the list's current child views are searched, so a row that is not laid out is not
		// found and fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private static void send(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.et_comment_content)).setText(text);
		activity.findViewById(R.id.btn_comment_send).performClick();
	}

	/** Adds a comment as the given user, as the app sends it; answers the new comment's id */
	private static int post(int userId, int articleId, String text, int reply) throws JSONException {
		// The data of the add call is the new id as text, parsed here; reply 0 marks a top-level
		// comment.
		return Integer.parseInt(data("POST", API + "user-" + userId + "/article-" + articleId + "/add?comment="
				+ StringUtil.encodeTwo(text) + "&reply=" + reply));
	}

	private static String data(String method, String url) throws JSONException {
		JSONObject result = new JSONObject(request(method, url));
		// A reply without success fails here, showing the whole answer; data is returned as text,
		// so arrays are parsed again by callers.
		assertTrue(result.toString(), result.getBoolean("success"));
		return result.get("data").toString();
	}

	private static JSONObject first(JSONArray comments, int commentId) throws JSONException {
		for (int i = 0; i < comments.length(); i++) {
			if (comments.getJSONObject(i).getInt("commentId") == commentId) {
				return comments.getJSONObject(i);
			}
		}
		throw new AssertionError("no comment " + commentId);
	}

	/** A pull of the list, as PullToRefresh calls its listener */
	@SuppressWarnings("unchecked")
	static void pull(Activity activity, int id) {
		// The private refresh listener is taken by reflection and called with the view, without
		// any touch gesture.
		PullToRefreshBase<ListView> view = (PullToRefreshBase<ListView>) activity.findViewById(id);
		try {
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			field.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) field.get(view)).onRefresh(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
