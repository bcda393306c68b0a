/*
 * Lets the signed-in user change their password: the confirm button validates both fields in a
 * fixed order and stops at the first problem with an inline error on that field. Valid passwords
 * are Base64-encoded, passed through StringUtil.encodeTwo and sent with the user's email as query
 * parameters of a FinalHttp POST. The response is parsed with Gson, and a success flag whose data
 * equals the success field counts as a completed change. Completion resets the cached user id to
 * the default, clears cached data and reopens the home and login screens so the user signs in
 * again.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

/** 修改密码.<br> */
public class ChangePWDActivity extends SwipeBackActivity implements View.OnClickListener{

	@InjectView(R.id.et_change_pwd_old_pwd)
	private EditText mEdtOldPwd;
	@InjectView(R.id.et_change_pwd_new_pwd)
	private EditText mEdtNewPwd;
	@InjectView(R.id.btn_change_pwd_confirm)
	private Button mBtnConfirm;
	@InjectView(R.id.iv_changepwd_back)
	private ImageView ivBack;
	@InjectView(R.id.iv_clear_edit_content)
	private ImageView ivClearContent;
	
	private String TAG = "ChangePWDActivity";
	/**
	 * Result code the server must return in data for a completed change; it is compared against
	 * BaseResult's Integer data.
	 */
	private int success = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		ivBack.setOnClickListener(this);
		ivClearContent.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		// Shows the clear icon only while the new-password field has text; tapping the icon
		// empties that field, which hides the icon again.
		mEdtNewPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.isEmpty(s.toString())){
					ivClearContent.setVisibility(View.GONE);
				}else{
					ivClearContent.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_changepwd_back:
			finish();
			break;
		case R.id.iv_clear_edit_content:
			mEdtNewPwd.setText("");
			break;
		case R.id.btn_change_pwd_confirm:
			// Both inputs are trimmed, so leading or trailing spaces never reach the checks or the
			// server.
			String oldpwd = mEdtOldPwd.getText().toString().trim();
			String newpwd = mEdtNewPwd.getText().toString().trim();
			// Checks run in order: old empty, old format, new empty, new shorter than six, new
			// format; each break leaves the switch after flagging the first failing field, e.g. a
			// valid old password and a new one of "abc" stop at the length error.
			if(StringUtil.isEmpty(oldpwd)){
				mEdtOldPwd.setError(getString(R.string.text_change_pwd_insert_old_pwd));
				mEdtOldPwd.requestFocus();
				break;
			}else{
				if(!StringUtil.isAccord(oldpwd)){
					mEdtOldPwd.setError(getString(R.string.text_change_pwd_error_old_pwd));
					mEdtOldPwd.requestFocus();
					break;
				}
			}
			if(StringUtil.isEmpty(newpwd)){
				mEdtNewPwd.setError(getString(R.string.text_change_pwd_insert_new_pwd));
				mEdtNewPwd.requestFocus();
				break;
			}else{
					if(newpwd.length()<6){
							mEdtNewPwd.setError(getString(R.string.toast_pwd_lowsix));
							mEdtNewPwd.requestFocus();
							break;
					}else{
						if(!StringUtil.isAccord(newpwd)){
						mEdtNewPwd.setError(getString(R.string.text_change_pwd_error_new_pwd));
						mEdtNewPwd.requestFocus();
						break;
				}
			}
			}
			//新老密码相同
			if(oldpwd.equals(newpwd)){
				// Identical passwords are refused with a toast only after both pass validation,
				// and the comparison uses the trimmed text.
				Toast.makeText(this, getString(R.string.text_change_pwd_same), Toast.LENGTH_SHORT).show();
				break;
			}
			// Each password is Base64-encoded first and the result then passed through encodeTwo,
			// in that order, before it is placed in the URL.
			oldpwd = StringUtil.encodeTwo(Util.base64Encode(oldpwd));
			newpwd = StringUtil.encodeTwo(Util.base64Encode(newpwd));
			//发送请求
			requestChangePwd(getConfig().getUserInfo().getEmail(),oldpwd,newpwd);
			break;
		}
	}

	/**发送修改密码Post请求.<br>
	 * @param email 用户邮箱
	 * @param oldpwd  旧密码
	 * @param newpwd  新密码
	 */
	private void requestChangePwd(final String email,String oldpwd,String newpwd) {
		showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
		//网络请求的url
		StringBuffer requestBody = new StringBuffer();
		// Every value goes into the query string after the changepwd path and "/?": email first,
		// then the old and new password parameters joined by "&".
		requestBody.append("http://reader.example/htnewsroom/mobileapp/");
		requestBody.append(UrlConstant.PARAME_CHANGEPWD);
		requestBody.append("/");
		requestBody.append("?");
		requestBody.append("email=");
		requestBody.append(email);
		requestBody.append("&");
		requestBody.append(UrlConstant.PARAME_OLDPASSWORD);
		requestBody.append(oldpwd);
		requestBody.append("&");
		requestBody.append(UrlConstant.PARAME_NEWPASSWORD);
		requestBody.append(newpwd);
		String url = requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				BaseResult<Integer> item;
				try {
					// Data is read as Integer so it can be compared with the success code.
					item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<Integer>>(){}.getType());
					dismissProgressDialog();
					if(item.isSuccess()){//修改成功
						// If the flag is success but data is null, no dialog appears and the
						// screen stays open with the progress dialog already gone.
						if(item.getData()!=null){
							// Unboxes data for the comparison: data 0 matches success and starts
							// the re-login flow; any other value, e.g. 1, shows the server's msg
							// text instead.
							if(success==item.getData()){
								//成功
								showTipsDialog(getString(R.string.dialog_tips), getString(R.string.text_pwd_change_sueeess), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//1.存储默认id
										Configure configure = getConfig();
										// Runs only when the user taps the success dialog: the
										// stored user id is replaced with the inherited
										// defaultUserId and saved before cached data is cleared.
										UserInfo userInfo = configure.getUserInfo();
										userInfo.setUserId(defaultUserId);
										configure.setUserInfo(userInfo);
										saveConfig(configure);
										//2.清除缓存数据
										clearDataCache();
										//3.回到主页并重新登录
										isChange = true;
										// isChange is set before this screen finishes;
										// startActivities then places HomeActivity underneath and
										// LoginByAccountActivity on top, so backing out of login
										// lands on home.
										finish();
										Intent reLogin = new Intent(ChangePWDActivity.this, LoginByAccountActivity.class);
										Intent reMain = new Intent(ChangePWDActivity.this, HomeActivity.class);
										Intent[] intents = { reMain, reLogin };
										startActivities(intents);
									}
								});
							}else{
								//显示服务器返回的信息
								showTipsDialog(getString(R.string.dialog_tips),item.getMsg(), new View.OnClickListener() {
									 @Override
									 public void onClick(View v) {
										finish();
									}
								 });
							}
						}
					}else{//修改失败
						showTipsDialog(getString(R.string.dialog_tips),getString(R.string.text_pwd_change_fail), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					}
				} catch (JsonSyntaxException e) {
					// Invalid JSON shows a server-error toast and leaves the screen open for
					// another try.
					dismissProgressDialog();
					showCenterToast(R.string.toast_server_error);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network or HTTP failures close the progress dialog, show the error dialog for
				// errorNo and log that code.
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
				Log.d(TAG,"post--changepwd--errorNo:"+errorNo);
			}
		});
	}
}
