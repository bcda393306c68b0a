/*
 * Checks the article text size two ways: chosen on HomeActivity's me tab, or in the popup of an
 * open ArticleDetailActivity. After each choice it reads the title size saved in zhaike.xml and
 * the sizes the article applies to its title TextView and body WebView.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.HomeActivity;

import org.junit.Test;

/**
 * The article text size, chosen on the me tab or in the article's popup.
 */
public class TextSizeTest extends MeTabTestCase {

	@Test
	public void sizeChosenOnTheMeTabIsUsedByTheArticle() {
		HomeActivity home = meTab();
		home.findViewById(R.id.rlyt_my_change_txtsize).performClick();
		popup().findViewById(R.id.rbtn_pop_txtsize_big).performClick();
		// "Big" saves a title size of 23; the default of 0 makes a missing key fail.
		assertEquals(23f, prefs().getFloat("user_article_title_size", 0), 0);
		// An article opened after the choice uses title 23 sp and body font 20.
		assertSizes(article(), 23, 20);
	}

	@Test
	public void sizeChosenInTheArticlePopupIsAppliedAndSaved() {
		Activity article = article();
		// Before any choice is made, the article uses 20 and 16.
		assertSizes(article, 20, 16);
		article.findViewById(R.id.iv_article_detail_change_txt_size).performClick();
		popup().findViewById(R.id.rbtn_pop_change_txtsize_small).performClick();
		// "Small" (18 and 14) takes effect on the already open article without reopening it.
		assertSizes(article, 18, 14);
		assertEquals(18f, prefs().getFloat("user_article_title_size", 0), 0);
	}

	private static Activity article() {
		Intent intent = new Intent(context(), ArticleDetailActivity.class).putExtra("article_id", "1005");
		Activity article = start(ArticleDetailActivity.class, intent);
		settle();
		return article;
	}

	private static View popup() {
		return shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
	}

	private static android.content.SharedPreferences prefs() {
		return context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE);
	}

	private static void assertSizes(Activity article, int titleSp, int fontSize) {
		// getTextSize returns pixels, so the sp value is converted with the activity's display
		// metrics; 0.01 allows for float rounding.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleSp,
				article.getResources().getDisplayMetrics());
		assertEquals(px, ((TextView) article.findViewById(R.id.tv_article_body_title)).getTextSize(), 0.01);
		assertEquals(fontSize, ((WebView) article.findViewById(R.id.tv_article_body_content)).getSettings()
				.getDefaultFontSize());
	}
}
