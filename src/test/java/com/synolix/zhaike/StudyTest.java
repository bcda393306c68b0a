/*
 * Checks the study tab. The first test goes from a tree node to its article list, then to an
 * article and back. The second moves from a tag to another tree's page, then a leaf group's list,
 * its end and a refresh. studyTab opens home on the study tab and waits until both trees are
 * loaded. tree searches the views depth-first for the list whose first group has a given name, and
 * list finds the article list of the StudyListFragment. field opens private listener fields so the
 * test can call scroll and refresh listeners directly instead of performing gestures.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.fragment.StudyListFragment;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The study tab's tree (StudyFragment, StudyTreeFragment) and a node's articles (StudyListFragment).
 */
public class StudyTest extends AppTestCase {

	@Test
	public void aTreeChildListsItsArticlesAndBackReturnsToTheTree() {
		HomeActivity home = studyTab();
		View root = home.getWindow().getDecorView();
		ExpandableListView tree = tree(root, "分布式存储");
		// Expanding the first group turns its children into rows: position 0 is the group and
		// position 1 its first child.
		tree.expandGroup(0);
		settle();
		tree.performItemClick(null, 1, 0); // 分布式存储 > HDFS
		// The list's title and an article of the node must both appear.
		waitFor(() -> texts(root).contains("大数据技术-HDFS") && texts(root).contains("HDFS 纠删码的存储收益"));
		assertTrue(texts(root).contains("Hadoop 入门：HDFS 与 MapReduce 原理"));
		// Only the node's articles are listed: an article from another topic must not appear.
		assertFalse(texts(root).contains("Kafka 消息队列的设计与取舍"));

		// Position 1 of the list is expected to open article 1005.
		list(home).getRefreshableView().performItemClick(null, 1, 0);
		Activity detail = startNext(home);
		assertTrue(detail instanceof ArticleDetailOfSlidingActivity);
		assertEquals("1005", detail.getIntent().getStringExtra("article_id"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("Hadoop 入门：HDFS 与 MapReduce 原理"));

		home.findViewById(R.id.iv_study_list_back).performClick();
		// Back hides the list; the tree's group is visible again.
		waitFor(() -> !texts(root).contains("大数据技术-HDFS"));
		assertTrue(texts(root).contains("分布式存储"));
	}

	/**
	 * A tag turns the pager to its tree, whose leaf group lists its three articles; the list's end
	 * says there are no more and keeps the three, and a pull loads them again in their place.
	 */
	@Test
	public void aLeafGroupOfAnotherTreeListsItsArticlesPagesToTheEndAndRefreshes() throws Exception {
		HomeActivity home = studyTab();
		View root = home.getWindow().getDecorView();
		((ViewGroup) home.findViewById(R.id.llyt_study_tag_container)).getChildAt(1).performClick(); // 开发技术
		// The second tag turns the pager to its second page.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_study_trees)).getCurrentItem());
		// No group is expanded, so flat position 2 is the third group; as a leaf group, a click
		// lists its own articles.
		tree(root, "前端框架").performItemClick(null, 2, 2); // Docker, after 前端框架 and 移动端
		waitFor(() -> texts(root).contains("开发技术-Docker") && results(list(home)) == 3);

		ListView list = list(home).getRefreshableView();
		// Reads the scroll listener the list holds from AbsListView's private field, so the test
		// calls it directly.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) field(AbsListView.class, "mOnScrollListener").get(list);
		// Reports every row as visible, then idle, as if the user had scrolled to the end.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> "没有更多文章了".equals(toast()));
		// Reaching the end must leave the three articles as they are, with none added and none
		// removed.
		assertEquals(3, results(list(home)));
		list.performItemClick(null, 4, 0); // the row below the three opens nothing
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ListView> pull = (PullToRefreshBase.OnRefreshListener<ListView>) field(
				PullToRefreshBase.class, "mOnRefreshListener").get(list(home));
		// Calls the refresh listener stored in PullToRefreshBase's private field, as a pull-down
		// gesture would.
		pull.onRefresh(list(home));
		settle();
		// A refresh reloads the three articles in place rather than adding them again.
		assertEquals(3, results(list(home)));
	}

	private static HomeActivity studyTab() {
		HomeActivity home = start(HomeActivity.class, new Intent(context(), HomeActivity.class));
		HomeActivity.homeRg.check(R.id.rbtn_navi_study);
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("分布式存储") && texts(home.getWindow().getDecorView()).contains("前端框架"));
		return home;
	}

	private static PullToRefreshListView list(HomeActivity home) {
		// Returns the first StudyListFragment found; if there is none, the AssertionError fails
		// the test.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof StudyListFragment) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.lv_study_articles);
			}
		}
		throw new AssertionError("no article list");
	}

	private static int results(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField only looks in the given class, not its superclasses, so callers pass
		// the class that declares the field; a renamed field throws NoSuchFieldException.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The tree whose first group is the given one */
	private static ExpandableListView tree(View view, String group) {
		// The group count is checked before reading group 0, so an empty tree is skipped; the
		// group object must equal the given String.
		if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter().getGroupCount() > 0
				&& group.equals(((ExpandableListView) view).getExpandableListAdapter().getGroup(0))) {
			return (ExpandableListView) view;
		}
		if (view instanceof ViewGroup) {
			// Searches the children in order and returns the first match; null means no tree in
			// this branch matched.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ExpandableListView found = tree(((ViewGroup) view).getChildAt(i), group);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
