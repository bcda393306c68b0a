/*
 * Registers a new account by email. onClick validates the fields, and requestRigister posts them
 * while a progress dialog is shown. A success that carries user data is saved through saveConfig,
 * which makes the user logged in, and isChange is set so HomeActivity rebuilds its tabs on its
 * next resume.
 */
package com.synolix.zhaike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.net.pojo.UserInfo;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.util.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * 邮箱注册，成功后即为登录状态
 */
public class RigisterActivity extends SwipeBackActivity implements View.OnClickListener {

	@InjectView(R.id.iv_rigister_back)
	private ImageView ivBack;
	@InjectView(R.id.edt_rigister_email)
	private EditText edtEmail;
	@InjectView(R.id.edt_rigister_user)
	private EditText edtUser;
	@InjectView(R.id.edt_rigister_pwd)
	private EditText edtPwd;
	@InjectView(R.id.btn_rigister)
	private Button btnRigister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rigister);
		ivBack.setOnClickListener(this);
		btnRigister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_rigister_back:
			finish();
			break;
		case R.id.btn_rigister:
			// Taps rejected by StringUtil.isFastDoubleClick are ignored, so a quick repeat tap
			// sends no second request.
			if (!StringUtil.isFastDoubleClick()) {
				String email = edtEmail.getText().toString().trim();
				String name = edtUser.getText().toString().trim();
				String pwd = edtPwd.getText().toString().trim();
				// The checks run in order and stop at the first failure: empty email, empty
				// password, malformed email, then a password under 6 characters. A 5-character
				// password with a valid email therefore reaches only the last check. The user name
				// may be empty.
				if ("".equals(email)) {
					Toast.makeText(this, R.string.toast_input_email, Toast.LENGTH_SHORT).show();
				} else if ("".equals(pwd)) {
					Toast.makeText(this, R.string.toast_input_pwd, Toast.LENGTH_SHORT).show();
				} else if (!Util.isEmail(email)) {
					Toast.makeText(this, R.string.toast_email_error, Toast.LENGTH_SHORT).show();
				} else if (pwd.length() < 6) {
					Toast.makeText(this, R.string.toast_pwd_lowsix, Toast.LENGTH_SHORT).show();
				} else {
					// The password goes through Util.base64Encode and then StringUtil.encodeTwo;
					// requestRigister applies only encodeTwo to the name.
					requestRigister(email, name, StringUtil.encodeTwo(Util.base64Encode(pwd)));
				}
			}
			break;
		}
	}

	/**
	 * 注册请求
	 * @param password 编码后的密码
	 */
	private void requestRigister(String email, String name, String password) {
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		// All fields travel in the query string of a POST; the email is inserted as typed while
		// the name is passed through encodeTwo.
		String url = "http://reader.example/htnewsroom/mobileapp/register/?email=" + email + "&userName="
				+ StringUtil.encodeTwo(name) + "&" + UrlConstant.PARAME_PASSWORD + password;
		new FinalHttp().post(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Both callbacks dismiss the progress dialog first, so it does not stay up after
				// the request ends.
				dismissProgressDialog();
				try {
					BaseResult<UserInfo> item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<UserInfo>>() {
					}.getType());
					// Success needs both the success flag and non-null user data. A success flag
					// without data shows the generic failure text, while a failure flag shows the
					// already-registered text.
					if (item.isSuccess() && item.getData() != null) {
						// Only the user part of the stored config is replaced; the theme and text
						// sizes keep their values.
						Configure configure = getConfig();
						configure.setUserInfo(item.getData());
						saveConfig(configure);
						isChange = true;
						showTipsDialog(getString(R.string.dialog_tips), getString(R.string.text_rigister_success),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Closing the success dialog also closes this screen; if
										// LoginActivity lies beneath, its onResume then finishes
										// it, because a user id is now stored.
										dismissTipsDialog();
										finish();
									}
								});
					} else {
						showTipsDialog(getString(R.string.dialog_tips), getString(item.isSuccess()
								? R.string.text_rigister_fail : R.string.text_email_has_register));
					}
				} catch (JsonSyntaxException e) {
					showCenterToast(R.string.toast_server_error);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
			}
		});
	}
}
