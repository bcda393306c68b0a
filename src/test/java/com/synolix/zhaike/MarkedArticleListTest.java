/*
 * Checks the bookmarks screen against the test server. Each test first marks articles with POST
 * requests, then reaches the screen from the me tab or starts it directly, and compares its list
 * with those marks. Before each test a static flag on BaseActivity is reset, so the first open in
 * a test fetches from the server and fills the local marked-article table, while a later open
 * reads that table. The helpers reach the inner ListView of the pull-to-refresh widget and count
 * only the rows of the wrapped adapter.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.MarkedArticleListActivity;
import com.synolix.zhaike.db.DatabaseHelper;
import com.synolix.zhaike.db.bean.MarkedArticleDao;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bookmarks list (MarkedArticleListActivity). Each test marks articles for a user of its own.
 */
public class MarkedArticleListTest extends AppTestCase {

	/**
	 * haveClickMark is static, so without this reset a value left by an earlier test in the same
	 * run would decide whether the screen fetches or reads the local table.
	 */
	@Before
	public void firstOpenInThisRun() throws ReflectiveOperationException {
		set(BaseActivity.class, "haveClickMark", null, false);
	}

	/** From the me tab (login gate); the first open fetches into MarkedArticleDao, later opens read it; a tap opens the detail */
	@Test
	public void listsTheBookmarks() {
		// Three marks for user 21; the list is expected to show exactly these, the newest mark
		// first.
		mark(21, 1005, 1006, 1007);
		Activity home = start(HomeActivity.class, new Intent(context(), HomeActivity.class));
		HomeActivity.homeRg.check(R.id.rbtn_navi_me);
		settle();
		home.findViewById(R.id.rlyt_my_mark).performClick();
		// While signed out, the bookmarks entry only starts the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		signIn(21, "赵六", "zhaoliu@zhaike.example");
		home.findViewById(R.id.rlyt_my_mark).performClick();
		Activity marks = startNext(home);
		ListView list = list(marks);
		// The wrapped count leaves out the header and footer, so 3 means three article rows.
		waitFor(() -> count(list) == 3);
		// texts joins the row's texts with newlines: a title, then a source, then a date beginning
		// with "20".
		assertTrue(texts(list).startsWith("Kafka 消息队列的设计与取舍\n博客园\n20"));
		// The first open stored every fetched mark in the local table.
		assertEquals(3, new DatabaseHelper(context()).getMarkedArticleDao().queryForAll().size());

		// The row is found by its text, and the click uses that row's own position in the list.
		android.view.View spark = CommentTest.row(list, "Spark");
		list.performItemClick(spark, list.getPositionForView(spark), 0);
		Intent detail = shadowOf(marks).getNextStartedActivity();
		assertEquals(ArticleDetailOfSlidingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1006", detail.getStringExtra("article_id"));
		// The detail gets the ids from the tapped row to the end: with rows 1007, 1006, 1005,
		// tapping 1006 passes 1006 and 1005.
		assertEquals(Arrays.asList("1006", "1005"), detail.getStringArrayListExtra("mArticleNum"));

		// A mark added after the first open stays unseen, because the second open reads the local
		// table and still finds three rows.
		mark(21, 1008);
		ListView again = list(start(MarkedArticleListActivity.class, new Intent(context(), MarkedArticleListActivity.class)));
		settle();
		assertEquals(3, count(again));
	}

	/** Bookmark rules: the end loads the next page; the context menu's delete unmarks and reloads; pull reloads */
	@Test
	public void pagesDeletesAndReloads() throws ReflectiveOperationException {
		// Twelve marks are more than one page of ten, so the list needs a second page.
		mark(22, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018, 1019, 1020, 1021);
		signIn(22, "孙七", "sunqi@zhaike.example");
		Activity marks = start(MarkedArticleListActivity.class, new Intent(context(), MarkedArticleListActivity.class));
		PullToRefreshListView view = (PullToRefreshListView) marks.findViewById(R.id.lv_marked_articles);
		ListView list = view.getRefreshableView();
		waitFor(() -> count(list) == 10);
		// The end-of-list listener is private to the library's base class, so it is read by
		// reflection and called the way reaching the last item would call it.
		Field end = PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
		end.setAccessible(true);
		((PullToRefreshBase.OnLastItemVisibleListener) end.get(view)).onLastItemVisible();
		// The second page holds the remaining two marks: 10 + 2 = 12.
		waitFor(() -> count(list) == 12);

		list.showContextMenuForChild(CommentTest.row(list, "Webpack 构建提速实践"));
		settle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The context menu holds one entry, the delete text.
		assertEquals(context().getString(R.string.text_mark_delete), texts(menu.getListView()).trim());
		menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
		// The delete reloads the first page: 11 marks remain, so 10 rows show and the deleted
		// title is gone.
		waitFor(() -> count(list) == 10 && !texts(list).contains("Webpack"));
		// The server's first page also lacks it, so the delete unmarked it there and did not only
		// hide the row.
		assertFalse(request("GET", "http://reader.example/htnewsroom/articles/user-22/mark/?page=1&size=10").contains("Webpack"));

		// A mark added now is the newest, so after a pull it heads the list.
		mark(22, 1022);
		CommentTest.pull(marks, R.id.lv_marked_articles);
		waitFor(() -> texts(list).startsWith("TensorFlow 2 快速上手"));
	}

	/** Marks each article, as the article screens send it */
	private static void mark(int userId, int... articleIds) {
		// One POST per id, in the order given, which sets which mark is newest.
		for (int id : articleIds) {
			request("POST", "http://api.example/htnewsroom/articles/user-" + userId + "/article-" + id + "/mark");
		}
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_marked_articles)).getRefreshableView();
	}

	/** The rows of the list, without its header and footer */
	private static int count(ListView list) {
		// The header and footer views make the list wrap its adapter in a HeaderViewListAdapter,
		// so the inner adapter gives the article count alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Writes a declared field even when it is private; owner is null for a static field such as
	 * haveClickMark.
	 */
	private static void set(Class<?> type, String name, Object owner, Object value) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
