/*
 * Shows the settings screen: a push-notification toggle, the cache size with a clear action, a
 * server version check and a link to the store listing. The push checkbox only records the user's
 * choice in isPushWork. That choice is applied to JPush when the screen is left through
 * onBackPressed. The version check sends the app version in a GET request, parses the reply as
 * BaseResult<Version>, and either toasts that the app is current or opens a dialog that links to a
 * download page. SkinManager registration in initView is paired with unregistration in onDestroy.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.manager.DataCleanManager;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Version;
import com.synolix.zhaike.widget.TipsDialog;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

public class SettingActivity extends SwipeBackActivity implements View.OnClickListener {

	@InjectView(R.id.iv_setting_back)
	private ImageView ivBack;
	@InjectView(R.id.rl_settings_clear_cache)
	private RelativeLayout mRlClearCache;// 清除缓存
	@InjectView(R.id.tv_settings_cache_size)
	private TextView mTvCacheSize;// 缓存大小
	@InjectView(R.id.rl_settings_version_number)
	private RelativeLayout mRlVersion;// 版本号
	@InjectView(R.id.tv_settings_version)
	private TextView mTvVersion;
	@InjectView(R.id.rl_settings_goal)
	private RelativeLayout mRlGoal;// 去评分

    @InjectView(R.id.cb_setting_push)
    private CheckBox cbPush;

    /**
     * Holds the push choice until the screen is left. It is seeded from JPush's stopped state,
     * updated by the checkbox, and applied in onBackPressed.
     */
    private boolean isPushWork;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initView();
	}

	private void initView() {
		ivBack.setOnClickListener(this);
        // The checkbox is set before its change listener is attached, so this setChecked does not
        // fire the listener; isPushWork is assigned directly to match it.
        if(JPushInterface.isPushStopped(getApplicationContext())){
		    isPushWork = false;
            cbPush.setChecked(false);
        } else {
            isPushWork = true;
            cbPush.setChecked(true);
        }
        cbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPushWork = isChecked;
            }
        });
		mRlClearCache.setOnClickListener(this);
		// The cache size and the version text share one try block, so an exception from
		// getTotalCacheSize also leaves the version text unset. The click listeners below are
		// still attached in that case.
		try {
			mTvCacheSize.setText(DataCleanManager.getTotalCacheSize(mContext));
			mTvVersion.setText(mVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRlVersion.setOnClickListener(this);
		mRlGoal.setOnClickListener(this);

        // 将当前activity交由SkinManager管理
        SkinManager.getInstance().register(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_setting_back:
				onBackPressed();
				break;
			case R.id.rl_settings_clear_cache:
				DataCleanManager.clearAllCache(mContext);
				// After clearing, the label is reset to a fixed string resource instead of
				// measuring the cache again.
				mTvCacheSize.setText(getResources().getString(R.string.text_settings_cache_size));
				break;
			case R.id.rl_settings_version_number:// 请求版本号，判断是否需要更新
				requestVersionNumber();
				break;
			case R.id.rl_settings_goal: // 去评分
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}

	}

	// 重新启动应用
	@SuppressWarnings("unused")
	private void restartApplication() {
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * 请求版本号
	 */
	private void requestVersionNumber() {
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		// mVersion is inherited; for a version of "1.2" the query becomes
		// "?appversion=android-1.2".
		String url = "http://news-app.example/htnewsroom/mobileapp/version" + "?appversion=" + "android-" + mVersion;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				Type type;
				try {
					type = new TypeToken<BaseResult<Version>>() {
					}.getType();
					// The reply is turned into a string and parsed. A parse failure or a null data
					// field throws into the catch below, which shows a server-error toast and
					// closes the progress dialog.
					BaseResult<Version> item = gson.fromJson(String.valueOf(obj), type);
					dismissProgressDialog();
					// A flag of 0 means the app is current and 1 offers an update; any other value
					// only closes the progress dialog and shows nothing.
					if (item.getData().getUpdateFlag() == 0) {
						showCenterToast(R.string.toast_version_new);
					} else if (item.getData().getUpdateFlag() == 1) {
						final TipsDialog mTipsDialog = new TipsDialog(SettingActivity.this, "提示", "当前最新版本是"
								+ item.getData().getAppVersion() + ",请前往腾讯应用中心下载最新版本使用。");
						mTipsDialog.setCancelable(true);
						mTipsDialog.setCanceledOnTouchOutside(true);
						mTipsDialog.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								mTipsDialog.dismiss();
							}
						});
						mTipsDialog.show();

					}
				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network failure the progress dialog is closed and the error number is
				// handed to the inherited connection-error dialog.
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 退出当前Activity时，需要将其释放
        SkinManager.getInstance().unregister(this);
	}

    @Override
    public void onBackPressed() {

        // Applies the pending choice: push is resumed when enabled and stopped when disabled. Then
        // the activity finishes directly instead of calling super.onBackPressed, so the back arrow
        // and the system back key both pass through here.
        if(isPushWork){
            JPushInterface.resumePush(getApplicationContext());
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }

        finish();
    }
}
