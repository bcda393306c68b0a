/*
 * Drives both article detail screens under Robolectric against the test API and checks what they
 * show against the server's own answers, which the counts, data and status helpers fetch through
 * the same request helper. Each test opens a screen, waits on conditions in its view tree, then
 * clicks views and checks the next started intent, the toast or the server state. startSeeingState
 * swaps the process-wide ProxySelector while a screen starts, so the status request, and
 * optionally the counts request, is held until the test can observe its effect. The default
 * selector is put back in a finally block.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.TagArticleListActivity;
import com.synolix.zhaike.application.MyApplication;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.DatabaseHelper;
import com.synolix.zhaike.util.StringUtil;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reading an article on both detail screens, with the picture viewer, like,
 * bookmark and share, and the rules under them: English articles show no tags, the
 * counts are asked for at most every ten minutes, bookmarking needs a signed-in user.
 */
public class ArticleDetailTest extends AppTestCase {

	@Test
	public void detailShowsTheArticleWithTagsCountsAndRelatedArticles() throws Exception {
		// The counts are read before the screen opens, so readCount here does not yet include this
		// opening; the expected reading label below adds one for it.
		JSONObject counts = counts("1008");
		// the related articles are asked for by the title without its spaces and symbols
		assertEquals("HBase表设计的五条经验", StringUtil.format("HBase 表设计的五条经验"));
		// The query uses the title after both StringUtil.format and StringUtil.formatTitle,
		// URL-encoded as UTF-8, so that it asks for the same list the screen asks for.
		JSONArray related = (JSONArray) data("/articles/relevant?title="
				+ java.net.URLEncoder.encode(StringUtil.formatTitle(StringUtil.format("HBase 表设计的五条经验")), "UTF-8"));
		StringBuilder titles = new StringBuilder("相关推荐\n");
		for (int i = 0; i < Math.min(3, related.length()); i++) {
			titles.append(i + 1).append(".").append(related.getJSONObject(i).getJSONObject("_source").getString("title")).append("\n");
		}
		Activity a = detail("1008");
		// the related articles are a later answer than the article's
		waitFor(() -> texts(a.getWindow().getDecorView()).contains(titles));
		String shown = texts(a.getWindow().getDecorView());
		// The text starts with the reading label, the title and the site; for example, a readCount
		// of 41 before opening gives "阅读 42".
		assertTrue(shown, shown.startsWith("阅读 " + (counts.getInt("readCount") + 1) + "\nHBase 表设计的五条经验\nCSDN\n"));
		assertEquals(String.valueOf(counts.getInt("likeCount")), text(a, R.id.tv_article_detail_great));
		assertEquals("评论( " + data("/comment/article-1008/count") + " )", text(a, R.id.tv_article_detail_comment_num));
		// Only the article's two tags make up the text of the tag layout, in this order.
		assertEquals("大数据\nHBase\n", texts(a.findViewById(R.id.flyt_article_body)));
		// Checked after the wait so that the titles match proves more than the header alone.
		assertTrue(shown, related.length() > 0);
		// The body reaches the WebView through loadDataWithBaseURL; the shadow keeps that last
		// call, whose HTML must carry the day body colour and the article text.
		String html = shadowOf((WebView) a.findViewById(R.id.tv_article_body_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("body{color:#000000;") && html.contains("RowKey 设计决定了读写是否均匀"));

		// The source link opens an ACTION_VIEW intent whose data is the article's source URL.
		a.findViewById(R.id.tv_article_detail_look_original).performClick();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://src.example/articles/1008", browser.getDataString());
		((ViewGroup) a.findViewById(R.id.flyt_article_body)).getChildAt(1).performClick();
		Intent tag = shadowOf(a).getNextStartedActivity();
		assertEquals(TagArticleListActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("HBase", tag.getStringExtra("tag"));
	}

	@Test
	public void newsListOpensTheSlidingDetailThatReportsTheReadAndSwipesToTheNextArticle() throws Exception {
		HomeActivity home = home();
		ListView list = newsList(home);
		// Header views take the first adapter positions, so the first article sits at the header
		// count.
		int first = list.getHeaderViewsCount();
		String id = articleId(list, first);
		int read = counts(id).getInt("readCount");
		// The click passes a null view, so the list's item listener must work from the position
		// alone.
		list.performItemClick(null, first, 0);
		ArticleDetailOfSlidingActivity s = (ArticleDetailOfSlidingActivity) startNext(home);
		assertEquals(title(list, first), text(s, R.id.tv_article_body_title));
		// Waits until the detail area is shown and both the comment label and the reading label
		// have been filled.
		waitFor(() -> s.findViewById(R.id.llyt_article_detial_sth).isShown()
				&& text(s, R.id.tv_article_detail_comment_num).startsWith("评论")
				&& text(s, R.id.tv_article_detail_title_reading).startsWith("阅读 "));
		assertTrue(texts(s.findViewById(R.id.flyt_article_body)).length() > 0);
		// The server's read count must rise by exactly one for this single opening.
		waitFor(() -> counts(id).optInt("readCount") == read + 1);

		// Swiping left starts the next article with articlePosition 1, the first article being 0,
		// passes its id, and finishes this screen.
		s.swipeBackLayout.swipeLeft();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("articlePosition", 0));
		assertEquals(articleId(list, first + 1), next.getStringExtra("article_id"));
		assertTrue(s.isFinishing());
		// The next screen is started from the captured intent to check that it shows the second
		// title.
		Activity second = start(ArticleDetailOfSlidingActivity.class, next);
		assertEquals(title(list, first + 1), text(second, R.id.tv_article_body_title));
	}

	@Test
	public void withoutTheNetworkTheDetailTakesItsLoadingSignAway() {
		// With no network, the private progress window field must be null after start, read by
		// reflection.
		offline();
		Activity a = start(ArticleDetailActivity.class, new Intent().putExtra("article_id", "1008"));
		assertEquals(null, ReflectionHelpers.getField(a, "mWindowProgress"));
	}

	@Test
	public void englishArticleShowsNoTags() {
		Activity a = detail("1011");
		// The tag layout is both hidden and left without children, so no tag views exist for an
		// English article.
		assertEquals(View.GONE, a.findViewById(R.id.flyt_article_body).getVisibility());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.flyt_article_body)).getChildCount());
	}

	@Test
	public void countsComeFromTheServerAtMostEveryTenMinutes() throws Exception {
		// The first opening reports a read and records when the counts were asked for.
		String read = text(detail("1010"), R.id.tv_article_detail_title_reading);
		// A read posted straight to the server raises its count, but a second opening within ten
		// minutes keeps the earlier label because it does not ask again.
		request("POST", "http://api.example/htnewsroom/articles/user-990001/article-1010/read");
		assertEquals(read, text(detail("1010"), R.id.tv_article_detail_title_reading));
		// Backdating the recorded visit by 600000 ms, ten minutes, makes the next opening ask
		// again; the expected label is the server count, which includes the posted read, plus one
		// for this opening.
		MyApplication.visitArticleReadInterfaceTimeMap.put("1010", new Date(System.currentTimeMillis() - 600000));
		assertEquals("阅读 " + (counts("1010").getInt("readCount") + 1),
				text(detail("1010"), R.id.tv_article_detail_title_reading));
	}

	@Test
	public void likeThenUnlikeChangesTheCountAndTheServersState() throws Exception {
		// The user is set only through this stored preference, under the key as the app reads it.
		context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE).edit().putInt("IdentidyUser", 990002).commit();
		int likes = counts("1012").getInt("likeCount");
		// With countsLast, the like count arrives after the like state, and the click result below
		// must still be right.
		Activity a = startSeeingState(ArticleDetailActivity.class, true, new Intent().putExtra("article_id", "1012"));
		a.findViewById(R.id.tv_article_detail_great).performClick();
		assertEquals("点赞+1", toast());
		assertEquals(String.valueOf(likes + 1), text(a, R.id.tv_article_detail_great));
		// Both the user's like flag and the server's like count must follow the click.
		waitFor(() -> status(990002, "1012").optBoolean("like") && counts("1012").optInt("likeCount") == likes + 1);

		// The sliding screen takes four parallel lists; one single-element list serves for ids,
		// titles, sites and times of one article.
		ArrayList<String> one = new ArrayList<String>(Arrays.asList("1012"));
		Activity again = startSeeingState(ArticleDetailOfSlidingActivity.class, true, new Intent()
				.putExtra("article_id", "1012").putStringArrayListExtra("mArticleNum", one)
				.putStringArrayListExtra("mArticleTitles", one).putStringArrayListExtra("mArticleSite", one)
				.putStringArrayListExtra("mArticleTime", one));
		ImageView tabLike = again.findViewById(R.id.iv_article_tab_great);
		// The tab icon must be the checked drawable once the status answer has been applied.
		assertEquals(R.drawable.ic_article_tab_great_checked, shadowOf(tabLike.getDrawable()).getCreatedFromResId());
		assertEquals(String.valueOf(likes + 1), text(again, R.id.tv_article_detail_great));
		tabLike.performClick();
		assertEquals("取消点赞", toast());
		// Unliking lowers the shown count back to the value read at the start.
		assertEquals(String.valueOf(likes), text(again, R.id.tv_article_detail_great));
		waitFor(() -> !status(990002, "1012").optBoolean("like") && counts("1012").optInt("likeCount") == likes);
	}

	@Test
	public void bookmarkNeedsASignedInUserAndIsKeptLocallyAndOnTheServer() throws Exception {
		home();
		Activity a = detail("1013");
		a.findViewById(R.id.iv_article_tab_mark).performClick();
		// With nobody signed in, the bookmark icon opens the login screen instead of bookmarking.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		signIn(990003, "读者", "reader@zhaike.example");
		a.findViewById(R.id.iv_article_tab_mark).performClick();
		assertEquals("收藏成功", toast());
		// The bookmark is stored as exactly one local row for the article.
		assertEquals(1, marked(1013));
		waitFor(() -> status(990003, "1013").optBoolean("mark"));
		a.findViewById(R.id.iv_article_tab_mark).performClick();
		assertEquals("取消收藏", toast());
		// Removing the bookmark deletes the local row as well as clearing the server flag.
		assertEquals(0, marked(1013));
		waitFor(() -> !status(990003, "1013").optBoolean("mark"));
	}

	@Test
	public void shareIsNotReportedDone() {
		Activity a = detail("1014");
		a.findViewById(R.id.iv_article_detail_share).performClick();
		// The share popup is taken as the application's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_pop_share_weixin).performClick();
		// Sharing to WeChat and then to friends must close the popup without ever showing the
		// success toast.
		a.findViewById(R.id.tv_article_detail_share_friends).performClick();
		settle();
		assertTrue(!popup.isShowing());
		assertNotEquals("分享成功", toast());
	}

	@Test
	public void pictureOfTheArticleOpensAndSaves() {
		ArticleDetailActivity a = detail("1005");
		WebView web = a.findViewById(R.id.tv_article_body_content);
		((ArticleDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner"))
				.openImage("http://reader.example/images/hadoop.png");
		Activity img = startNext(a);
		ImageView picture = img.findViewById(R.id.iv_show_img);
		// The bitmap must be loaded before saving, or there would be nothing to save.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		img.findViewById(R.id.btn_show_img_save).performClick();
		assertEquals(img.getString(R.string.text_save_success), toast());
	}

	/* ---------------- helpers ---------------- */

	private static ArticleDetailActivity detail(String id) {
		// Opens without holding the counts back, then waits for the detail area and the comment
		// label.
		ArticleDetailActivity a = startSeeingState(ArticleDetailActivity.class, false, new Intent().putExtra("article_id", id));
		waitFor(() -> a.findViewById(R.id.llyt_article_detial_sth).isShown()
				&& text(a, R.id.tv_article_detail_comment_num).startsWith("评论"));
		return a;
	}

	/**
	 * Starts a detail screen and waits for its read count and its like and bookmark state (status), the
	 * state being asked for only once the screen has started, so that its answer is seen to change the
	 * icon. With countsLast, the counts are asked for only once the state is shown: an order in which
	 * the two answers may come, and on which the like and unlike counts must not depend.
	 */
	private static <T extends Activity> T startSeeingState(Class<T> type, boolean countsLast, Intent intent) {
		// started is released once the screen exists and its like icon is captured; stateShown is
		// released only in finally, after the icon has changed.
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch stateShown = new CountDownLatch(1);
		ProxySelector normal = ProxySelector.getDefault();
		// The connection stack asks the default selector before it connects, so blocking inside
		// select holds that request on its own thread.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only the path is compared, so query strings such as articleIds do not affect the
				// match.
				if (uri.getPath().endsWith("/status")) {
					await(started);
				} else if (countsLast && uri.getPath().endsWith("/readAndLikeCounts")) {
					await(stateShown);
				}
				return normal.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				normal.connectFailed(uri, address, e);
			}
		});
		T a;
		try {
			a = start(type, intent.setClass(context(), type));
			ImageView tabLike = a.findViewById(R.id.iv_article_tab_great);
			// The drawable is captured before status is released, so that a change can be
			// detected.
			Drawable before = tabLike.getDrawable();
			started.countDown();
			// The wait ends when the status answer has replaced the icon drawable.
			waitFor(() -> tabLike.getDrawable() != before);
		} finally {
			// Restoring the selector and releasing both latches in finally keeps request threads
			// from staying blocked when start or the wait fails.
			ProxySelector.setDefault(normal);
			started.countDown();
			stateShown.countDown();
		}
		// The counts may only now be requested, so the reading label is awaited after the latches
		// open.
		waitFor(() -> text(a, R.id.tv_article_detail_title_reading).length() > 0);
		return a;
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// On interrupt, the flag is restored and select goes on without waiting.
			Thread.currentThread().interrupt();
		}
	}

	private static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until the list exists and the adapter holds more than four entries, header rows
		// included.
		waitFor(() -> newsList(home) != null && newsList(home).getAdapter().getCount() > 4);
		return home;
	}

	/** The article list of the news tab's first page */
	private static ListView newsList(Activity home) {
		PullToRefreshListView view = home.findViewById(R.id.lv_info);
		// Null while the news tab's list is not yet inflated, which the wait in home() relies on.
		return view == null ? null : view.getRefreshableView();
	}

	private static String articleId(ListView list, int position) {
		return String.valueOf(((com.synolix.zhaike.net.pojo.Article) list.getItemAtPosition(position)).getArticleId());
	}

	private static String title(ListView list, int position) {
		return ((com.synolix.zhaike.net.pojo.Article) list.getItemAtPosition(position)).getTitle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int marked(int articleId) {
		// Counts the local rows whose articleId column equals the id.
		return new DatabaseHelper(context()).getMarkedArticleDao().queryForEq("articleId", articleId).size();
	}

	/** The data of a server answer (path under /htnewsroom) */
	static Object data(String path) {
		try {
			// JSON errors become AssertionError so callers need no checked exception; the data
			// member is returned untyped, as an array, an object or a plain value.
			return new JSONObject(request("GET", "http://api.example/htnewsroom" + path)).get("data");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject counts(String id) {
		// Returns the entry for the single requested id; optJSONObject gives null when the array
		// is empty.
		return ((JSONArray) data("/articles/readAndLikeCounts?articleIds=" + id)).optJSONObject(0);
	}

	private static JSONObject status(int userId, String id) {
		// Holds the user's like and mark flags for the article.
		return (JSONObject) data("/users/user-" + userId + "/article-" + id + "/status");
	}
}
