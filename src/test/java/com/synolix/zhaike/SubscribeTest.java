package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.widget.DragListView;
import com.synolix.zhaike.widget.TagWithPic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The subscribe screens of the news and tech tabs (chips, sort) and the tabs that
 * follow them. Each test has its own user (or anonymous id), as the server keeps their items.
 */
public class SubscribeTest extends AppTestCase {

	private ActivityController<HomeActivity> home;
	private Activity tags;

	@Before
	public void clear() {
		BaseActivity.isChange = false;
	}

	/** A tap on a chip subscribes its item; the news tab shows it as a tab on return. */
	@Test
	public void subscribingAnItemAddsItsTab() {
		signIn(7001, "订阅甲", "sub1@example.com");
		openSubscribe(false);
		chip("人工智能").performClick();
		waitFor(() -> serverTabs(7001, false).endsWith("前端,人工智能"));
		home.resume();
		waitFor(() -> tabs().equals("推荐\n精选\n大数据\n云计算\n移动开发\n前端\n人工智能\n"));
	}

	/** Sort: moving a row reorders the news tabs on return and after a restart. */
	@Test
	public void reorderingChangesTheTabOrder() {
		signIn(7002, "订阅乙", "sub2@example.com");
		Activity sort = openSort(false);
		((DragListView) sort.findViewById(R.id.lv_subscibe_sort)).onDrop(1, 0);
		waitFor(() -> serverTabs(7002, false).startsWith("推荐,大数据,精选"));
		sort.onBackPressed();
		home.resume();
		waitFor(() -> tabs().startsWith("推荐\n大数据\n精选\n"));
		startHome();
		waitFor(() -> tabs().startsWith("推荐\n大数据\n精选\n"));
	}

	/** A chip of the tech screen subscribes its item; the tech tab shows it on return. */
	@Test
	public void subscribingATechItemAddsItsTab() {
		signIn(7003, "订阅丙", "sub3@example.com");
		openSubscribe(true);
		chip("GitHub 热门").performClick();
		waitFor(() -> serverTabs(7003, true).equals("开源中国,Java,Python,GitHub 热门"));
		home.resume();
		waitFor(() -> tabs().equals("开源中国\nJava\nPython\nGitHub 热门\n"));
	}

	/** Sort: moving a row reorders the tech tabs on return; signed out, for the anonymous id. */
	@Test
	public void reorderingChangesTheTechTabOrder() {
		anonymous(7004);
		Activity sort = openSort(true);
		((DragListView) sort.findViewById(R.id.lv_subscibe_sort)).onDrop(2, 0);
		waitFor(() -> serverTabs(7004, true).equals("Python,开源中国,Java"));
		sort.finish();
		home.resume();
		waitFor(() -> tabs().equals("Python\n开源中国\nJava\n"));
	}

	/** Signed out, a tap on a subscribed chip unsubscribes it for the anonymous id; its tab goes. */
	@Test
	public void unsubscribingRemovesTheTab() {
		anonymous(7005);
		openSubscribe(false);
		chip("大数据").performClick();
		waitFor(() -> serverTabs(7005, false).equals("推荐,精选,云计算,移动开发,前端"));
		home.resume();
		waitFor(() -> tabs().equals("推荐\n精选\n云计算\n移动开发\n前端\n"));
	}

	/**
	 * A chip tap posts all subscribed items in the sorted order: news after a sort in the same
	 * visit (SubscibeDao rewritten on back), tech in the order saved before.
	 */
	@Test
	public void chipTapsKeepTheSortedOrder() {
		signIn(7006, "订阅戊", "sub6@example.com");
		Activity sort = openSort(false);
		((DragListView) sort.findViewById(R.id.lv_subscibe_sort)).onDrop(4, 0);
		waitFor(() -> serverTabs(7006, false).startsWith("推荐,前端,精选"));
		sort.onBackPressed();
		chip("人工智能").performClick();
		waitFor(() -> serverTabs(7006, false).equals("推荐,前端,精选,大数据,云计算,移动开发,人工智能"));
		home.resume();
		waitFor(() -> tabs().startsWith("推荐\n前端\n"));

		request("POST", "http://api.example/htnewsroom/subscribe/user-7006/items?itemIds=204,201&requestType=tech");
		openSubscribe(true);
		chip("Java").performClick();
		waitFor(() -> serverTabs(7006, true).contains("Java"));
		assertEquals("Python,开源中国,Java", serverTabs(7006, true));
	}

	private static void anonymous(int id) {
		context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE).edit().putInt("IdentidyUser", id).commit();
	}

	private void startHome() {
		home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		waitFor(() -> tabs().contains("精选"));
	}

	/** Opens home (on the news or tech tab) and its subscribe screen, with its chips loaded. */
	private void openSubscribe(boolean tech) {
		startHome();
		if (tech) {
			HomeActivity.homeRg.check(R.id.rbtn_navi_news_tec);
			waitFor(() -> tabs().contains("开源中国"));
		}
		shown().findViewById(R.id.iv_info_subscibe).performClick();
		home.pause();
		tags = startNext(home.get());
		// the tech screen's subscribed order is a later answer, and its loading dialog goes with it
		waitFor(() -> (chip("Python") != null || chip("前端") != null)
				&& !((Dialog) ReflectionHelpers.getField(tags, "mProgressDialog")).isShowing());
	}

	private Activity openSort(boolean tech) {
		openSubscribe(tech);
		tags.findViewById(R.id.tv_subscribe_tag_sort).performClick();
		Activity sort = startNext(tags);
		// the tech screen lists the rows of an answer
		waitFor(() -> ((DragListView) sort.findViewById(R.id.lv_subscibe_sort)).getAdapter() != null);
		return sort;
	}

	/** The root view of the news or tech tab shown on home. */
	private View shown() {
		for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && f.getView().findViewById(R.id.indicator) != null) {
				return f.getView();
			}
		}
		return home.get().getWindow().getDecorView();
	}

	/** The tab names of the shown news or tech tab, one a line. */
	private String tabs() {
		View indicator = shown().findViewById(R.id.indicator);
		return indicator == null ? "" : texts(indicator);
	}

	private TagWithPic chip(String name) {
		return find(tags.getWindow().getDecorView(), name);
	}

	private static TagWithPic find(View view, String name) {
		if (view instanceof TagWithPic && name.equals(((TagWithPic) view).textView.getText().toString())) {
			return (TagWithPic) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TagWithPic found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The user's tabs as the server gives them, names joined by ",". */
	private static String serverTabs(int userId, boolean tech) {
		Matcher m = Pattern.compile("\"itemName\":\"([^\"]*)\"").matcher(request("GET",
				"http://news.example/htnewsroom/mobileapp/user-" + userId + "/categories?requestType=" + (tech ? "tech" : "null")));
		StringBuilder names = new StringBuilder();
		while (m.find()) {
			names.append(names.length() > 0 ? "," : "").append(m.group(1));
		}
		return names.toString();
	}
}
