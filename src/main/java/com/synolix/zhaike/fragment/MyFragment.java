/*
 * Builds the "My" tab, showing the signed-in user's avatar, name, email and sex, or a login prompt
 * when the stored user id equals defaultUserId. It also shows entry rows for settings, marked
 * articles, notices, text size, feedback and about pages, plus a day/night switch. onCreateView
 * wires every view and fills the profile header once. onResume re-fetches the notice count and the
 * feedback flag, and refreshes the sex icon, each time the tab returns. The day/night switch
 * writes the chosen theme into the saved Configure, updates the static BaseActivity.mTheme,
 * reskins through SkinManager and broadcasts "receiver_change_day_night" so other screens can
 * follow.
 */
package com.synolix.zhaike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.AboutUsActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.FeedbackActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.LoginActivity;
import com.synolix.zhaike.activity.MarkedArticleListActivity;
import com.synolix.zhaike.activity.NotificationActivity;
import com.synolix.zhaike.activity.PersonalInfoActivity;
import com.synolix.zhaike.activity.SettingActivity;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.CircularImage;
import com.synolix.zhaike.widget.SelectTextSizePopupWindow;
import com.synolix.zhaike.widget.BadgeView;
import com.zhy.changeskin.SkinManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 描    述：fragment  (我的）*/

public class MyFragment extends BaseFragment implements View.OnClickListener {
	/* 相关控件 */
	private RelativeLayout rlytHeadBackground;
	private ImageView ivSetting; // 设置
	private CircularImage civHead; // 头像
	private TextView tvName; // 呢称
	private TextView tvEmail; // 邮箱
	private ImageView ivSex; // 性别
	private TextView tvLoginRightNow; // 登录按钮
	private ImageView ivGotoPersonalInfo; // 进入个人信息详情

	
	private RelativeLayout rlytMark;		// 标签
	private RelativeLayout rlytNotice;		// 通知
	private ImageView ivNotice;
	private CheckBox cbChangeDayNight;		// 夜间模式开关
	private RelativeLayout rlytChangeTxtSize;	//调整字号
	private RelativeLayout rlytHelpFeedback;	// 帮助反馈
	private TextView tvHelpFeedback;
	private RelativeLayout rlytAboutUs;		// 关于我们
	
	/**
	 * Badges are attached to ivNotice and tvHelpFeedback in onCreateView and are filled only by
	 * the network callbacks below.
	 */
	private BadgeView bvNoticeCount;					// 通知数
	private BadgeView bvFeedbackCount;					// 反馈数
	/**调整字号窗口*/
	private SelectTextSizePopupWindow mSelectTextSizeWindow;

	public MyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The header background is picked from the static BaseActivity.mTheme, so it matches
		// whatever theme was last chosen anywhere in the app.
		View v = inflater.inflate(R.layout.fragment_my, null);
		// 注入皮肤
		SkinManager.getInstance().injectSkin(v);
		rlytHeadBackground = (RelativeLayout) v.findViewById(R.id.rlyt_my_head_background);
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			rlytHeadBackground.setBackgroundResource(R.drawable.bg_my_header_black);
		} else {
			rlytHeadBackground.setBackgroundResource(R.drawable.bg_my_header);
		}
		// 设置
		ivSetting = (ImageView) v.findViewById(R.id.iv_my_setting);
		ivSetting.setOnClickListener(this);
		// 头像
		civHead = (CircularImage) v.findViewById(R.id.civ_my_head);
		civHead.setOnClickListener(this);
		// 呢称
		tvName = (TextView) v.findViewById(R.id.tv_my_name);
		tvName.setOnClickListener(this);
		// 性别
		ivSex = (ImageView) v.findViewById(R.id.iv_my_sex);
		// 邮箱
		tvEmail = (TextView) v.findViewById(R.id.tv_my_email);
		tvEmail.setOnClickListener(this);
		// 点击立即登录
		tvLoginRightNow = (TextView) v.findViewById(R.id.tv_my_login_right_now);
		// Must run after civHead, tvName, tvEmail and tvLoginRightNow are found, because
		// initPersonInfo sets all four; it runs only here, so profile edits show once the view is
		// rebuilt.
		initPersonInfo();
		tvLoginRightNow.setOnClickListener(this);
		// 进入个人详情
		ivGotoPersonalInfo = (ImageView) v.findViewById(R.id.iv_my_goto_personal_info);
		ivGotoPersonalInfo.setOnClickListener(this);
		// 标签
		rlytMark = (RelativeLayout) v.findViewById(R.id.rlyt_my_mark);
		rlytMark.setOnClickListener(this);
		// 通知
		rlytNotice = (RelativeLayout) v.findViewById(R.id.rlyt_my_notice);
		rlytNotice.setOnClickListener(this);
		ivNotice = (ImageView) v.findViewById(R.id.iv_my_notice);
		bvNoticeCount = new BadgeView(this.getActivity(), ivNotice);
		// 夜间模式开关
		cbChangeDayNight = (CheckBox) v.findViewById(R.id.cb_my_change_daynight);
		// Each branch saves the theme first, then updates the static mTheme, the activity theme
		// and the skin, so a restart and the live screens agree; the broadcast is sent in both
		// branches.
		cbChangeDayNight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 保存夜间模式文件
					Configure config = getConfig();
					config.setTheme(R.style.AppTheme_Black);
					saveConfig(config);
					// 切换至夜间模式
					BaseActivity.mTheme = R.style.AppTheme_Black;
					getActivity().setTheme(R.style.AppTheme_Black);
					SkinManager.getInstance().changeSkin("black");
					// 头像框背景
					rlytHeadBackground.setBackgroundResource(R.drawable.bg_my_header_black);
				} else {
					// 保存白天模式文件
					Configure config = getConfig();
					config.setTheme(R.style.AppTheme_White);
					saveConfig(config);
					// 切换至白天模式
					BaseActivity.mTheme = R.style.AppTheme_White;
					getActivity().setTheme(R.style.AppTheme_White);
					SkinManager.getInstance().changeSkin("white");
					// 头像框背景
					rlytHeadBackground.setBackgroundResource(R.drawable.bg_my_header);
				}
				// 发送广播
				Intent intentUpdateNewsIndicator = new Intent(
						"receiver_change_day_night");
				getActivity().sendBroadcast(intentUpdateNewsIndicator);
			}
		});
		// 对界面模式定值
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			// The listener is attached above, so if this call changes the box's state it runs,
			// re-saving the current theme and sending the broadcast.
			cbChangeDayNight.setChecked(true);
		} else {
			cbChangeDayNight.setChecked(false);
		}
		
		rlytChangeTxtSize = (RelativeLayout) v.findViewById(R.id.rlyt_my_change_txtsize);
		rlytChangeTxtSize.setOnClickListener(this);
		// 帮助反馈
		rlytHelpFeedback = (RelativeLayout) v.findViewById(R.id.rlyt_my_help_feedback);
		rlytHelpFeedback.setOnClickListener(this);
		tvHelpFeedback = (TextView) v.findViewById(R.id.tv_my_help_feedback);
		bvFeedbackCount = new BadgeView(this.getActivity(), tvHelpFeedback);
		// 关于我们
		rlytAboutUs = (RelativeLayout) v.findViewById(R.id.rlyt_my_about_us);
		rlytAboutUs.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests do nothing on the network when the user is not logged in;
		// requestNoticeCount also hides its badge in that case.
		requestNoticeCount();
		requestFeedbackCount();
		// 设置性别图示
		if (getConfig().getUserInfo().getSex() == 1) {
			ivSex.setVisibility(View.VISIBLE);
			ivSex.setImageResource(R.drawable.ic_my_sex_male);
		} else if (getConfig().getUserInfo().getSex() == 2) {
			ivSex.setVisibility(View.VISIBLE);
			ivSex.setImageResource(R.drawable.ic_my_sex_female);
		} else {
			ivSex.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_my_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		// All five header views share one rule: a logged-out user goes to login, anyone else to
		// the personal info screen.
		case R.id.tv_my_login_right_now:
		case R.id.civ_my_head:
		case R.id.tv_my_name:
		case R.id.tv_my_email:
		case R.id.iv_my_goto_personal_info:
			// 判断是否为未登录用户
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				// 跳转登录
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						PersonalInfoActivity.class));
			}
			break;
		case R.id.rlyt_my_mark:
			// 判断是否为未登录用户
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				// 跳转登录
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						MarkedArticleListActivity.class));
			}
			break;
		case R.id.rlyt_my_notice:
			// 判断是否为未登录用户
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				// 跳转登录
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// The notice badge and the static red dot on HomeActivity are hidden before the
				// notice screen opens, since opening it counts as reading them.
				bvNoticeCount.setVisibility(View.GONE);
				HomeActivity.homeIvMessage.setVisibility(View.GONE);
				startActivity(new Intent(getActivity(), NotificationActivity.class));
			}
			break;
		case R.id.rlyt_my_change_txtsize:
			// 显示调整字号窗口
			mSelectTextSizeWindow = new SelectTextSizePopupWindow(getActivity());
			mSelectTextSizeWindow.showAtLocation((View) getActivity()
					.findViewById(R.id.rlyt_home_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rlyt_my_help_feedback:
			// 判断是否为未登录用户
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				// 跳转登录
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				// 隐藏小红点
				HomeActivity.homeIvMessage.setVisibility(View.GONE);
				// 跳转帮助反馈
				startActivity(new Intent(getActivity(), FeedbackActivity.class));
			}
			break;
		case R.id.rlyt_my_about_us:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * When logged out, the name is made INVISIBLE, keeping its space, while the email is GONE;
	 * when logged in, the avatar loads through imageLoader after intImageUtil prepares it.
	 */
	private void initPersonInfo() {
		// 跳转到登录模式
		if (defaultUserId == getConfig().getUserInfo().getUserId()) {
			civHead.setImageResource(R.drawable.ic_my_not_login_white);
			tvLoginRightNow.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.INVISIBLE);
			tvEmail.setVisibility(View.GONE);
		} else {
			intImageUtil();
			// 获取用户头像
			imageLoader.displayImage(getConfig().getUserInfo().getAvatar(),
					civHead, options, null, null);
			tvLoginRightNow.setVisibility(View.GONE);
			tvName.setVisibility(View.VISIBLE);
			tvEmail.setVisibility(View.VISIBLE);
			// 设置用户名、邮箱
			try {
				// The stored name is URL-decoded twice, so a value such as "%2541" becomes "%41"
				// and then "A".
				tvName.setText(URLDecoder.decode(URLDecoder.decode(
						getConfig().getUserInfo().getUserName(), "utf-8"),
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 邮箱未填写，显示提示
			if (StringUtil.isEmpty(getConfig().getUserInfo().getEmail())) {
				tvEmail.setText(getResources().getString(
						R.string.text_personal_info_no_email));
			} else {
				tvEmail.setText(getConfig().getUserInfo().getEmail());
			}
		}
	}
	
	/**
	 * 得到是否有反馈信息
	 */
	private void requestFeedbackCount() {
		//判断是否为未登录用户
		if (defaultUserId != getConfig().getUserInfo().getUserId()) {
			
			// The path is the user id, a slash, then PARAME_HAS_NEW_FEEDBACK, appended to the base
			// address.
			StringBuffer requestBody = new StringBuffer();
			requestBody.append(getConfig().getUserInfo().getUserId());
			requestBody.append("/");
			requestBody.append(UrlConstant.PARAME_HAS_NEW_FEEDBACK);
			String url = "http://reader.example/htnewsroom/notice/user-" + requestBody.toString();

			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					try {
						BaseResult<Boolean> item = gson.fromJson(
								String.valueOf(obj),
								new TypeToken<BaseResult<Boolean>>() {
								}.getType());
						if (item.isSuccess()) {
							// The reply is a Boolean flag, not a count, so the badge shows a fixed
							// "1" whenever new feedback exists.
							if (item.getData()) {
								bvFeedbackCount.setText("1");
								bvFeedbackCount.setVisibility(View.VISIBLE);
								bvFeedbackCount.show();
							} else {
								bvFeedbackCount.setVisibility(View.GONE);
							}
						} else {
							bvFeedbackCount.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// A parse failure, including a null flag that cannot unbox, hides the
						// badge and shows the server error toast.
						bvFeedbackCount.setVisibility(View.GONE);
						showCenterToast(R.string.toast_server_error);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					bvFeedbackCount.setVisibility(View.GONE);
					super.onFailure(t, errorNo, strMsg);
				}

			});
		}
	}
	
	/**
	 * 得到通知数
	 */
	private void requestNoticeCount() {

		if (defaultUserId != getConfig().getUserInfo().getUserId()) {

			// For user id 42 this builds NOTICE_NUMBER + "42/count".
			StringBuffer requestBody = new StringBuffer();
			requestBody.append(getConfig().getUserInfo().getUserId());
			requestBody.append("/");
			requestBody.append("count");
			String url = UrlConstant.NOTICE_NUMBER + requestBody.toString();

			FinalHttp fh = new FinalHttp();
			fh.get(url, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					try {
						BaseResult<Integer> item = gson.fromJson(
								String.valueOf(obj),
								new TypeToken<BaseResult<Integer>>() {
								}.getType());
						if (item.isSuccess()) {
							String noticeNum = item.getData().toString();
							// The count is compared as text: "0" hides the badge, and a reply of 5
							// shows "5".
							if (noticeNum.equals("0")) {
								bvNoticeCount.setVisibility(View.GONE);
							} else {
								bvNoticeCount.setText(noticeNum);
								bvNoticeCount.setVisibility(View.VISIBLE);
								bvNoticeCount.show();
							}
						} else {
							bvNoticeCount.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						showCenterToast(R.string.toast_server_error);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} else {
			// A logged-out user never requests a count, so any badge left from an earlier session
			// is hidden here.
			bvNoticeCount.setVisibility(View.GONE);
		}
	}
}
