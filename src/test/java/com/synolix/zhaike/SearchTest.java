/*
 * Drives the search screen the way a user would: typing a keyword and pressing the keyboard's
 * search key, tapping a hot key, scrolling to the end and clearing history. Results are checked
 * through the shown texts and through results, which counts the adapter that the list's header
 * adapter wraps, so header and footer rows are left out. History is checked in two places: the
 * static SearchActivity.searchHistory and the string set saved under "search_list" in the
 * "search_history" preferences, read by history.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SearchActivity;

import java.util.Set;

import org.junit.Test;

/**
 * Search (SearchActivity with SearchOneFragment: hot keys and history, SearchTwoFragment: results).
 */
public class SearchTest extends AppTestCase {

	@Test
	public void aSearchFromTheNewsTabFindsTheArticlesOpensOneAndKeepsTheKeyword() {
		HomeActivity home = start(HomeActivity.class, new Intent(context(), HomeActivity.class));
		// The news tab fills its views in later, so the test waits for the search bar to exist
		// before clicking it.
		waitFor(() -> home.findViewById(R.id.rlyt_article_search) != null);
		home.findViewById(R.id.rlyt_article_search).performClick();
		Activity search = startNext(home);
		View root = search.getWindow().getDecorView();
		// The hot keys must be loaded before a keyword is typed.
		waitFor(() -> texts(root).contains("Kubernetes"));

		search(search, "Kafka");
		waitFor(() -> texts(root).contains("Kafka 消息队列的设计与取舍") && texts(root).contains("Kafka 3.7 发布，KRaft 模式成为默认"));
		// Results must be limited to the keyword: a Spark article must not appear.
		assertFalse(texts(root).contains("Spark 内存计算为什么更快"));
		// The keyword has to be kept both in memory and in the saved preferences.
		assertTrue(SearchActivity.searchHistory.contains("Kafka"));
		assertTrue(history().contains("Kafka"));

		((ListView) search.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
		Activity detail = startNext(search);
		assertTrue(detail instanceof ArticleDetailOfSlidingActivity);
		assertEquals("2001", detail.getIntent().getStringExtra("article_id"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("Kafka 3.7 发布，KRaft 模式成为默认"));
	}

	/** HTTP 500 (no hits) shows "no data"; a later search that finds something shows its results again. */
	@Test
	public void anUnknownKeywordShowsTheEmptyState() {
		Activity search = start(SearchActivity.class, new Intent(context(), SearchActivity.class));
		View root = search.getWindow().getDecorView();
		search(search, "没有这个词");
		// The test's own comment expects the server to answer HTTP 500 here; the empty-state text
		// has to appear.
		waitFor(() -> texts(root).contains("没有找到相关内容"));

		search(search, "Spark");
		waitFor(() -> texts(root).contains("Spark 内存计算为什么更快"));
		// A later search that finds articles must replace the empty state, not show both.
		assertFalse(texts(root).contains("没有找到相关内容"));
	}

	/** 19 articles contain "的": ten come first, the other nine when the list's end is reached. */
	@Test
	public void theListsEndLoadsTheNextTen() {
		Activity search = start(SearchActivity.class, new Intent(context(), SearchActivity.class));
		search(search, "的");
		ListView list = (ListView) search.findViewById(android.R.id.list);
		// The first page holds ten of the nineteen matches.
		waitFor(() -> results(list) == 10);

		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.lv_search_result);
		// Reports every row as visible, from the first onward, so the list sees its end; the idle
		// state that follows is what starts loading the next page.
		pull.onScroll(list, 0, list.getCount(), list.getCount());
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 10 from the first page plus the remaining 9 gives 19.
		waitFor(() -> results(list) == 19);
	}

	/** A hot key searches and joins the history; "clear" empties the history, shown and saved. */
	@Test
	public void aHotKeyJoinsTheHistoryAndClearingEmptiesIt() {
		Activity search = start(SearchActivity.class, new Intent(context(), SearchActivity.class));
		View root = search.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("Kubernetes"));
		ViewGroup hot = (ViewGroup) search.findViewById(R.id.flyt_search);
		for (int i = 0; i < hot.getChildCount(); i++) {
			// Every child is cast to TextView; only the child whose text is exactly "Kubernetes"
			// is clicked.
			if ("Kubernetes".contentEquals(((TextView) hot.getChildAt(i)).getText())) {
				hot.getChildAt(i).performClick();
			}
		}
		waitFor(() -> texts(root).contains("Kubernetes 调度器工作原理"));
		assertTrue(history().contains("Kubernetes"));

		((EditText) search.findViewById(R.id.edt_search)).setText("");
		settle();
		assertTrue(texts(search.findViewById(R.id.flyt_last_search_list)).contains("Kubernetes"));
		search.findViewById(R.id.tv_search_clear_list).performClick();
		// Clearing must show the empty-history text and empty both the in-memory and the saved
		// history.
		assertTrue(texts(root).contains("暂无搜索历史"));
		assertTrue(SearchActivity.searchHistory.isEmpty());
		assertTrue(history().isEmpty());
	}

	private static int results(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Set<String> history() {
		// Returns null if nothing has been saved yet; callers only read it after a search has
		// stored a set.
		return context().getSharedPreferences("search_history", Context.MODE_PRIVATE).getStringSet("search_list", null);
	}

	/** Types the keyword and presses the keyboard's search key (Robolectric keeps the focus it reports apart). */
	private static void search(Activity search, String keyword) {
		EditText edit = (EditText) search.findViewById(R.id.edt_search);
		edit.requestFocus();
		shadowOf(search).setCurrentFocus(edit);
		edit.setText(keyword);
		// The keyword is set first, so the search action that fires here reads it, as it would
		// when the keyboard's search key is pressed.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
