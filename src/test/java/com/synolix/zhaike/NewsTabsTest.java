package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.DatabaseHelper;
import com.synolix.zhaike.db.bean.ArticleDao;
import com.synolix.zhaike.fragment.NewsArticalFragment;
import com.synolix.zhaike.fragment.NewsArticalFragmentOfTech;
import com.synolix.zhaike.fragment.SubscripionFragment;
import com.synolix.zhaike.fragment.SubscripionFragmentOfTech;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.Article_Tech;
import com.synolix.zhaike.net.pojo.CategoryItem;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;

/**
 * The news tab and the tech tab of HomeActivity against the replacement server, and the
 * rules they rest on: the cached categories without the server, a refresh that adds only the
 * newer articles, the me tab's red dot and the refusals it may meet.
 */
public class NewsTabsTest extends AppTestCase {

	private static final String APP = "http://news.example/htnewsroom/";

	@Test
	public void newsTabShowsTheCategoriesAndPagesRefreshesAndOpensTheirArticles() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(() -> listed(page(home, "推荐")));
		int anonymous = prefs().getInt("IdentidyUser", 0);
		assertTrue(anonymous != 0);
		String categories = APP + "mobileapp/user-" + anonymous + "/categories?requestType=null";
		assertEquals(answered(categories, "itemName"), tabs(home, SubscripionFragment.class));
		String articles = "http://api.example/htnewsroom/v2.0/mobileapp/user-0/categories/" + UrlConstant.PARAME_ARTICLES
				+ "?" + UrlConstant.PARAME_ITEM_ID + answered(categories, "itemId").get(0) + "&size=20&page=";
		Fragment recommended = page(home, "推荐");
		List<String> shown = ids(recommended);
		assertEquals(answered(articles + 1, "articleId"), shown);

		// the first start asks about push; cancel turns it off
		assertTrue(dialogText().contains(context().getString(R.string.dialog_openpush)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_warn_cancel).performClick();
		assertEquals("关闭推送", toast());
		assertTrue(JPushInterface.isPushStopped(context()));

		// the carousel of "推荐" shows the head articles and opens the detail
		List<String> heads = answered("http://api.example/htnewsroom/v2.0/articles/" + UrlConstant.PARAME_ARTICLESFROMH,
				"articleId");
		waitFor(() -> carousel(recommended).getChildCount() > 0);
		carousel(recommended).getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(heads.get(0), detail.getStringExtra("article_id"));

		// a tapped article opens with the list from it to the end (rows: pull header, carousel, articles)
		list(recommended).performItemClick(null, 3, 0);
		Intent sliding = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleDetailOfSlidingActivity.class.getName(), sliding.getComponent().getClassName());
		assertEquals(shown.get(1), sliding.getStringExtra("article_id"));
		assertEquals(shown.subList(1, shown.size()), sliding.getStringArrayListExtra("mArticleNum"));
		list(recommended).performItemClick(null, shown.size() + 1, 0);
		assertEquals(shown.get(shown.size() - 1), shadowOf(home).getNextStartedActivity().getStringExtra("article_id"));

		// a pull finds nothing newer; the list's end loads the next page, then no more
		waitFor(() -> cached(recommended).size() == shown.size());
		pull(recommended);
		waitFor(() -> "没有更多的文章".equals(tip(recommended)));
		assertEquals(shown, ids(recommended));
		List<String> next = new ArrayList<String>(shown);
		next.addAll(answered(articles + 2, "articleId"));
		scrollToEnd(recommended);
		waitFor(() -> ids(recommended).equals(next));
		scrollToEnd(recommended);
		waitFor(() -> "没有更多新闻了哦~".equals(toast()));
	}

	@Test
	public void techTabShowsTheTechCategoriesAndPagesAndRefreshesTheirArticles() {
		// signed in at the start, then signed out: the tech tab is the first to ask for an anonymous id
		signIn(1, "张三", "zhangsan@zhaike.example");
		HomeActivity home = start(HomeActivity.class, new Intent());
		settle();
		prefs().edit().putInt("id", 0).commit();
		HomeActivity.homeRg.check(R.id.rbtn_navi_news_tec);
		waitFor(() -> prefs().getInt("IdentidyUser", 0) != 0);
		String categories = APP + "mobileapp/user-" + prefs().getInt("IdentidyUser", 0) + "/categories?requestType=tech";
		List<String> names = answered(categories, "itemName");
		waitFor(() -> tabs(home, SubscripionFragmentOfTech.class).equals(names));
		waitFor(() -> listed(page(home, names.get(0))));
		Fragment first = page(home, names.get(0));
		List<String> shown = ids(first);
		assertEquals(answered(APP + "v2.0/tech/user-0/itemId-" + answered(categories, "itemId").get(0) + "?page=1",
				"articleId"), shown);

		list(first).performItemClick(null, 1, 0);
		Intent sliding = shadowOf(home).getNextStartedActivity();
		assertEquals(ArticleDetailOfSlidingActivity.class.getName(), sliding.getComponent().getClassName());
		assertEquals(shown.get(0), sliding.getStringExtra("article_id"));
		assertEquals(shown, sliding.getStringArrayListExtra("mArticleNum"));

		pull(first);
		waitFor(() -> "没有更多的文章".equals(tip(first)));
		assertEquals(shown, ids(first));
		// the list's end asks for the next page ("more" below the list) and there is none
		scrollToEnd(first);
		assertEquals(2, list(first).getFooterViewsCount());
		// a tap on "more" opens nothing
		list(first).performItemClick(null, shown.size() + 2, 0);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		waitFor(() -> list(first).getFooterViewsCount() == 1);
		assertEquals(shown, ids(first));
	}

	@Test
	public void withoutTheServerTheNewsTabShowsTheCachedCategoriesAndArticles() throws IOException {
		HomeActivity online = start(HomeActivity.class, new Intent());
		waitFor(() -> listed(page(online, "推荐")));
		List<String> tabs = tabs(online, SubscripionFragment.class);
		List<String> articles = ids(page(online, "推荐"));
		waitFor(() -> cached(page(online, "推荐")).size() == articles.size());
		// the other answers that tell the app the network is fine come before the server goes
		waitFor(() -> carousel(page(online, "推荐")).getChildCount() > 0 && listed(page(online, tabs.get(1))));

		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			HomeActivity stopped = start(HomeActivity.class, new Intent());
			// other toasts of the failed requests may follow it at once
			waitFor(() -> ShadowToast.showedToast("网络出错啦"));
			assertTrue(HomeActivity.isNetWorkCongestion);
			waitFor(() -> page(stopped, "推荐") != null && ids(page(stopped, "推荐")).equals(articles));
			assertEquals(tabs, tabs(stopped, SubscripionFragment.class));

			offline();
			HomeActivity disconnected = start(HomeActivity.class, new Intent());
			settle();
			assertEquals(tabs, tabs(disconnected, SubscripionFragment.class));
		} finally {
			System.setProperty("http.proxyPort", port);
			HomeActivity.isNetWorkCongestion = false;
		}
	}

	@Test
	public void aRefreshAddsOnlyTheArticlesNewerThanTheListsFirst() {
		HomeActivity home = start(HomeActivity.class, new Intent());
		waitFor(() -> listed(page(home, "推荐")));
		Fragment recommended = page(home, "推荐");
		List<String> shown = ids(recommended);
		waitFor(() -> cached(recommended).size() == shown.size());
		// a cache from before the two newest articles came out
		for (ArticleDao row : dao().queryForAll()) {
			if (row.getRelationId() == relationId(recommended) && shown.subList(0, 2).contains(String.valueOf(row.getArticleId()))) {
				dao().delete(row);
			}
		}
		pull(recommended);
		waitFor(() -> "更新2篇文章".equals(tip(recommended)));
		assertEquals(shown, ids(recommended));
	}

	@Test
	public void theRedDotShowsAnAccountsNewsAndARefusalShowsItsMessageUnlessAccessError() {
		String email = "dot" + System.nanoTime() + "@zhaike.example";
		int user = userId(APP + "mobileapp/register?userName=dot&email=" + email + "&" + UrlConstant.PARAME_PASSWORD
				+ "MTIzNDU2");
		request("POST", APP + "users/user-" + user + UrlConstant.PARAME_FEEDBACK_SENT + "?content=hello");
		signIn(user, "dot", email);
		start(HomeActivity.class, new Intent());
		settle();
		assertEquals(View.GONE, HomeActivity.homeIvMessage.getVisibility());
		backToNews();
		waitFor(() -> HomeActivity.homeIvMessage.getVisibility() == View.VISIBLE);

		// an anonymous id has no notices: ACCESS_ERROR, silent
		signIn(userId("http://news.example" + UrlConstant.IDENTIDYUSER + "?IdentidyCode=device-" + System.nanoTime()), "", "");
		backToNews();
		assertFalse(dialogText().contains("请先登录"));
		// an id the server never gave: its message
		signIn(987654321, "", "");
		backToNews();
		waitFor(() -> dialogText().contains("用户不存在"));
	}

	/** Shows the tech tab, then the news tab again (which asks for the red dot) */
	private static void backToNews() {
		HomeActivity.homeRg.check(R.id.rbtn_navi_news_tec);
		settle();
		HomeActivity.homeRg.check(R.id.rbtn_navi_news);
		settle();
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE);
	}

	/** The userId the server answers a POST with */
	private static int userId(String url) {
		return JsonParser.parseString(request("POST", url)).getAsJsonObject().getAsJsonObject("data").get("userId").getAsInt();
	}

	/** One field of each entry the server answers: its list, or its list of articles */
	private static List<String> answered(String url, String field) {
		JsonElement data = JsonParser.parseString(request("GET", url)).getAsJsonObject().get("data");
		List<String> values = new ArrayList<String>();
		for (JsonElement entry : data.isJsonArray() ? data.getAsJsonArray()
				: data.getAsJsonObject().getAsJsonArray("articleList")) {
			values.add(entry.getAsJsonObject().get(field).getAsString());
		}
		return values;
	}

	/** The tab titles of the news or tech tab */
	private static List<String> tabs(HomeActivity home, Class<? extends Fragment> type) {
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(tab) && tab.getView() != null) {
				return Arrays.asList(texts(tab.getView().findViewById(R.id.indicator)).split("\n"));
			}
		}
		return new ArrayList<String>();
	}

	/** The shown page (news or tech) of the category of that name */
	private static Fragment page(HomeActivity home, String category) {
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			for (Fragment page : tab.getChildFragmentManager().getFragments()) {
				if ((page instanceof NewsArticalFragment || page instanceof NewsArticalFragmentOfTech) && page.getView() != null
						&& category.equals(((CategoryItem) page.getArguments().getSerializable("categoryItem")).getItemName())) {
					return page;
				}
			}
		}
		return null;
	}

	/** Whether the page's list shows all the articles it holds, which the app tells it only with their counts, a later answer */
	private static boolean listed(Fragment page) {
		return page != null && ids(page).size() > 0 && list(page).getCount() == list(page).getAdapter().getCount();
	}

	/** The pages of the carousel, which the head articles' answer fills */
	private static ViewGroup carousel(Fragment page) {
		return (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.ic_lunbo)).getChildAt(0);
	}

	private static ListView list(Fragment page) {
		return ((PullToRefreshListView) page.getView().findViewById(R.id.lv_info)).getRefreshableView();
	}

	/** The ids of the articles the page lists */
	private static List<String> ids(Fragment page) {
		List<String> ids = new ArrayList<String>();
		ListView list = list(page);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Article) {
				ids.add(String.valueOf(((Article) item).getArticleId()));
			} else if (item instanceof Article_Tech) {
				ids.add(((Article_Tech) item).getArticleId());
			}
		}
		return ids;
	}

	private static String tip(Fragment page) {
		return ((TextView) page.getView().findViewById(R.id.tv_newsartical_tip_refresh)).getText().toString();
	}

	/** Pulls the list down: what its OnRefreshListener does */
	@SuppressWarnings("unchecked")
	private static void pull(Fragment page) {
		PullToRefreshListView view = (PullToRefreshListView) page.getView().findViewById(R.id.lv_info);
		((PullToRefreshBase.OnRefreshListener<ListView>) ReflectionHelpers.getField(view, "mOnRefreshListener"))
				.onRefresh(view);
	}

	/** Scrolls to the last row and stops there */
	private static void scrollToEnd(Fragment page) {
		ListView list = list(page);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScroll(list, 0, list.getCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static com.j256.ormlite.dao.RuntimeExceptionDao<ArticleDao, Integer> dao() {
		return new DatabaseHelper(context()).getArticleDao();
	}

	private static int relationId(Fragment page) {
		return ((CategoryItem) page.getArguments().getSerializable("categoryItem")).getRelationId();
	}

	/** The ids of the non-head articles the database keeps for the page's category */
	private static List<Integer> cached(Fragment page) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ArticleDao row : dao().queryForEq("relationId", relationId(page))) {
			if (!row.isHead()) {
				ids.add(row.getArticleId());
			}
		}
		return ids;
	}
}
