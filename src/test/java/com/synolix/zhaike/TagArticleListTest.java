/*
 * Opens TagArticleListActivity for a tag through tagList and compares its PullToRefreshListView
 * with the server's data for the same request. The first test checks each article's id and like
 * count, then fires the list's last-item listener to load an empty page 2. It then taps the second
 * article and checks the detail intent and the read count. The second test checks the text shown
 * when nothing else carries the tag.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.TagArticleListActivity;
import com.synolix.zhaike.net.pojo.Article;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The articles with a tag: the server's list with its counts, paging, nothing found, a tap opens one. */
public class TagArticleListTest extends AppTestCase {

	@Test
	public void tagListsTheServersArticlesAndOpensTheTappedOne() throws Exception {
		// The tag is URL-encoded twice in the expected path, and the page, size and articleId
		// parameters select page 1 of 10 for article 1005.
		JSONArray expected = ((JSONObject) ArticleDetailTest.data("/articles/tags/tag-"
				+ URLEncoder.encode(URLEncoder.encode("大数据", "UTF-8"), "UTF-8") + "/?page=1&size=10&articleId=1005"))
						.getJSONArray("articleList");
		Activity tags = tagList("大数据", "1005");
		ListView list = ((PullToRefreshListView) tags.findViewById(R.id.lv_tag)).getRefreshableView();
		// Articles start after any header views, so article i is at position first + i.
		int first = list.getHeaderViewsCount();
		// Two footers mean the first page is loaded and the "more" footer is present.
		waitFor(() -> list.getFooterViewsCount() == 2);
		for (int i = 0; i < expected.length(); i++) {
			Article shown = (Article) list.getItemAtPosition(first + i);
			assertEquals(expected.getJSONObject(i).getInt("articleId"), shown.getArticleId());
			assertEquals(ArticleDetailTest.counts(shown.getArticleId() + "").getInt("likeCount"), shown.getThumbUp());
		}

		// at the end of the list (as a fling ends there) it asks for page 2, which has no data: the
		// "more" footer goes
		list.setSelection(list.getCount() - 1);
		settle();
		// The listener sits in a private field of PullToRefreshAdapterViewBase, so it is read by
		// reflection and called directly.
		Field last = PullToRefreshAdapterViewBase.class.getDeclaredField("mOnLastItemVisibleListener");
		last.setAccessible(true);
		((OnLastItemVisibleListener) last.get(tags.findViewById(R.id.lv_tag))).onLastItemVisible();
		// One footer left means the "more" footer was removed after the empty page 2.
		waitFor(() -> list.getFooterViewsCount() == 1);
		// Scrolls back to the top so that the second article's row is on screen for getChildAt.
		list.setSelection(0);
		settle();

		Article second = (Article) list.getItemAtPosition(first + 1);
		int read = second.getReaded();
		// getChildAt counts only the rows on screen, so the index is the position minus the first
		// visible position.
		list.getChildAt(first + 1 - list.getFirstVisiblePosition()).performClick();
		Intent detail = shadowOf(tags).getNextStartedActivity();
		assertEquals(ArticleDetailOfSlidingActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(second.getArticleId() + "", detail.getStringExtra("article_id"));
		// Position 1 is counted among the articles without headers, so it is the second article.
		assertEquals(1, detail.getIntExtra("articlePosition", 0));
		// Page 2 added nothing, so the list sent holds exactly one entry for each article of page
		// 1.
		assertEquals(expected.length(), detail.getStringArrayListExtra("mArticleNum").size());
		settle();
		// The same Article object that the list holds gets its read count raised by one.
		assertEquals(read + 1, second.getReaded());
	}

	@Test
	public void tagWithoutOtherArticlesShowsNothingFound() {
		Activity tags = tagList("趋势", "1001");
		waitFor(() -> texts(tags.getWindow().getDecorView()).contains("无相关内容"));
		assertEquals("", dialogText());
	}

	private static Activity tagList(String tag, String articleId) {
		Intent intent = new Intent(context(), TagArticleListActivity.class).putExtra("tag", tag)
				.putExtra("article_id", articleId);
		Activity tags = start(TagArticleListActivity.class, intent);
		// The title view must show the tag, ignoring surrounding spaces.
		assertEquals(tag, texts(tags.findViewById(R.id.tv_tag_article_list_title)).trim());
		return tags;
	}
}
