/*
 * Drives the account screens in Robolectric and checks the outcome in two places: locally in the
 * "zhaike.xml" preferences the app saves, and on the replacement server by logging in again
 * through request. The helpers combine typing into fields, clicking and running the main looper,
 * so each test reads as a sequence of user actions. newUser registers a fresh account on the
 * server for each test, so tests do not depend on each other's data.
 */
package com.synolix.zhaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.ChangeNickNameActivity;
import com.synolix.zhaike.activity.ChangePWDActivity;
import com.synolix.zhaike.activity.ForgetPwdActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.LoginByAccountActivity;
import com.synolix.zhaike.activity.PersonalInfoActivity;
import com.synolix.zhaike.activity.RigisterActivity;
import com.synolix.zhaike.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screens: log in, register, forgotten password, profile, password, log out.
 */
public class AccountTest extends AppTestCase {

	/**
	 * Base of the app's server endpoints; request reaches it through the proxy setting described
	 * in AppTestCase.
	 */
	private static final String APP = "http://reader.example/htnewsroom/mobileapp/";

	@Test
	public void thirdPartyLoginFailsAndByAccountOpensTheEmailLogin() throws Exception {
		Activity login = start(LoginActivity.class, null);
		click(login, R.id.btn_login_qq);
		// The toast comes after an asynchronous answer, so the looper is run until it appears.
		waitFor(() -> "登录失败".equals(toast()));
		click(login, R.id.tv_login_by_account);
		assertEquals(LoginByAccountActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginByEmailSavesTheUser() throws Exception {
		// Cleared first, so the later assertion proves that the login set it.
		BaseActivity.isChange = false;
		Activity login = start(LoginByAccountActivity.class, null);
		submit(login, R.id.btn_login, R.id.edt_login_email, "lisi@zhaike.example", R.id.edt_login_pwd,
				"654321");
		waitFor(() -> dialogText().contains("登录成功"));
		SharedPreferences sp = prefs();
		assertEquals(2, sp.getInt("id", 0));
		// The four fields are joined into one string, so a mismatch shows all of them at once.
		assertEquals("李四 LOCAL lisi@zhaike.example http://reader.example/avatars/lisi.png", sp.getString("name", "")
				+ " " + sp.getString("type", "") + " " + sp.getString("email", "") + " " + sp.getString("avatar", ""));
		assertTrue(BaseActivity.isChange);
		// Confirming the success dialog is what closes the login screen.
		confirmTips();
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksItsInputAndShowsTheRefusal() throws Exception {
		Activity login = start(LoginByAccountActivity.class, null);
		// Each step keeps the text of the earlier ones. An empty email asks for the email. A
		// malformed email with an empty password asks for the password, so the password is checked
		// before the format. Adding a password then gives the format error.
		expectToasts(login, R.id.btn_login, R.id.edt_login_email, "", "请输入邮箱", R.id.edt_login_email,
				"lisi.zhaike.example", "请输入密码", R.id.edt_login_pwd, "000000", "邮箱格式不正确");
		// The password field still holds "000000" from the steps above, which the server refuses.
		submit(login, R.id.btn_login, R.id.edt_login_email, "lisi@zhaike.example");
		waitFor(() -> dialogText().contains("密码错误"));
		assertEquals(0, prefs().getInt("id", 0));
	}

	@Test
	public void showPasswordIsRemembered() throws Exception {
		Activity login = start(LoginByAccountActivity.class, null);
		((CheckBox) login.findViewById(R.id.cb_login_show_pwd)).setChecked(true);
		Activity again = start(LoginByAccountActivity.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.cb_login_show_pwd)).isChecked());
		assertTrue(((EditText) again.findViewById(R.id.edt_login_pwd))
				.getTransformationMethod() instanceof HideReturnsTransformationMethod);
	}

	@Test
	public void registerSignsInOnceAndRefusesTheSameEmail() throws Exception {
		// Based on nanoTime, so a new run against the same server does not hit the duplicate-email
		// refusal.
		String email = newEmail();
		Activity login = start(LoginByAccountActivity.class, null);
		Activity register = open(login, R.id.tv_login_regist, RigisterActivity.class);
		// Traced: "a@b" with no password asks for the password; then "12345" gives the format
		// error for "a@b"; then a valid email gives the length rule. So the email format is
		// checked before the password length.
		expectToasts(register, R.id.btn_rigister, R.id.edt_rigister_email, "", "请输入邮箱", R.id.edt_rigister_email,
				"a@b", "请输入密码", R.id.edt_rigister_pwd, "12345", "邮箱格式不正确", R.id.edt_rigister_email, email,
				"密码不能少于6位");
		// The email typed in the last step stays. The name contains a space and is checked after
		// StringUtil.decodeTwo, because it is stored encoded.
		submit(register, R.id.btn_rigister, R.id.edt_rigister_user, "新 用户", R.id.edt_rigister_pwd, "123456");
		waitFor(() -> dialogText().contains("注册成功"));
		// Larger than the user ids the other tests sign in with, up to 3.
		assertTrue(prefs().getInt("id", 0) > 3);
		assertEquals(email, prefs().getString("email", ""));
		assertEquals("新 用户", StringUtil.decodeTwo(prefs().getString("name", "")));

		Activity second = start(RigisterActivity.class, null);
		submit(second, R.id.btn_rigister, R.id.edt_rigister_email, email, R.id.edt_rigister_pwd, "654321");
		waitFor(() -> dialogText().contains("该邮箱已被注册"));
	}

	@Test
	public void forgetPasswordChecksTheEmailThenTellsAndGoesBack() throws Exception {
		Activity login = start(LoginByAccountActivity.class, null);
		Activity forget = open(login, R.id.tv_login_forget_pwd, ForgetPwdActivity.class);
		expectToasts(forget, R.id.btn_send_to_mail, R.id.edt_find_pwd_email, "", "请输入邮箱", R.id.edt_find_pwd_email,
				"wangwu@", "邮箱格式不正确");
		submit(forget, R.id.btn_send_to_mail, R.id.edt_find_pwd_email, "wangwu@zhaike.example");
		// The popup is shown at once, and advancing the looper clock by two seconds closes it and
		// finishes the screen.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(!window.isShowing() && forget.isFinishing());
	}

	@Test
	public void nicknameChangesOnTheServer() throws Exception {
		String email = newUser();
		Activity info = start(PersonalInfoActivity.class, null);
		Activity nick = open(info, R.id.rl_personal_info_nickname, ChangeNickNameActivity.class);
		submit(nick, R.id.iv_title_confirm);
		// Checked without waiting, so no request has been made for this case.
		assertTrue(dialogText().contains("昵称不能为空"));
		submit(nick, R.id.iv_title_confirm, R.id.et_change_nickname, "old");
		// "old" is the name newUser signed in with.
		assertTrue(dialogText().contains("新昵称与原昵称相同"));
		submit(nick, R.id.iv_title_confirm, R.id.et_change_nickname, "新名字");
		waitFor(() -> dialogText().contains("修改成功"));
		// Confirmed on the server by logging in again.
		assertEquals("新名字", StringUtil.decodeTwo(user(login(email, "123456")).getString("userName")));
		// Hands the personal-info screen the result the nickname screen returns, after which it
		// shows the new name.
		shadowOf(info).receiveResult(new Intent(info, ChangeNickNameActivity.class), Activity.RESULT_OK, null);
		assertTrue(texts(info.getWindow().getDecorView()).contains("新名字"));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		String email = newUser();
		PersonalInfoActivity info = start(PersonalInfoActivity.class, null);
		click(info, R.id.iv_personal_change_head);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pop_choose_from_photos).performClick();
		// The gallery result's Uri must be passed on to the crop intent unchanged.
		Intent gallery = shadowOf(info).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/media/1");
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals(picture, crop.getData());
		// Writes the file the crop step is expected to leave at cropImagePath; the crop result
		// then makes the screen upload it.
		try (FileOutputStream out = new FileOutputStream(info.cropImagePath)) {
			Bitmap.createBitmap(120, 120, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> dialogText().contains("修改成功"));
		String avatar = user(login(email, "123456")).getString("avatar");
		assertTrue(avatar.contains("/avatars/u"));
		// The local copy must match what the server now reports.
		assertEquals(avatar, prefs().getString("avatar", ""));
	}

	@Test
	public void onlyLocalUsersMayEditAndSexIsKeptLocally() throws Exception {
		signIn(3, "王五", "wangwu@zhaike.example");
		// A type other than LOCAL marks the user as third-party.
		prefs().edit().putString("type", "QQ").commit();
		Activity info = start(PersonalInfoActivity.class, null);
		for (int id : new int[] { R.id.iv_personal_change_head, R.id.rl_personal_info_nickname,
				R.id.rl_personal_info_change_pwd }) {
			click(info, id);
			assertEquals("第三方登陆用户暂不支持修改", toast());
			// For each of the three actions, the refusal also means no screen is started.
			assertEquals(null, shadowOf(info).getNextStartedActivity());
		}
		click(info, R.id.rbtn_personal_sex_female);
		// Female is saved as 2, locally only.
		assertEquals(2, prefs().getInt("sex", 0));
	}

	@Test
	public void passwordChangeSignsOutAndTheNewPasswordLogsIn() throws Exception {
		String email = newUser();
		Activity info = start(PersonalInfoActivity.class, null);
		Activity change = open(info, R.id.rl_personal_info_change_pwd, ChangePWDActivity.class);
		// 654321 is not the 123456 that newUser registered, so the server refuses it.
		submit(change, R.id.btn_change_pwd_confirm, R.id.et_change_pwd_old_pwd, "654321",
				R.id.et_change_pwd_new_pwd, "abcdefg");
		waitFor(() -> dialogText().contains("原密码错误"));
		confirmTips();
		// A new screen instance, since confirming the error dialog may finish the old one.
		change = start(ChangePWDActivity.class, null);
		submit(change, R.id.btn_change_pwd_confirm, R.id.et_change_pwd_old_pwd, "123456",
				R.id.et_change_pwd_new_pwd, "abcdefg");
		waitFor(() -> dialogText().contains("密码修改成功"));
		confirmTips();
		// 0 means signed out.
		assertEquals(0, prefs().getInt("id", -1));
		assertTrue(change.isFinishing());
		assertEquals(LoginByAccountActivity.class.getName(),
				shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// The server now takes the new password and refuses the old one.
		assertTrue(login(email, "abcdefg").contains("\"success\":true"));
		assertTrue(login(email, "123456").contains("\"success\":false"));
	}

	@Test
	public void changePasswordChecksItsInput() throws Exception {
		signIn(3, "王五", "wangwu@zhaike.example");
		Activity change = start(ChangePWDActivity.class, null);
		EditText old = (EditText) change.findViewById(R.id.et_change_pwd_old_pwd);
		EditText neu = (EditText) change.findViewById(R.id.et_change_pwd_new_pwd);
		// Each row is the old password, the new password and the expected error. The checks answer
		// without waiting, so they happen before any request.
		String[][] cases = { { "", "", "请输入原密码" }, { "12345", "", "原密码不正确" }, { "888888", "", "请输入新密码" },
				{ "888888", "12345", "密码不能少于6位" }, { "888888", "12345678901234567", "新密码格式不正确" } };
		for (String[] c : cases) {
			// Cleared so an error from the previous row cannot answer for this one.
			old.setError(null);
			neu.setError(null);
			old.setText(c[0]);
			neu.setText(c[1]);
			submit(change, R.id.btn_change_pwd_confirm);
			// Reads the old field's error first, so each row expects the first field that fails.
			assertEquals(c[2], String.valueOf(old.getError() != null ? old.getError() : neu.getError()));
		}
		// Passes every field check, leaving only the rule that the two passwords differ.
		neu.setText("888888");
		submit(change, R.id.btn_change_pwd_confirm);
		assertEquals("新密码不能与原密码相同", toast());
	}

	@Test
	public void logoutFromTheMeTabClearsTheUser() throws Exception {
		newUser();
		Activity home = start(HomeActivity.class, null);
		// Switches to the Me tab through the static radio group; settle lets that tab's requests
		// answer.
		HomeActivity.homeRg.check(R.id.rbtn_navi_me);
		settle();
		// Both are set so that the test can see logout reset them.
		HomeActivity.homeIvMessage.setVisibility(View.VISIBLE);
		prefs().edit().putInt("sex", 2).commit();
		Activity info = open(home, R.id.tv_my_name, PersonalInfoActivity.class);
		// A file in the cache directory, whose removal shows that logout clears the cache.
		File cached = new File(context().getCacheDir(), "cached.txt");
		cached.createNewFile();
		click(info, R.id.tv_person_logout);
		assertTrue(dialogText().contains("确定要退出吗"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_warn_confirm).performClick();
		// Adds the two reads, each defaulting to -1, and expects 0.
		assertEquals(0, prefs().getInt("id", -1) + prefs().getInt("sex", -1));
		assertEquals(View.GONE, HomeActivity.homeIvMessage.getVisibility());
		assertTrue(!cached.exists() && info.isFinishing() && BaseActivity.isChange);
	}

	/* ---------------- helpers ---------------- */

	private static void click(Activity activity, int id) {
		// Zeroed before every click, so the time from an earlier click does not bear on this one.
		StringUtil.lastClickTime = 0;
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and starts the activity this started, which must be of the given type */
	private static Activity open(Activity from, int view, Class<? extends Activity> type) {
		click(from, view);
		Activity next = startNext(from);
		assertEquals(type, next.getClass());
		return next;
	}

	/** Types each (field id, text) pair, then clicks the button */
	private static void submit(Activity activity, int button, Object... fieldsAndTexts) {
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
		}
		click(activity, button);
	}

	private static void confirmTips() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
	}

	/** For each (field id, text, toast): types the text, clicks the button, expects the toast */
	private static void expectToasts(Activity activity, int button, Object... steps) {
		for (int i = 0; i < steps.length; i += 3) {
			// Passes one (field, text) pair to submit, then checks the toast.
			submit(activity, button, steps[i], steps[i + 1]);
			assertEquals(steps[i + 2], toast());
		}
	}

	private static SharedPreferences prefs() {
		// The same file that AppTestCase.signIn writes.
		return context().getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE);
	}

	private static String newEmail() {
		// nanoTime gives a different address on each call.
		return "u" + System.nanoTime() + "@zhaike.example";
	}

	/** Registers a user with the password 123456 on the server and signs it in: answers its email */
	private static String newUser() throws Exception {
		String email = newEmail();
		// Registers directly on the server, then signs in locally with the name "old" and the
		// server's userId.
		signIn(user(request("POST", APP + "register/?email=" + email + "&password=" + base64("123456")))
				.getInt("userId"), "old", email);
		return email;
	}

	private static String base64(String pwd) {
		// The Base64 text is URL-encoded because it may contain '+', '/' and '='.
		return URLEncoder.encode(Base64.getEncoder().encodeToString(pwd.getBytes()));
	}

	/** Logs in as the server answers it */
	private static String login(String email, String pwd) {
		// Returns the raw JSON; the tests look for "success" in it or pass it to user.
		return request("POST", APP + "login/?email=" + email + "&password=" + base64(pwd));
	}

	private static JSONObject user(String answer) throws Exception {
		// The tests read userId, userName and avatar from "data".
		return new JSONObject(answer).getJSONObject("data");
	}
}
