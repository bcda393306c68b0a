/*
 * Tests the notices of replies to and likes of the user's comments, and how they are announced.
 * Each test registers fresh users through the MeTabTestCase helpers and writes comments, replies,
 * likes or feedback on the server. It then signs in and checks NotificationActivity, the me tab's
 * badges and the news tab's red dot. Views are searched from the window's decor view, and badges
 * are collected by walking the whole view tree.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.NotificationActivity;
import com.synolix.zhaike.widget.BadgeView;

import org.junit.Test;

/**
 * The notices of replies to and likes of my comments, and the badges that announce them.
 */
public class NotificationTest extends MeTabTestCase {

	@Test
	public void showsNoticesNewestFirstKeepsThemAfterReadingAndClears() {
		// A reply and then a like on my comment give two unread notices, the like being the newer.
		int me = newUser();
		int mine = comment(me, 1003, 0);
		comment(newUser(), 1003, mine);
		request("POST", SERVER + "/comment/" + mine + "/user-" + newUser() + "/like");
		assertEquals(2, noticeCount(me));
		signIn(me);

		Activity first = start(NotificationActivity.class, null);
		// Waiting for the like's text means the rows have arrived from the server.
		waitFor(() -> texts(root(first)).contains("赞了我的评论"));
		String shown = texts(root(first));
		// The like was sent after the reply, so newest first puts it above the reply.
		assertTrue(shown, shown.indexOf("赞了我的评论") < shown.indexOf("回复我:"));
		// Opening the screen marks the notices read on the server, so the count falls to zero.
		waitFor(() -> noticeCount(me) == 0);

		// the server sends no notice again: the rows come from the local table
		Activity again = start(NotificationActivity.class, null);
		// The server count is now zero, yet both rows show again from the local table.
		waitFor(() -> texts(root(again)).contains("赞了我的评论"));
		assertTrue(texts(root(again)).contains("回复我:"));
		// Clear empties the list and shows the no-notice view in its place.
		again.findViewById(R.id.tv_notification_clear).performClick();
		settle();
		assertEquals(View.VISIBLE, again.findViewById(R.id.rv_no_notice).getVisibility());
		assertFalse(texts(root(again)).contains("我:"));
	}

	@Test
	public void titleOpensTheArticleAndReplyAnswersTheReplier() {
		int me = newUser();
		int replier = newUser();
		// comment answers the new comment's id, so the replier's comment is a reply to mine.
		comment(replier, 1004, comment(me, 1004, 0));
		// The replier's count before my answer, so one more notice can be told apart from any
		// earlier ones.
		int before = noticeCount(replier);
		signIn(me);
		Activity notices = start(NotificationActivity.class, null);
		waitFor(() -> shown(root(notices), R.id.tv_notification_reply) != null);

		// shown returns the first visible view with that id, here the first notice's title, which
		// opens article 1004.
		shown(root(notices), R.id.tv_notification_title).performClick();
		Intent article = shadowOf(notices).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1004", article.getStringExtra("article_id"));

		// The reply button opens the comment bar, and a sent answer becomes one new notice for the
		// replier.
		shown(root(notices), R.id.tv_notification_reply).performClick();
		settle();
		assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_comment_sent).getVisibility());
		((EditText) notices.findViewById(R.id.et_comment_content)).setText("thanks");
		notices.findViewById(R.id.btn_comment_send).performClick();
		waitFor(() -> noticeCount(replier) == before + 1);
	}

	@Test
	public void meTabBadgesCountUnreadNoticesAndTheFeedbackReply() {
		int me = newUser();
		comment(newUser(), 1006, comment(me, 1006, 0));
		request("POST", SERVER + "/users/user-" + me + "/feedback?content=hi");
		signIn(me);
		HomeActivity home = meTab();
		// Two badges of 1 each: one for the unread reply and one for the feedback, in tree order.
		waitFor(() -> badges(home).equals("1 1 "));

		HomeActivity.homeRg.check(R.id.rbtn_navi_news);
		// The news tab asks for the red dot, which the unread notice turns on.
		waitFor(() -> HomeActivity.homeIvMessage.getVisibility() == View.VISIBLE);

		HomeActivity.homeRg.check(R.id.rbtn_navi_me);
		settle();
		// Opening the notices hides the red dot and clears the notice badge, leaving only the
		// feedback's "1 ".
		home.findViewById(R.id.rlyt_my_notice).performClick();
		assertEquals(NotificationActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, HomeActivity.homeIvMessage.getVisibility());
		assertEquals("1 ", badges(home));
	}

	@Test
	public void noticesAndFeedbackAskALoggedOutUserToLogIn() {
		HomeActivity home = meTab();
		// Each entry, tapped while signed out, starts the login screen instead of its own.
		for (int id : new int[] { R.id.rlyt_my_notice, R.id.rlyt_my_help_feedback }) {
			home.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The texts of the shown badges of the me tab. */
	private static String badges(Activity activity) {
		StringBuilder out = new StringBuilder();
		collectBadges(root(activity), out);
		return out.toString();
	}

	private static void collectBadges(View view, StringBuilder out) {
		// Only the BadgeView's own visibility is checked, so the children of a hidden group are
		// still visited.
		if (view instanceof BadgeView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectBadges(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
