/*
 * Switches between day and night, once from the me tab's checkbox and once from the article's
 * text-size popup. Each switch is checked through the theme id in preferences, BaseActivity.mTheme
 * and the last broadcast, and through the background colours of key views against DAY and NIGHT.
 * Native graphics and fixed screen qualifiers let savePicture render the home screen at the same
 * size in each run.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.fragment.SubscripionFragment;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Day and night, switched on the me tab or in the article's popup. Saves pictures of the
 * home screen in both modes under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DayNightTest extends MeTabTestCase {

	/**
	 * Opaque ARGB colours, compared with the colour of a view's ColorDrawable background.
	 */
	private static final int DAY = 0xFFFFFFFF;
	private static final int NIGHT = 0xFF1E1E1E;

	@Test
	public void meTabSwitchTurnsTheHomeScreenDarkAndBack() throws IOException {
		HomeActivity home = start(HomeActivity.class, null);
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("大数据"));
		settle();
		savePicture(home, "day-news");
		HomeActivity.homeRg.check(R.id.rbtn_navi_me);
		settle();
		savePicture(home, "day-me");
		assertEquals(DAY, background(home.findViewById(R.id.rlyt_my_mark)));

		home.findViewById(R.id.cb_my_change_daynight).performClick();
		settle();
		assertTheme(R.style.AppTheme_Black);
		assertEquals(NIGHT, background(home.findViewById(R.id.rlyt_my_mark)));
		// In night mode the first child of the bookmark row also takes a lighter text colour.
		assertEquals(0xFFBBBBBB, ((TextView) ((ViewGroup) home.findViewById(R.id.rlyt_my_mark)).getChildAt(0))
				.getCurrentTextColor());
		savePicture(home, "night-me");
		HomeActivity.homeRg.check(R.id.rbtn_navi_news);
		settle();
		assertEquals(NIGHT, background(shown(home.getWindow().getDecorView(), R.id.llyt_fragment_whole)));
		// the news pages were built anew, and the pager shows the new ones
		for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
			if (tab instanceof SubscripionFragment) {
				// The tab's private page list is read by reflection; its first page being added
				// shows the pager now holds the new pages.
				List<Fragment> pages = ReflectionHelpers.getField(tab, "mFragments");
				assertTrue(pages.get(0).isAdded());
			}
		}
		savePicture(home, "night-news");

		HomeActivity.homeRg.check(R.id.rbtn_navi_me);
		settle();
		// Switching again from the me tab restores the day theme and background.
		home.findViewById(R.id.cb_my_change_daynight).performClick();
		settle();
		assertTheme(R.style.AppTheme_White);
		assertEquals(DAY, background(home.findViewById(R.id.rlyt_my_mark)));
	}

	@Test
	public void articlePopupSwitchesTheArticleToNight() {
		Intent intent = new Intent(context(), ArticleDetailActivity.class).putExtra("article_id", "1005");
		Activity article = start(ArticleDetailActivity.class, intent);
		settle();
		TextView title = (TextView) article.findViewById(R.id.tv_article_body_title);
		// The title colour is checked before the switch, so the change to the night colour is
		// visible.
		assertEquals(0xFF222222, title.getCurrentTextColor());
		article.findViewById(R.id.iv_article_detail_change_txt_size).performClick();
		shadowOf((Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.cb_pop_change_daynight).performClick();
		settle();
		assertTheme(R.style.AppTheme_Black);
		assertEquals(0xFFCCCCCC, title.getCurrentTextColor());
		// The view three levels above the title carries the night background.
		assertEquals(NIGHT, background((View) title.getParent().getParent().getParent()));
	}

	/** The theme is saved and kept for all screens, and the screens told of it. */
	private static void assertTheme(int theme) {
		assertEquals(theme, context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE).getInt("theme", 0));
		assertEquals(theme, BaseActivity.mTheme);
		// The switch must have sent receiver_change_day_night as its last broadcast.
		Intent told = shadowOf((Application) context()).getBroadcastIntents()
				.get(shadowOf((Application) context()).getBroadcastIntents().size() - 1);
		assertEquals("receiver_change_day_night", told.getAction());
	}

	private static int background(View view) {
		// Fails with ClassCastException if the background is not a ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

}
