/*
 * Checks that opening a push notification leads to the article detail screen, both when home is
 * already running and when the app starts from the splash screen. Each test sends the
 * notification-opened broadcast through open, then calls started to drain the start requests
 * recorded since its last call and checks the order: home or splash first, then the article, which
 * assertArticle verifies. started consumes what it returns, so one call only sees starts made
 * after the previous call.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A push notification opened by the user opens its article, whether the app runs or not.
 */
public class PushTest extends AppTestCase {

	@Test
	public void whileTheAppRunsHomeThenTheArticleOpen() {
		start(HomeActivity.class, null);
		settle();
		// Discards the start of home itself, so the next call sees only what the broadcast starts.
		started();
		open("1005");
		List<Intent> started = started();
		// Exactly two starts: home brought to the front, then the article.
		assertEquals(2, started.size());
		assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
		// The flags must equal this pair exactly, so any extra flag fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.get(0).getFlags());
		assertArticle(started.get(1));
	}

	@Test
	public void whenTheAppIsNotRunningTheSplashOpensTheArticle() {
		// Nothing has been started, so the broadcast alone must bring up the splash screen.
		open("1005");
		Intent splash = started().get(0);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// The intent the receiver built is started unchanged, so its extras reach the splash
		// screen.
		start(SplashActivity.class, splash);
		// Moves the main looper's clock forward two seconds so the splash screen's delayed step
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		List<Intent> started = started();
		assertEquals(HomeActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertArticle(started.get(1));
		Activity shown = start(ArticleDetailActivity.class, started.get(1));
		waitFor(() -> texts(shown.getWindow().getDecorView()).contains("Hadoop 入门"));
	}

	/** The broadcast of the push service when the user taps its notification. */
	private static void open(String articleId) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The extra is JSON whose "extra_key" holds the article id, for example
		// {"extra_key":"1005"}.
		opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"extra_key\":\"" + articleId + "\"}");
		context().sendBroadcast(opened);
		settle();
	}

	/** The activities started since the last call, in the order started. */
	private static List<Intent> started() {
		List<Intent> started = new ArrayList<Intent>();
		Intent next;
		// The shadow hands back the most recent start first, so inserting each one at index 0
		// restores start order. For example, home then article comes back as article, home, and
		// ends up as [home, article].
		while ((next = shadowOf((Application) context()).getNextStartedActivity()) != null) {
			started.add(0, next);
		}
		return started;
	}

	/**
	 * Both tests send "1005", so the article intent must carry that id under "article_id".
	 */
	private static void assertArticle(Intent intent) {
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1005", intent.getStringExtra("article_id"));
	}
}
