/*
 * Main screen. A sliding menu wraps a content area and a menu panel, and menu radio buttons either
 * swap the recommendation or category fragment into the content area or start other activities.
 * When the user id equals defaultUserId, account-only entries go to LoginActivity instead. The
 * login row shows either a downloaded avatar with a decoded user name, or a logged-out icon and
 * label. onCreate, onResume and onActivityResult all refresh that row. onResume also reloads when
 * the configured theme has changed and picks which tab is checked.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.fragment.CategoryFragment;
import com.synolix.zhaike.fragment.RecommenditionFragment;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.util.Util;
import com.synolix.zhaike.widget.BadgeView;
import com.synolix.zhaike.widget.CircularImage;
import com.synolix.zhaike.widget.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class MainRecommenditionAndCategoryActivity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {
	@InjectView(R.id.cb_title_menu)
	private CheckBox mCbMenu;
	@InjectView(R.id.tv_title_title)
	private TextView mTvTitle;
	@InjectView(R.id.iv_title_add)
	private ImageView mIvAdd;
	@InjectView(R.id.rg_menu_menu)
	private RadioGroup mRgMenu;
	@InjectView(R.id.ll_menu_login)
	private LinearLayout mLlLogin;
	@InjectView(R.id.tv_menu_login)
	private TextView mTvLogin;
	@InjectView(R.id.iv_menu_login)
	private CircularImage mIvLogin;
	@InjectView(R.id.rl_title)
	private RelativeLayout mRlTitle;
	private CategoryFragment mCategoryFragment;
	private RecommenditionFragment mRecommenditionFragment;
	private SlidingMenu mSlidingMenu;

	private List<Article> mArticleList = new ArrayList<Article>();
	private int mArticleNum = 1;
	/**
	 * Pixel width of the logged-out icon, measured in initView. Downloaded avatars are scaled to
	 * this width.
	 */
	private float size;
	/**
	 * The theme in use when the activity was created. onResume compares it with the configured
	 * theme to decide on a reload.
	 */
	private int mRecenTheme = R.style.AppTheme_White;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the content view and the menu view to SlidingMenu, and the whole pair becomes the
		// activity's content view.
		mSlidingMenu = new SlidingMenu(
				this,
				LayoutInflater.from(this).inflate(R.layout.fragment_concent,
						null),
				LayoutInflater.from(this).inflate(R.layout.fragment_menu, null));
		setContentView(mSlidingMenu);
		if (defaultUserId == getConfig().getUserInfo().getUserId()) {
			setLoginLabel(false);
		} else {
			setLoginLabel(true);
		}
		// Keeps the soft keyboard hidden when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		mRecenTheme = mTheme;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mRecenTheme != getConfig().getTheme()) {
			reload();
		}
		// When isChange is set, the category tab is forced once and the flag is cleared.
		if (isChange) {
			((RadioButton) mRgMenu.findViewById(R.id.rbtn_menu_category))
					.setChecked(true);
			isChange = false;
		}
		// If the category tab is not checked, this checks the recommendation tab. Starting
		// activities from other menu buttons leaves their button checked, and this undoes that. A
		// real state change fires the group listener, which swaps the fragment.
		if (!((RadioButton) mRgMenu.findViewById(R.id.rbtn_menu_category))
				.isChecked()) {
			((RadioButton) mRgMenu.findViewById(R.id.rbtn_menu_recommendition))
					.setChecked(true);
		}
		if (getConfig().getUserInfo().getUserId() == defaultUserId) {
			setLoginLabel(false);
		} else {
			setLoginLabel(true);
		}
	}

	private void initView() {
		enableMenu();
		enableTitle();
		setTitle(R.string.text_title_recommendition);
		initContent();
		mCbMenu.setOnCheckedChangeListener(this);
		mLlLogin.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
		mRgMenu.setOnCheckedChangeListener(this);
		// Decodes the icon only to measure its width.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_menu_user_logout_black);

		size = bmp.getWidth();
	}

	private void initContent() {
		// On first creation, adds the recommendation fragment and records it as mContent.
		// Otherwise it commits an empty transaction.
		if (mContent == null) {
			mRecommenditionFragment = new RecommenditionFragment();
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			transaction.add(R.id.framelayout_content, mRecommenditionFragment);
			transaction.commit();
			mContent = mRecommenditionFragment;
		} else {
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			transaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu_login:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				startActivity(new Intent(mContext, PersonalInfoActivity.class));
			}
			break;
		case R.id.iv_title_add:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, SubscibeTagActivity.class));
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity refreshes the login row, for example after a login.
		if (defaultUserId == getConfig().getUserInfo().getUserId()) {
			setLoginLabel(false);
		} else {
			setLoginLabel(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_menu_recommendition:
			setTitle(R.string.text_title_recommendition);
			unableAdd();
			// Each fragment is created on first selection and then reused on later switches.
			if (null == mRecommenditionFragment) {
				mRecommenditionFragment = new RecommenditionFragment();
			}
			switchContent(mContent, mRecommenditionFragment);
			mSlidingMenu.close();
			// Unchecking the title checkbox keeps it in step with the menu, which has just closed.
			mCbMenu.setChecked(false);
			break;
		case R.id.rbtn_menu_category:
			setTitle(R.string.text_title_category);
			enableAdd();
			if (null == mCategoryFragment) {
				mCategoryFragment = new CategoryFragment();
			}
			switchContent(mContent, mCategoryFragment);
			mSlidingMenu.close();
			mCbMenu.setChecked(false);
			break;
		case R.id.rbtn_menu_subscibe:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, SubscibeTagActivity.class));
			}

			break;
		case R.id.rbtn_menu_mark:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MarkedArticleListActivity.class));
			}
			break;
		case R.id.rbtn_menu_search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.rbtn_menu_notification:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, NotificationActivity.class));
			}
			break;
		case R.id.rbtn_menu_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.rbtn_menu_feadback:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
			break;
		}
	}

	private void setLoginLabel(boolean isLogin) {
		if (isLogin) {
			// Loads the avatar off the UI thread. The name is decoded twice, so for example
			// "%2541" becomes "%41" and then "A".
			getImageFormNet(getConfig().getUserInfo().getAvatar());
			try {
				// 解码多次
				mTvLogin.setText(URLDecoder.decode(URLDecoder.decode(
						getConfig().getUserInfo().getUserName(), "utf-8"),
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Drawable userHead;
			if (mTheme == R.style.AppTheme_Black) {
				userHead = getResources().getDrawable(
						R.drawable.ic_menu_user_logout_black);
			} else {
				userHead = getResources().getDrawable(
						R.drawable.ic_menu_user_logout_white);
			}
			// Resets the image view to wrap_content so it fits the placeholder icon.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mIvLogin.setLayoutParams(lp);
			mIvLogin.setImageDrawable(userHead);
			mTvLogin.setText(getString(R.string.text_login));
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_title_menu:
			if (isChecked) {
				mSlidingMenu.open();
			} else {
				mSlidingMenu.close();
			}
			break;

		}

	}

	/**
	 * Downloads the image bytes on a new thread and scales the bitmap by size / width. For
	 * example, a 96-pixel icon and a 192-pixel avatar give a factor of 0.5. Any exception is
	 * swallowed and the current image stays.
	 */
	private void getImageFormNet(final String path) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = Util.getImage(path);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					int width = bitmap.getWidth();
					final Bitmap scaled = Util.bitmapScale(bitmap, size
							/ width);
					// Views may only be touched on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mIvLogin.setImageBitmap(scaled);
						}
					});
				} catch (Exception e) {
				}
			}
		}).start();

	}

	BroadcastReceiver receiverNotification = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast makes a new purple badge at the top-right of the notification button,
			// and toggle shows it.
			if (intent.getAction().equals(
					"receiver_notification")) {
				RadioButton mRbtnNotification = (RadioButton) findViewById(R.id.rbtn_menu_notification);
				BadgeView badge = new BadgeView(mContext, mRbtnNotification);
				badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badge.setBadgeBackgroundColor(getResources().getColor(
						R.color.purple));
				badge.toggle();
				badge.isShown();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back asks for confirmation. Confirm finishes the activity, and cancel only closes the
		// dialog.
		showWarnDialog(getResources().getString(R.string.dialog_logout),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_warn_confirm:
							finish();
							break;
						case R.id.btn_warn_cancel:
							dismissWarnDialog();
							break;
						}
					}
				});
	}
}
