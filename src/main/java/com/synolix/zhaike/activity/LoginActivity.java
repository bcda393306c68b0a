/*
 * Offers third-party login through the social controller inherited from BaseActivity, or opens the
 * email login and registration screens on top. onResume closes this screen once the stored user id
 * differs from defaultUserId, so returning from a screen that completed a login leaves this one
 * too.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import roboguice.inject.InjectView;

/**
 * 登录方式选择：第三方登录，或邮箱登录、注册
 */
public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * RoboGuice fills these fields when setContentView installs the layout, so they can be used in
	 * onCreate right after that call.
	 */
	@InjectView(R.id.iv_login_back)
	private ImageView ivBack;
	@InjectView(R.id.btn_login_qq)
	private Button btnQQ;
	@InjectView(R.id.btn_login_sina)
	private Button btnSina;
	@InjectView(R.id.btn_login_weixin)
	private Button btnWeixin;
	@InjectView(R.id.tv_login_by_account)
	private TextView tvByAccount;
	@InjectView(R.id.tv_regist_account)
	private TextView tvRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ivBack.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		btnWeixin.setOnClickListener(this);
		tvByAccount.setOnClickListener(this);
		tvRegist.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 已在邮箱登录或注册界面登录
		if (defaultUserId != getConfig().getUserInfo().getUserId()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_back:
			finish();
			break;
		case R.id.btn_login_qq:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.btn_login_sina:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.btn_login_weixin:
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.tv_login_by_account:
			startActivity(new Intent(this, LoginByAccountActivity.class));
			break;
		case R.id.tv_regist_account:
			startActivity(new Intent(this, RigisterActivity.class));
			break;
		}
	}

	/**
	 * 第三方授权登录
	 */
	private void login(SHARE_MEDIA platform) {
		// Starts the platform's authorisation flow for this activity; only onError gives feedback
		// here, as a centred toast.
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				showCenterToast(R.string.text_login_fail);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}
}
