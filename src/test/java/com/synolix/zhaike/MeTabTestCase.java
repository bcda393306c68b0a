package com.synolix.zhaike;

import android.view.View;
import android.view.ViewGroup;

import com.synolix.zhaike.activity.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the me-tab tests: users and comments of their own on the server, the me tab and
 * views looked up on screen.
 */
public abstract class MeTabTestCase extends AppTestCase {

	protected static final String SERVER = "http://reader.example/htnewsroom";

	private static int users;

	/** Registers a new user on the server and answers his id. */
	protected static int newUser() {
		String email = "u" + System.nanoTime() + "-" + (++users) + "@zhaike.example";
		return data(request("POST", SERVER + "/mobileapp/register?email=" + email + "&password=MTIzNDU2"))
				.optInt("userId");
	}

	/** Writes a comment (a reply when replyTo is not 0) and answers its id. */
	protected static int comment(int userId, int articleId, int replyTo) {
		return dataInt(request("POST", SERVER + "/comment/user-" + userId + "/article-" + articleId
				+ "/add?comment=note&reply=" + replyTo));
	}

	/** The unread notices of the user. */
	protected static int noticeCount(int userId) {
		return dataInt(request("GET", SERVER + "/notice/user-" + userId + "/count"));
	}

	protected static void signIn(int userId) {
		signIn(userId, "user" + userId, "u" + userId + "@zhaike.example");
	}

	/** Opens the me tab of the home screen. */
	protected static HomeActivity meTab() {
		HomeActivity home = start(HomeActivity.class, null);
		settle();
		HomeActivity.homeRg.check(R.id.rbtn_navi_me);
		settle();
		return home;
	}

	/** The first shown view of that id under the root, or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T shown(View root, int id) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = shown(((ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}

	private static JSONObject data(String json) {
		try {
			return new JSONObject(json).getJSONObject("data");
		} catch (JSONException e) {
			throw new AssertionError(json, e);
		}
	}

	private static int dataInt(String json) {
		try {
			return new JSONObject(json).getInt("data");
		} catch (JSONException e) {
			throw new AssertionError(json, e);
		}
	}
}
