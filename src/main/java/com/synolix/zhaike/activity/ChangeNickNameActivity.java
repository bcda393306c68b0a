/*
 * Lets the user change their nickname: the confirm icon reads the text field, rejects an empty or
 * unchanged name with a tip dialog, and otherwise posts the name to the server. The request is
 * built as a query-string URL and sent through FinalHttp, whose callback parses a BaseResult with
 * Gson. Only after the server reports success is the cached configuration's user name replaced and
 * saved, so the local copy keeps the old name on any failure. Each tip dialog shown here is given
 * a listener that finishes the activity.
 */
package com.synolix.zhaike.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.net.pojo.UserInfo;
import com.synolix.zhaike.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * 修改昵称
 * 
 */
public class ChangeNickNameActivity extends SwipeBackActivity implements
		View.OnClickListener {
	@InjectView(R.id.iv_title_confirm)
	private ImageView mIvConfirm;
	@InjectView(R.id.ibtn_change_nickname_clear)
	private ImageButton mIBtnClear;
	@InjectView(R.id.et_change_nickname)
	private EditText mEtnickName;
	private static final String TAG = "ChangeNickNameActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);
		initView();
	}

	/**
	 * Calls the inherited enableCancel and enableConfirm before routing the confirm and clear
	 * clicks to this activity's onClick.
	 */
	private void initView() {
		enableCancel();
		enableConfirm();
		mIvConfirm.setOnClickListener(this);
		mIBtnClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_change_nickname_clear:// 清除输入框内容
			mEtnickName.setText("");
			break;
		case R.id.iv_title_confirm:// 完成
			String nickname = mEtnickName.getText().toString();
			// A request is sent only when the name is non-empty and differs from the cached user
			// name; equals is case-sensitive, so "Tom" against a stored "tom" counts as a change.
			if (!StringUtil.isEmpty(nickname)
					&& !getConfig().getUserInfo().getUserName()
							.equals(nickname)) {
				try {
					// The name is URL-encoded twice before it goes into the query, e.g. "a b"
					// becomes "a+b" and then "a%2Bb"; the plain nickname is passed as well so it
					// can be stored locally after success.
					postNewNickName(
							getConfig().getUserInfo().getUserId(),
							URLEncoder.encode(
									URLEncoder.encode(nickname, "utf-8"),
									"utf-8"), nickname);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				// Both rejection paths show a dialog whose button closes the screen, and the field
				// requests focus right after the dialog is shown.
				if (StringUtil.isEmpty(nickname)) {// 昵称为空
					showTipsDialog(getString(R.string.dialog_tips),
							getString(R.string.dialog_nickname_empty),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});

				} else {// 用户昵称同原昵称
					showTipsDialog(getString(R.string.dialog_tips),
							getString(R.string.dialog_nickname_same),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
				}
				mEtnickName.requestFocus();
			}
			break;
		}
	}

	/**
	 * @param userName
	 *            新用户昵称(URL编码后)
	 * @param userId
	 *            用户id
	 * @param nickname
	 *            新用户昵称(原文)
	 */
	private void postNewNickName(int userId, final String userName, final String nickname) {
		// The progress dialog opened here is dismissed in each callback path, success, bad JSON or
		// network failure.
		showProgressDialog(getString(R.string.text_null),
				getString(R.string.dialog_loading));
		// The user id and encoded name both travel in the query string after the changeusername
		// path and "/?", e.g. id 12 and "a%2Bb" end with "12&userName=a%2Bb".
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("http://reader.example/htnewsroom/mobileapp/changeusername");
		requestBody.append("/");
		requestBody.append("?");
		requestBody.append(UrlConstant.PARAME_USERID);
		requestBody.append(userId);
		requestBody.append("&");
		requestBody.append("userName=");
		requestBody.append(userName);
		final String url = requestBody.toString();
		System.out.println(url);
		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				BaseResult<Object> item;
				try {
					// The response is turned into text and parsed as a BaseResult with untyped
					// data; only its success flag is read.
					item = gson.fromJson(String.valueOf(t),
							new TypeToken<BaseResult<Object>>() {
							}.getType());
					dismissProgressDialog();
					if (item.isSuccess()) {// 修改成功

						// Replaces the user name in the cached configuration and persists it, so
						// later reads through getConfig see the new name.
						Configure configure = getConfig();
						UserInfo userInfo = getConfig().getUserInfo();
						userInfo.setUserName(nickname);
						configure.setUserInfo(userInfo);
						saveConfig(configure);
						showTipsDialog(getString(R.string.dialog_tips),
								getString(R.string.dialog_edit_succ),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
						// Hides the soft keyboard with the decor view's window token once the
						// success dialog is up.
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(ChangeNickNameActivity.this.getWindow().
								peekDecorView().getWindowToken(),0);

					} else {// 修改失败
						showTipsDialog(getString(R.string.dialog_tips),
								getString(R.string.dialog_edit_fail),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				} catch (JsonSyntaxException e1) {
					// A body that is not valid JSON for BaseResult lands here; a server-error
					// toast appears, the progress dialog closes and the screen stays open.
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network or HTTP failures close the progress dialog, show the error dialog chosen
				// by errorNo and log that code under TAG.
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
				Log.d(TAG, "post--changeusername--errorNo:" + errorNo);
			}
		});
	}

}
