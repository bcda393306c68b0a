package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.synolix.zhaike.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The feedback conversation with the staff.
 */
public class FeedbackTest extends MeTabTestCase {

	@Test
	public void sentFeedbackIsShownAndItsReplyAfterwards() {
		int me = newUser();
		signIn(me);
		Activity first = start(FeedbackActivity.class, null);
		// the earlier feedback (none) is loaded, and its loading sign gone, before the new one is sent
		waitFor(() -> ReflectionHelpers.getField(first, "mWindowProgress") == null);
		send(first, "闪退了");
		waitFor(() -> list(first).getCount() == 1);
		assertEquals("", ((EditText) first.findViewById(R.id.et_feedback_content)).getText().toString());
		assertEquals("true", flag(request("GET", SERVER + "/notice/user-" + me + "/hasNewFeedback")));

		Activity again = start(FeedbackActivity.class, null);
		waitFor(() -> list(again).getCount() == 2);
		assertEquals("闪退了\n已收到您的反馈\n", bubble(again, 0) + bubble(again, 1));
		assertEquals("false", flag(request("GET", SERVER + "/notice/user-" + me + "/hasNewFeedback")));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		int me = newUser();
		signIn(me);
		Activity feedback = start(FeedbackActivity.class, null);
		settle();
		send(feedback, "   ");
		settle();
		assertEquals("请输入内容", toast());
		assertEquals(0, list(feedback).getCount());
		assertEquals("[]", request("GET", SERVER + "/feedback-api/user-" + me).replaceAll(".*\"data\":(\\[.*\\]).*", "$1"));
	}

	private static void send(Activity activity, String text) {
		EditText input = (EditText) activity.findViewById(R.id.et_feedback_content);
		// the send hides the keyboard of the focused view (Robolectric keeps that focus apart)
		shadowOf(activity).setCurrentFocus(input);
		input.setText(text);
		activity.findViewById(R.id.btn_feedback_send).performClick();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.lv_feedback_list);
	}

	/** The text of a bubble: the content of the row at that position. */
	private static String bubble(Activity activity, int position) {
		return texts(list(activity).getAdapter().getView(position, null, list(activity))
				.findViewById(R.id.tv_feedback_content));
	}

	private static String flag(String json) {
		return json.replaceAll(".*\"data\":(true|false).*", "$1");
	}
}
