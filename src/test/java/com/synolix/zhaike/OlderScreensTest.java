/*
 * Starts screens directly by Intent and checks each against the replacement servers: the main
 * recommendation and category screen signed out and signed in, two subscription screens, the
 * stored-reply list, two notification fragments and the comment-writing layout. Most checks
 * compare what a screen shows with the first entry fetched from the same URL, or with rows the
 * test stored in the local database beforehand. Helpers read a TextView's text, the class of the
 * next started activity, the category ids stored as subscribed, and the private id field of
 * NotificationDetailActivity.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.CategoryArticleListActivity;
import com.synolix.zhaike.activity.CommentWriteActivity;
import com.synolix.zhaike.activity.FeedbackActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.MainRecommenditionAndCategoryActivity;
import com.synolix.zhaike.activity.MarkedArticleListActivity;
import com.synolix.zhaike.activity.NotificationActivity;
import com.synolix.zhaike.activity.NotificationDetailActivity;
import com.synolix.zhaike.activity.ReplyActivity;
import com.synolix.zhaike.activity.SearchActivity;
import com.synolix.zhaike.activity.SettingActivity;
import com.synolix.zhaike.activity.SubscibeActivity;
import com.synolix.zhaike.activity.SubscibeCategoryActivity;
import com.synolix.zhaike.activity.SubscibeTagActivity;
import com.synolix.zhaike.db.DatabaseHelper;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.db.bean.ReplyDao;
import com.synolix.zhaike.db.bean.SysInfoDao;
import com.synolix.zhaike.fragment.NotificationReplyListFragment;
import com.synolix.zhaike.fragment.NotificationSysInfoFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The screens of older versions that nothing in the app opens (issue 10), each started by an Intent
 * with the extras its code reads.
 */
public class OlderScreensTest extends AppTestCase {

	/**
	 * The newsroom base paths that SubscibeActivity is checked against, apart from the htnewsroom
	 * ones.
	 */
	private static final String NEWS = "http://news.example/newsroom/";

	/** Signed out: the menu offers the login, and the recommendations list, read flags looked up locally. */
	@Test
	public void mainScreenSignedOutListsTheRecommendations() {
		// Signed out, the screen lists page 1 of the user-0 recommendations, so its list must
		// contain that page's first title.
		Activity main = start(MainRecommenditionAndCategoryActivity.class, new Intent());
		String first = first("http://reader.example/newsroom/articles/user-0/recommendations/?page=1&size=10", "title");
		waitFor(() -> texts(main.findViewById(R.id.lv_recommenditions)).contains(first));
		// The menu's login label shows the login text while nobody is signed in.
		assertEquals("登录", text(main, R.id.tv_menu_login));

		main.findViewById(R.id.ll_menu_login).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
	}

	/** Signed in: the user's name, the categories opening a category's articles, and the menu entries. */
	@Test
	public void mainScreenSignedInShowsCategoriesAndOpensTheMenuEntries() {
		signIn(3, "王五", "wangwu@zhaike.example");
		Activity main = start(MainRecommenditionAndCategoryActivity.class, new Intent());
		// Signed in, the same label shows the stored user name instead.
		assertEquals("王五", text(main, R.id.tv_menu_login));

		// The category list appears only after its tab is chosen, so the test waits for the view
		// and then for at least one row besides the header and footer.
		main.findViewById(R.id.rbtn_menu_category).performClick();
		waitFor(() -> main.findViewById(R.id.lv_categories) != null);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_categories)).getRefreshableView();
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The first child after the headers is the first category row.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Activity articles = startNext(main);
		assertTrue(articles instanceof CategoryArticleListActivity);
		String id = articles.getIntent().getStringExtra("category_id");
		// The category screen's title is the first category's name, which ties the tapped row to
		// the first entry fetched.
		assertTrue(first("http://reader.example/newsroom/mobileapp/articles/user-3/categories", "name")
				.equals(text(articles, R.id.tv_title_title)));
		// The category's articles come from the htnewsroom subscribe path, built with the category
		// id the Intent carried.
		String title = first("http://reader.example/htnewsroom/subscribe/itemId-" + id + "/user-3/articles?page=1&size=10",
				"title");
		waitFor(() -> texts(articles.getWindow().getDecorView()).contains(title));

		// entries and screens pair by index, so the two arrays must keep the same length and
		// order.
		int[] entries = { R.id.rbtn_menu_subscibe, R.id.rbtn_menu_mark, R.id.rbtn_menu_search,
				R.id.rbtn_menu_notification, R.id.rbtn_menu_setting, R.id.rbtn_menu_feadback };
		Class<?>[] screens = { SubscibeTagActivity.class, MarkedArticleListActivity.class, SearchActivity.class,
				NotificationActivity.class, SettingActivity.class, FeedbackActivity.class };
		// next consumes each started Intent, so every click is checked against its own screen
		// only.
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), next(main));
		}
	}

	/** Categories and websites stored with the user's subscriptions; a tap saves them. */
	@Test
	public void subscibeScreenListsAndSavesCategoriesAndWebsites() {
		signIn(31, "订阅者", "s31@zhaike.example");
		// The server starts with category 13 subscribed and no websites.
		request("POST", NEWS + "users/user-31/configure/?categories=13&websites=");
		Activity screen = start(SubscibeActivity.class, new Intent());
		ListView categories = screen.findViewById(R.id.lv_subscibe_category);
		waitFor(() -> categories.getChildCount() > 0);
		assertTrue(texts(categories).contains("云计算"));
		// On load the screen stores the server's subscriptions in the local table: only 13.
		assertEquals("[13]", subscribed(screen).toString());

		// Row 1 is expected to be category 12; the tap subscribes it on the server and adds it
		// locally, giving "[12, 13]".
		categories.getChildAt(1).findViewById(R.id.iv_subscibe_subscibe).performClick(); // 大数据
		waitFor(() -> request("GET", NEWS + "categories/user-31").contains("大数据"));
		assertEquals("[12, 13]", subscribed(screen).toString());

		// The resource tab builds the website list only when chosen, so the test waits for the
		// view and its first site.
		screen.findViewById(R.id.rbtn_title_subscibe_resource).performClick();
		String site = first(NEWS + "websites", "name");
		waitFor(() -> screen.findViewById(R.id.lv_subscibe_website) != null
				&& texts(screen.findViewById(R.id.lv_subscibe_website)).contains(site));
		// findViewById on the list returns the first match, so this subscribes the first site, the
		// one fetched above.
		screen.findViewById(R.id.lv_subscibe_website).findViewById(R.id.iv_subscibe_subscibe).performClick();
		waitFor(() -> request("GET", NEWS + "websites/user-31").contains(site));
	}

	/** The category subscription screen of the htnewsroom paths, its two row states and a tap after a return. */
	@Test
	public void subscibeCategoryScreenListsAndSavesCategories() {
		signIn(32, "订阅者", "s32@zhaike.example");
		// The htnewsroom server starts with category 14 subscribed.
		request("POST", "http://news.example/htnewsroom/users/user-32/configure/?categories=14&websites=");
		Activity screen = start(SubscibeCategoryActivity.class, new Intent());
		ListView categories = screen.findViewById(R.id.lv_subscibe_category);
		waitFor(() -> categories.getChildCount() > 0);
		assertTrue(texts(categories).contains("移动开发"));
		assertEquals("[14]", subscribed(screen).toString());

		// left for another screen and come back to: the tap is handled once
		Instrumentation lifecycle = new Instrumentation();
		lifecycle.callActivityOnPause(screen);
		lifecycle.callActivityOnStop(screen);
		lifecycle.callActivityOnRestart(screen);
		lifecycle.callActivityOnStart(screen);
		lifecycle.callActivityOnResume(screen);
		View subscribe = categories.getChildAt(3).findViewById(R.id.iv_subscibe_subscibe); // 人工智能
		// Before the tap, row 3's icon shows the unsubscribed drawable.
		assertEquals(R.drawable.ic_subscibe_normal_white, shadowOf(subscribe.getBackground()).getCreatedFromResId());
		subscribe.performClick();
		waitFor(() -> request("GET", "http://news.example/htnewsroom/categories/user-32").contains("人工智能"));
		// After one tap the server lists the category and the icon turns checked, so the tap took
		// effect once after the return.
		waitFor(() -> shadowOf(categories.getChildAt(3).findViewById(R.id.iv_subscibe_subscibe).getBackground())
				.getCreatedFromResId() == R.drawable.ic_subscibe_checked_white);
	}

	/** The stored replies; a tap marks one read and opens its detail by type and id. */
	@Test
	public void replyScreenListsStoredRepliesAndOpensOne() {
		RuntimeExceptionDao<ReplyDao, Integer> replies = new DatabaseHelper(context()).getReplyDao();
		// Both replies start empty; create assigns each an id, and the second one is the reply to
		// open.
		replies.create(new ReplyDao());
		ReplyDao reply = new ReplyDao();
		replies.create(reply);
		Activity screen = start(ReplyActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.lv_replies);
		// Both stored replies appear as rows.
		assertEquals(2, list.getChildCount());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The tap marks the reply read in the table before opening the detail.
		assertTrue(replies.queryForId(reply.getId()).isRead());
		Activity detail = startNext(screen);
		assertEquals("回复", text(detail, R.id.tv_title_title));
		// The detail takes the reply's title and reads the tapped reply's id from its Intent.
		assertEquals(reply.getId(), infoId(detail));
	}

	/** A long press deletes the reply it is on and opens none. */
	@Test
	public void replyScreenLongPressDeletesTheReplyAndOpensNone() {
		RuntimeExceptionDao<ReplyDao, Integer> replies = new DatabaseHelper(context()).getReplyDao();
		replies.create(new ReplyDao());
		replies.create(new ReplyDao());
		Activity screen = start(ReplyActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.lv_replies);
		View row = list.getChildAt(0);
		// The centre of the first row, in the list's coordinates.
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper is advanced past the tap and long-press timeouts plus 100 ms, so the long
		// press fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press deleted one of the two replies and started no screen.
		assertEquals(1, replies.countOf());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	/** The two notification fragments list their stored rows and open the detail of a system message. */
	@Test
	public void notificationFragmentsListStoredRowsAndOpenTheDetail() {
		DatabaseHelper db = new DatabaseHelper(context());
		db.getReplyDao().create(new ReplyDao());
		SysInfoDao info = new SysInfoDao();
		// Two system messages; info, created second, is the one that row 1 opens.
		db.getSysInfoDao().create(new SysInfoDao());
		db.getSysInfoDao().create(info);
		// A bare BaseActivity hosts both fragments; commitNow adds them at once, so their views
		// exist when the lists are read.
		BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Fragment repliesFragment = new NotificationReplyListFragment();
		Fragment infosFragment = new NotificationSysInfoFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, repliesFragment)
				.add(android.R.id.content, infosFragment).commitNow();
		settle();
		// The reply fragment lists the single stored reply.
		assertEquals(1, ((ListView) repliesFragment.getView().findViewById(R.id.lv_notification_Replies)).getCount());
		ListView infos = infosFragment.getView().findViewById(R.id.lv_notification_sys_infos);
		assertEquals(2, infos.getCount());

		// Tapping the second system message opens the detail titled as a system message, with that
		// message's id.
		infos.performItemClick(infos.getChildAt(1), 1, 1);
		Activity detail = startNext(host);
		assertEquals("系统消息", text(detail, R.id.tv_title_title));
		assertEquals(info.getId(), infoId(detail));
	}

	@Test
	public void commentWriteScreenShowsItsLayout() {
		Activity screen = start(CommentWriteActivity.class, new Intent());
		// The screen only needs to show its layout, whose title text it contains.
		assertTrue(texts(screen.getWindow().getDecorView()).contains("写评论"));
	}

	private static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	private static String next(Activity from) {
		// getNextStartedActivity removes the Intent it returns, so each call sees the next started
		// screen.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The category ids the screen stored as subscribed. */
	private static List<String> subscribed(Activity screen) {
		List<String> ids = new java.util.ArrayList<String>();
		// Rows whose subscibed column is true, in the order the table returns them.
		for (CategoryDao category : new DatabaseHelper(screen).getCategoryDao().queryForEq("subscibed", true)) {
			ids.add(category.getCategoryId());
		}
		return ids;
	}

	/** The id NotificationDetailActivity read from its Intent. */
	private static int infoId(Activity detail) {
		try {
			// id is private, so it is read by reflection from the started detail screen.
			java.lang.reflect.Field id = NotificationDetailActivity.class.getDeclaredField("id");
			id.setAccessible(true);
			return id.getInt(detail);
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field fails the test instead of throwing a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	/** The field of the first entry the server answers (in its data, or in the data's articleList). */
	private static String first(String url, String field) {
		JsonElement data = JsonParser.parseString(request("GET", url)).getAsJsonObject().get("data");
		// data is either the list itself or an object that holds articleList; both shapes give a
		// list of entries.
		JsonArray list = data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("articleList");
		// An empty list makes get(0) throw, which fails the test.
		return list.get(0).getAsJsonObject().get(field).getAsString();
	}
}
