/*
 * Runs the email-and-password login screen. Taps on the back, login, register and forgot-password
 * views all go to onClick. A login tap checks the inputs, encodes the password and hands both to
 * requestLogin. requestLogin posts them and, on a successful reply with data, stores the returned
 * UserInfo in the shared Configure and sets isChange. The show-password checkbox state is kept in
 * the "showpwd" preferences file and restored each time the screen is created.
 */
package com.synolix.zhaike.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class LoginByAccountActivity extends SwipeBackActivity implements View.OnClickListener {
	
	@InjectView(R.id.iv_login_account_back)
	private ImageView ivBack;//返回按钮
	@InjectView(R.id.edt_login_email)
	private EditText edtEmail;//邮件输入框
	@InjectView(R.id.edt_login_pwd)
	private EditText edtPwd;//密码输入框
	@InjectView(R.id.cb_login_show_pwd)
	private CheckBox cbShowPwd;//显示密码
	@InjectView(R.id.tv_login_regist)
	private TextView tvRegist;//注册
	@InjectView(R.id.tv_login_forget_pwd)
	private TextView tvForgetPwd;//忘记密码
	@InjectView(R.id.btn_login)
	private Button btnLogin;//登录按钮
	
	///用于保存配置文件
	private SharedPreferences mPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_login_by_account);
		
		ivBack.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		
		//显示密码
		mPreferences=this.getSharedPreferences("showpwd", Context.MODE_PRIVATE);
		// Attached before setChecked below, so restoring a saved true state runs this listener. It
		// writes the same value back and shows the password.
		cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreferences.edit().putBoolean("showpwd", isChecked).commit();
				if(isChecked){
					//设置密码显示
					edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					//设置密码隐藏
					edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});		
		// CompoundButton only calls the listener when the state actually changes. A stored false
		// therefore leaves the layout's own password masking in place.
		cbShowPwd.setChecked(mPreferences.getBoolean("showpwd", false));
	}
	
	@Override
	public void onClick(View v) {
		String email = null;
		String pwd = null;
		switch (v.getId()) {
		case R.id.iv_login_account_back:
			this.finish();
			break;
		case R.id.btn_login://登录
			// The whole login branch is skipped whenever StringUtil.isFastDoubleClick returns
			// true.
			if(!StringUtil.isFastDoubleClick()){
				//获取邮件地址
				email = edtEmail.getText().toString().trim();
				//获取密码string
				pwd = edtPwd.getText().toString().trim();
				
				// Checks run in order: empty email, empty password, then email format. Only the
				// first failure is shown. Both values are trimmed, so input that is only spaces
				// counts as empty.
				if("".equals(email)){
					Toast.makeText(this, getString(R.string.toast_input_email), Toast.LENGTH_SHORT).show();
				}else if ("".equals(pwd)) {
					Toast.makeText(this, R.string.toast_input_pwd, Toast.LENGTH_SHORT).show();
				}else if (!Util.isEmail(email)) {
					Toast.makeText(LoginByAccountActivity.this, R.string.toast_email_error, Toast.LENGTH_SHORT).show();
				}else{
					// The password is Base64-encoded first and then passed through
					// StringUtil.encodeTwo. requestLogin expects this encoded form, not plain
					// text.
					pwd = StringUtil.encodeTwo(Util.base64Encode(pwd));
					///登录请求
					requestLogin(email, pwd);
				}
			}
			break;
		case R.id.tv_login_regist://注册
			startActivity(new Intent(this, RigisterActivity.class));
			break;
		case R.id.tv_login_forget_pwd://忘记密码
			
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录请求
	 * @param email 邮件地址
	 * @param password 编码后的密码
	 */
	private void requestLogin(String email, String password) {	
		//显示加载动画
		showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_logining));
		// No "=" is appended after UrlConstant.PARAME_PASSWORD, unlike "email=", so any separator
		// must come from that constant.
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://reader.example/htnewsroom/mobileapp/");
		buffer.append(UrlConstant.PARAME_LOGIN);
		buffer.append("/");
		buffer.append("?");
		buffer.append("email=");buffer.append(email);
		buffer.append("&");
		buffer.append(UrlConstant.PARAME_PASSWORD);buffer.append(password);
		
		String url = buffer.toString();
		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				//返回成功
				try {
					// Malformed JSON throws JsonSyntaxException, which hides the progress dialog
					// and shows the server-error toast.
					BaseResult<UserInfo> item = 
							gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<UserInfo>>(){}.getType());
					
					//隐藏
					dismissProgressDialog();
					
					// A success flag with null data only hides the progress dialog. No message is
					// shown and the screen stays open.
					if(item.isSuccess()){//业务成功
						if(item.getData()!=null){

							// The dialog's button both closes the dialog and finishes the
							// activity. The user info below is saved right away, without waiting
							// for that tap.
							showTipsDialog(getString(R.string.dialog_tips), 
									getString(R.string.text_login_success), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dismissTipsDialog();
											finish();
										}
									});
							//保存用户信息
							UserInfo userInfo = item.getData();
							System.out.println(userInfo);
							// Read-modify-write of the shared configuration. Only the user info is
							// replaced before saving.
							Configure configure = getConfig();
							configure.setUserInfo(userInfo);
							saveConfig(configure);
							isChange=true;
						}
					}else{
						// A business failure shows the server's own message and leaves the screen
						// open for another try.
						showTipsDialog(getString(R.string.dialog_tips), 
								item.getMsg(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissTipsDialog();
							}
						});
					}
				} catch (JsonSyntaxException e) {//JSON解析异常
					//隐藏
					dismissProgressDialog();
					showCenterToast(R.string.toast_server_error);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				//隐藏
				dismissProgressDialog();
				// On transport failure, errorNo is passed to the connection error dialog and
				// logged.
				showConnectErrorDialog(errorNo);
				Log.d("LoginByAccountActivity", "post--login--errorNo:" + errorNo);
			}
		});
	}
}
