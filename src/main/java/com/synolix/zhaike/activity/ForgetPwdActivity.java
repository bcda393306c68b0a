/*
 * Asks for an email address, checks it, and posts a password-reset request for it. After a valid
 * tap, the request is sent and a popup confirmation is shown immediately, and a delayed task
 * closes the popup and the activity 2 seconds later. Neither step waits for the server response.
 * The response callbacks only report JSON syntax errors with a toast and network failures with the
 * connection-error dialog plus a log line.
 */
package com.synolix.zhaike.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.util.Util;
import com.synolix.zhaike.widget.FindPasswordPopupWindow;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * <br>类描述: 忘记密码界面，根据输入的邮箱发送找回密码邮件
 */
public class ForgetPwdActivity extends SwipeBackActivity implements
		View.OnClickListener {
	@InjectView(R.id.iv_find_pwd_back)
	private ImageView ivBack;
	@InjectView(R.id.edt_find_pwd_email)
	private EditText edtEmail;
	@InjectView(R.id.btn_send_to_mail)
	private Button btnSend;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ivBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_find_pwd_back:
			finish();
			break;
		case R.id.btn_send_to_mail:
			// Focus is cleared and the keyboard hidden on every send tap, before validation, so it
			// also closes when the input is rejected.
			edtEmail.clearFocus();
			InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtEmail.getWindowToken(), 0);
			String email = edtEmail.getText().toString().trim();
			// Emptiness is checked before format, so a blank field gets its own prompt rather than
			// the format error.
			if ("".equals(email)) {
				Toast.makeText(this, getString(R.string.toast_input_email), Toast.LENGTH_SHORT).show();
			} else if (!Util.isEmail(email)) {
				Toast.makeText(this, R.string.toast_email_error, Toast.LENGTH_SHORT).show();
			}else {
				// The request starts and the popup appears in the same tap, without waiting for
				// the request to finish.
				requestForgetPwd(email);
				window = new FindPasswordPopupWindow(ForgetPwdActivity.this);
				window.showAtLocation((View) findViewById(R.id.root_layout), Gravity.CENTER, 0, 0);
				// 提示窗口显示2秒后关闭当前页面
				Handler handler = new Handler();
				// After 2000 ms the popup is dismissed and the activity finished, whatever the
				// request outcome.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						window.dismiss();
						finish();
					}
				}, 2000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared between onClick and the delayed task, so the task dismisses the popup created by the
	 * tap that scheduled it.
	 */
	private FindPasswordPopupWindow window = null;

	/**
	 * <br>功能简述:忘记密码请求,根据输入的邮箱发送邮件
	 * @param email
	 */
	private void requestForgetPwd(String email) {  
		StringBuffer requestBody = new StringBuffer();
		// The URL is the base path, UrlConstant.PARAME_FORGETPWD, then "/?email=" and the email
		// exactly as typed; the POST carries no body.
		requestBody.append("http://app-server.example/htnewsroom/mobileapp/"); 
		requestBody.append(UrlConstant.PARAME_FORGETPWD);
		requestBody.append("/");
		requestBody.append("?");
		requestBody.append("email=");
		requestBody.append(email);
		String url = requestBody.toString();
		FinalHttp fh = new FinalHttp();
		System.out.println(url);
		fh.post(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					BaseResult<Integer> item = gson.fromJson(String.valueOf(t),
							new TypeToken<BaseResult<Integer>>() {
							}.getType());
					if (item.isSuccess()) {
						item.getData();
					} 
				} catch (JsonSyntaxException e) {
					// Only JSON syntax errors are caught here and shown as a server-error toast.
					showCenterToast(R.string.toast_server_error);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure shows the connection-error dialog and logs the error number.
				showConnectErrorDialog(errorNo);
				Log.d("ForgetPwdActivity", "post--sendEmail--errorNo:" + errorNo);
			}
		});
	}
}
