/*
 * Gives every screen built on it shared plumbing. onCreate reads the saved theme from the private
 * preferences file before calling the superclass, then caches version info and opens the local
 * database DAOs that the other helpers use. getConfig and saveConfig map a Configure and its
 * UserInfo to and from separate preference keys, and subclasses read the login state through them.
 * The static article, isLike and isMark fields are shared across screens. The mark and like calls
 * set these flags at once, then post to the server through ActionCallBack, which only reports
 * errors. The remaining helpers manage dialogs, title bar view ids, fragment switching, the
 * comment input bar and share setup.
 */
package com.synolix.zhaike.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synolix.zhaike.R;
import com.synolix.zhaike.db.DatabaseHelper;
import com.synolix.zhaike.db.bean.CategoryArticleIdDao;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.db.bean.MarkedArticleDao;
import com.synolix.zhaike.db.bean.NoticeDao;
import com.synolix.zhaike.db.bean.ReplyDao;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.db.bean.SysInfoDao;
import com.synolix.zhaike.db.bean.WebsiteDao;
import com.synolix.zhaike.manager.DataCleanManager;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.net.pojo.UserInfo;
import com.synolix.zhaike.util.InitLoaderUtil;
import com.synolix.zhaike.widget.TipsDialog;
import com.synolix.zhaike.widget.WarnDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.activity.RoboFragmentActivity;

/**
 * Activity基类：配置读写、数据库、对话框、标题栏、文章的点赞收藏等公用操作
 */
public class BaseActivity extends RoboFragmentActivity implements IBaseActivity {

	/** 当前主题（R.style.AppTheme_White / AppTheme_Black） */
	public static int mTheme = R.style.AppTheme_White;
	/** 订阅或登录状态已改变，首页需要重新加载 */
	public static boolean isChange = false;
	/** 资讯、技术的第一个标签页是否被选中 */
	public static boolean isOnFristPager = true;
	public static boolean isOnFristPager2 = true;
	/** 版本号（versionCode） */
	public static String mVersionNo;
	/** 未登录用户的id */
	public static int defaultUserId = 0;

	/** 当前文章及用户对它的点赞、收藏状态，文章详情与评论页共用 */
	protected static Article article;
	/**
	 * Set by postLike and postLikeCancel before the request is sent, so it reflects the user's
	 * last action rather than the server's reply.
	 */
	protected static boolean isLike;
	/**
	 * Set by postMark and postMarkCancel before the request is sent, in the same way as isLike.
	 */
	protected static boolean isMark;
	/** 本次运行是否已从服务器取过收藏列表 */
	protected static boolean haveClickMark = false;
	/** 版本名（versionName） */
	protected static String mVersion;

	protected Context mContext;
	/**
	 * Opened first in onCreate because getConfig reads from it to choose the theme.
	 */
	protected SharedPreferences mSharedPreferences;
	protected FragmentManager mFragmentMan;
	/**
	 * The fragment last passed as the target of switchContent; comparing against it makes a
	 * repeated switch to the same fragment do nothing.
	 */
	protected Fragment mContent;
	protected DatabaseHelper mDatabaseHelper;
	protected RuntimeExceptionDao<SubscibeDao, Integer> mSubscibeDao;
	protected RuntimeExceptionDao<MarkedArticleDao, Integer> mMarkedArticleDao;
	protected RuntimeExceptionDao<NoticeDao, Integer> mNoticeDao;
	/**
	 * Assigned from mNoticeDao in onCreate, so both fields refer to the same DAO object.
	 */
	protected RuntimeExceptionDao<NoticeDao, Integer> mNotificationDao;
	protected RuntimeExceptionDao<CategoryDao, Integer> mCategoryDao;
	protected RuntimeExceptionDao<WebsiteDao, Integer> mWebsiteDao;
	protected RuntimeExceptionDao<CategoryArticleIdDao, Integer> mCategoryArticleIdDao;
	protected RuntimeExceptionDao<ReplyDao, Integer> mReplyDao;
	protected RuntimeExceptionDao<SysInfoDao, Integer> mSysInfoDao;

	/** 分享 */
	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Created lazily on the first showProgressDialog call and reused after that.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Non-null while the overlay view is attached to the window; the show and dismiss methods use
	 * it as that marker.
	 */
	private View mWindowProgress;
	private TipsDialog mTipsDialog;
	private WarnDialog mWarnDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		mSharedPreferences = getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE);
		// getConfig needs mSharedPreferences, set just above, and setTheme must run before
		// super.onCreate so the theme applies to the views the activity creates.
		mTheme = getConfig().getTheme();
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		mFragmentMan = getSupportFragmentManager();
		// If the package lookup fails, the version fields keep their previous static values, which
		// are null on a first run.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion = info.versionName;
			mVersionNo = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Each activity builds its own DatabaseHelper, and every DAO field below comes from it.
		mDatabaseHelper = new DatabaseHelper(this);
		mSubscibeDao = mDatabaseHelper.getSubscibeDao();
		mMarkedArticleDao = mDatabaseHelper.getMarkedArticleDao();
		mNoticeDao = mDatabaseHelper.getNoticeDao();
		mNotificationDao = mNoticeDao;
		mCategoryDao = mDatabaseHelper.getCategoryDao();
		mWebsiteDao = mDatabaseHelper.getWebsiteDao();
		mCategoryArticleIdDao = mDatabaseHelper.getCategoryArticleIdDao();
		mReplyDao = mDatabaseHelper.getReplyDao();
		mSysInfoDao = mDatabaseHelper.getSysInfoDao();
	}

	/****用户等信息设置******************/
	@Override
	public Configure getConfig() {
		// Builds a fresh Configure on each call, with defaults for missing keys: id 0 (equal to
		// defaultUserId, the logged-out value), white theme, text size 16 and title size 20.
		Configure config = new Configure();
		config.setId(mSharedPreferences.getInt("id", 0));
		config.setTheme(mSharedPreferences.getInt("theme", R.style.AppTheme_White));
		config.setTextSize(mSharedPreferences.getFloat("user_article_text_size", 16));
		config.setTitleSize(mSharedPreferences.getFloat("user_article_title_size", 20));

		UserInfo user = new UserInfo();
		// Reads the same "id" key as the Configure id above, so the two values are always equal
		// after a read.
		user.setUserId(mSharedPreferences.getInt("id", 0));
		user.setUserName(mSharedPreferences.getString("name", ""));
		user.setUserType(mSharedPreferences.getString("type", ""));
		user.setEmail(mSharedPreferences.getString("email", ""));
		user.setAvatar(mSharedPreferences.getString("avatar", ""));
		user.setSex(mSharedPreferences.getInt("sex", 0));
		config.setUserInfo(user);
		return config;
	}

	@Override
	public void saveConfig(Configure config) {
		// Each key is committed in its own edit, so the writes happen one after another, each
		// synchronously, rather than as one batch.
		mSharedPreferences.edit().putInt("id", config.getId()).commit();
		mSharedPreferences.edit().putInt("theme", config.getTheme()).commit();
		mSharedPreferences.edit().putFloat("user_article_text_size", config.getTextSize()).commit();
		mSharedPreferences.edit().putFloat("user_article_title_size", config.getTitleSize()).commit();

		// 用户id写在同一个"id"键上，最终保存的是用户id
		mSharedPreferences.edit().putInt("id", config.getUserInfo().getUserId()).commit();
		mSharedPreferences.edit().putString("name", config.getUserInfo().getUserName()).commit();
		mSharedPreferences.edit().putString("type", config.getUserInfo().getUserType()).commit();
		mSharedPreferences.edit().putString("email", config.getUserInfo().getEmail()).commit();
		mSharedPreferences.edit().putString("avatar", config.getUserInfo().getAvatar()).commit();
		mSharedPreferences.edit().putInt("sex", config.getUserInfo().getSex()).commit();
	}

	/***********************图片加载***************************/
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	public void initImageUtil() {
		// InitLoaderUtil.initImageLoader runs on every call; the ImageLoader instance and the
		// head-image options are fetched only while imageLoader is still null.
		InitLoaderUtil.initImageLoader(this);
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			options = InitLoaderUtil.headOptions();
		}
	}

	/***********************提示与对话框***************************/
	protected void showCenterToast(int msgId) {
		showCenterToast(getString(msgId));
	}

	protected void showCenterToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// Centres the toast instead of using the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showConnectErrorDialog(int errorNo) {
		// Maps the HTTP status of a failed request to a matching toast; any other code, including
		// 0, falls back to the not-connected message.
		switch (errorNo) {
		case 404:
			Toast.makeText(this, R.string.toast_error_404, Toast.LENGTH_SHORT).show();
			break;
		case 503:
			Toast.makeText(this, R.string.toast_error_503, Toast.LENGTH_SHORT).show();
			break;
		case 504:
			Toast.makeText(this, R.string.toast_error_504, Toast.LENGTH_SHORT).show();
			break;
		case 408:
			Toast.makeText(this, R.string.toast_error_408, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public void showProgressDialog(String title, String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		// Skipped while the activity is finishing, since a dialog cannot be shown on a window that
		// is going away.
		if (!isFinishing()) {
			mProgressDialog.show();
			mProgressDialog.setContentView(R.layout.progressdialog_custom);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}

	public void showProgressDialog(int titleResId, int msgResId) {
		showProgressDialog(getString(titleResId), getString(msgResId));
	}

	public void dismissProgressDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 加载提示直接加在窗口上，不拦截界面的操作
	 */
	public void showProgressDialogOfWindowManager() {
		// The null check keeps to one overlay, however many times this is called; the view stays
		// on the window until dismissProgressDialogOfWindowManager removes it.
		if (mWindowProgress == null) {
			mWindowProgress = View.inflate(this, R.layout.progressdialog_custom, null);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			getWindowManager().addView(mWindowProgress, params);
		}
	}

	public void dismissProgressDialogOfWindowManager() {
		if (mWindowProgress != null) {
			getWindowManager().removeView(mWindowProgress);
			// Clearing the field lets the next show call attach a new view.
			mWindowProgress = null;
		}
	}

	public void showTipsDialog(String title, String msg) {
		showTipsDialog(title, msg, null);
	}

	public void showTipsDialog(String title, String msg, View.OnClickListener listener) {
		if (isFinishing()) {
			return;
		}
		// A new TipsDialog is built on each call and replaces the reference to any earlier one, so
		// dismissTipsDialog closes only the latest. With the two-argument overload the confirm
		// listener is null.
		mTipsDialog = new TipsDialog(this, title, msg);
		mTipsDialog.setConfirmListener(listener);
		mTipsDialog.setCancelable(true);
		mTipsDialog.setCanceledOnTouchOutside(true);
		mTipsDialog.show();
	}

	public void dismissTipsDialog() {
		if (mTipsDialog != null && mTipsDialog.isShowing()) {
			mTipsDialog.dismiss();
		}
	}

	public void showWarnDialog(String msg, View.OnClickListener listener) {
		// Builds a new WarnDialog on each call; dismissWarnDialog closes only the most recent one.
		mWarnDialog = new WarnDialog(this, msg, listener);
		mWarnDialog.setCancelable(true);
		mWarnDialog.setCanceledOnTouchOutside(true);
		mWarnDialog.show();
	}

	public void dismissWarnDialog() {
		if (mWarnDialog != null && mWarnDialog.isShowing()) {
			mWarnDialog.dismiss();
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, and counts a network that is still
		// connecting as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5px at density 1.5 gives 3.33 + 0.5, truncated to 3dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/***********************标题栏（view_title）***************************/
	public void enableBack() {
		enableFinish(R.id.tv_title_back);
	}

	public void enableCancel() {
		enableFinish(R.id.iv_title_cancel);
	}

	/** 显示标题栏上的返回（取消）按钮，点击关闭界面 */
	private void enableFinish(int id) {
		// Precondition: the content view must already contain the title bar with this id,
		// otherwise view is null here.
		View view = findViewById(id);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void enableTitle() {
		// Like the other enable and unable methods, this needs setContentView to have installed a
		// layout that contains the title bar ids.
		findViewById(R.id.tv_title_title).setVisibility(View.VISIBLE);
	}

	public void enableMenu() {
		findViewById(R.id.cb_title_menu).setVisibility(View.VISIBLE);
	}

	public void enableSpinner() {
		findViewById(R.id.tv_title_category).setVisibility(View.VISIBLE);
	}

	public void enableConfirm() {
		findViewById(R.id.iv_title_confirm).setVisibility(View.VISIBLE);
	}

	public void enableAdd() {
		findViewById(R.id.iv_title_add).setVisibility(View.VISIBLE);
	}

	public void unableAdd() {
		findViewById(R.id.iv_title_add).setVisibility(View.GONE);
	}

	public void enableSubscibe() {
		findViewById(R.id.rg_title_subscibe).setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The instanceof check also covers a layout without the title bar, where findViewById
		// returns null; super has still set the window title.
		View tvTitle = findViewById(R.id.tv_title_title);
		if (tvTitle instanceof TextView) {
			((TextView) tvTitle).setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Goes through the CharSequence overload, so the title bar text is updated too.
		setTitle(getText(titleId));
	}

	/***********************界面切换***************************/
	/**
	 * 隐藏当前Fragment，显示（必要时添加）目标Fragment
	 */
	public void switchContent(Fragment from, Fragment to) {
		// mContent is updated before the commit, so tabOf and later switches see the new fragment
		// at once, even though the transaction runs asynchronously.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			// from is null on the first switch, when nothing is shown yet.
			if (from != null) {
				transaction.hide(from);
			}
			// A fragment is added to the container only once; after that it is hidden and shown,
			// which keeps its view and state between tab changes.
			if (!to.isAdded()) {
				transaction.add(R.id.framelayout_content, to);
			} else {
				transaction.show(to);
			}
			transaction.commit();
		}
	}

	/**
	 * 以当前Intent重新打开本界面（主题或内容变化后）
	 */
	public void reload() {
		// Reuses the launching Intent, so the restarted screen gets the same extras; the
		// no-animation flag and both overridePendingTransition(0, 0) calls suppress the exit and
		// entry animations, so the restart looks like an in-place refresh.
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		overridePendingTransition(0, 0);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * 退出登录、修改密码后清除缓存
	 */
	public void clearDataCache() {
		DataCleanManager.clearAllCache(this);
		// Deletes every stored marked article and notice row, and resets haveClickMark so the mark
		// list counts as not yet fetched in this run.
		mMarkedArticleDao.delete(mMarkedArticleDao.queryForAll());
		mNoticeDao.delete(mNoticeDao.queryForAll());
		haveClickMark = false;
	}

	/***********************评论框***************************/
	public void openSent(LinearLayout sent, EditText content) {
		sent.setVisibility(View.VISIBLE);
		// The EditText is focused first so the keyboard opens for it; SHOW_IMPLICIT leaves the
		// final choice of showing it to the system.
		content.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
	}

	public void dismissSent(LinearLayout sent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the bar's window token before hiding the bar itself.
		imm.hideSoftInputFromWindow(sent.getWindowToken(), 0);
		sent.setVisibility(View.GONE);
	}

	public void openSentAndDismissTab(LinearLayout sent, LinearLayout tab, EditText content) {
		// Swaps the bottom tab bar for the comment bar; dismissSentAndOpenTab does the reverse.
		tab.setVisibility(View.GONE);
		openSent(sent, content);
	}

	public void dismissSentAndOpenTab(LinearLayout sent, LinearLayout tab) {
		dismissSent(sent);
		tab.setVisibility(View.VISIBLE);
	}

	/***********************文章：点赞、收藏***************************/
	public void setLeftDrawable(TextView textView, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		// setCompoundDrawables draws the drawable with the bounds it already has, so they are set
		// to its minimum size first; without bounds the icon would not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 按收藏、点赞状态设置底部栏图标
	 */
	public void setStatus(boolean isMark, boolean isLike, ImageView ivMark, ImageView ivLike) {
		// Only the mark icon has a dark-theme variant; the like icon is the same in both themes.
		if (mTheme == R.style.AppTheme_Black) {
			ivMark.setImageResource(isMark ? R.drawable.ic_article_tab_mark_checked_black
					: R.drawable.ic_article_tab_mark_normal_black);
		} else {
			ivMark.setImageResource(isMark ? R.drawable.ic_article_tab_mark_checked
					: R.drawable.ic_article_tab_mark_normal);
		}
		ivLike.setImageResource(isLike ? R.drawable.ic_article_tab_great_checked
				: R.drawable.ic_article_tab_great_normal);
	}

	public void addToMarkedArticleDB(Article article) {
		// Uses the mark time already stored on the article.
		addToMarkedArticleDB(article, article.getMarkTime());
	}

	/**
	 * 收藏的文章存入本地数据库
	 */
	public void addToMarkedArticleDB(Article article, String markTime) {
		if (article == null) {
			return;
		}
		MarkedArticleDao dao = new MarkedArticleDao();
		// An existing row with this articleId is updated instead of a second one being added, so
		// marking an article twice keeps one row; createOrUpdate then saves the found row or
		// inserts the new one.
		List<MarkedArticleDao> saved = mMarkedArticleDao.queryForEq("articleId", article.getArticleId());
		if (!saved.isEmpty()) {
			dao = saved.get(0);
		}
		dao.setArticleId(article.getArticleId());
		dao.setTitle(article.getTitle());
		dao.setUrl(article.getUrl());
		dao.setWriter(article.getWriter());
		dao.setCategory(article.getCategory());
		dao.setKeywords(article.getKeywords());
		dao.setDescription(article.getDescription());
		dao.setContent(article.getContent());
		dao.setTag(article.getTag());
		dao.setSource(article.getSource());
		dao.setSite(article.getSite());
		dao.setImgSrc(article.getImgSrc());
		dao.setCreateTime(article.getCreateTime());
		dao.setThumbUp(article.getThumbUp());
		dao.setThumbDown(article.getThumbDown());
		dao.setReaded(article.getReaded());
		dao.setComment(article.getComment());
		dao.setApplaud(article.getApplaud());
		dao.setScore(article.getScore());
		dao.setCategoryScore(article.getCategoryScore());
		dao.setHaveReaded(article.isHaveReaded());
		dao.setMarkTime(markTime);
		mMarkedArticleDao.createOrUpdate(dao);
	}

	public void deleteMarkArticleDB(String articleId) {
		// The String id is parsed to int to match the stored column, and a non-numeric id throws
		// NumberFormatException. When nothing matches, the list passed to delete is empty.
		List<MarkedArticleDao> saved = mMarkedArticleDao.queryForEq("articleId", Integer.parseInt(articleId));
		mMarkedArticleDao.delete(saved);
	}

	/** 收藏 */
	public void postMark(int userId, String articleId) {
		isMark = true;
		postArticleAction(userId, articleId, "mark");
	}

	/** 取消收藏 */
	public void postMarkCancel(int userId, String articleId) {
		isMark = false;
		// Cancelling a mark is sent as an HTTP DELETE, while the other article actions are POSTs
		// built by postArticleAction.
		String url = "http://api.example/htnewsroom/articles/user-" + userId + "/article-" + articleId + "/markCancel";
		new FinalHttp().delete(url, new ActionCallBack());
	}

	/** 点赞 */
	public void postLike(String articleId, int userId) {
		// Takes articleId before userId, the reverse of the other post methods.
		isLike = true;
		postArticleAction(userId, articleId, "like");
	}

	/** 取消点赞 */
	public void postLikeCancel(int userId, String articleId) {
		isLike = false;
		postArticleAction(userId, articleId, "likeCancel");
	}

	/** 已阅读 */
	public void postHasRead(int userId, String articleId) {
		// Leaves isLike and isMark unchanged.
		postArticleAction(userId, articleId, "read");
	}

	private void postArticleAction(int userId, String articleId, String action) {
		// The action name becomes the last path segment, after the user and article ids.
		String url = "http://api.example/htnewsroom/articles/user-" + userId + "/article-" + articleId + "/" + action;
		new FinalHttp().post(url, new ActionCallBack());
	}

	/**
	 * 提交用户订阅的项（按顺序）
	 *
	 * @param requestType null为资讯，"tech"为技术
	 */
	public void postChangedItemIds(int userId, String itemIds, String requestType) {
		// itemIds is appended to the query exactly as passed, in the caller's order, and
		// requestType only when it is not null.
		String url = "http://api.example/htnewsroom/subscribe/user-" + userId + "/items?itemIds=" + itemIds;
		if (requestType != null) {
			url += "&requestType=" + requestType;
		}
		new FinalHttp().post(url, new ActionCallBack());
	}

	/**
	 * 只在出错时提示的回调
	 */
	private class ActionCallBack extends AjaxCallBack<Object> {
		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			// Parses the body as a BaseResult with an Integer payload. A failure result shows its
			// message in a tips dialog, unless its error code equals
			// UrlConstant.ERROR_ACCESS_ERROR. Unparseable text shows the server-error toast, and
			// success is silent.
			try {
				BaseResult<Integer> item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>() {
				}.getType());
				if (!item.isSuccess() && !com.synolix.zhaike.constant.UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
					showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
				}
			} catch (JsonSyntaxException e) {
				showCenterToast(R.string.toast_server_error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// errorNo is treated as an HTTP status by showConnectErrorDialog.
			showConnectErrorDialog(errorNo);
		}
	}

	/**
	 * 请求评论数，显示为"评论( n )"
	 */
	public void requestCommentNum(String articleId, final TextView commentNum) {
		String url = "http://api.example/htnewsroom/comment/article-" + articleId + "/count";
		new FinalHttp().get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<Integer> item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>() {
					}.getType());
					// A successful reply with count 12 turns the label into 评论( 12 ); on a failure
					// flag or a null count the TextView keeps its current text.
					if (item.isSuccess() && item.getData() != null) {
						commentNum.setText("评论" + "( " + item.getData() + " )");
					}
				} catch (JsonSyntaxException e) {
					showCenterToast(R.string.toast_server_error);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showConnectErrorDialog(errorNo);
			}
		});
	}

	/***********************分享***************************/
	/**
	 * 分享的平台
	 */
	public void configPlatforms(Article article) {
		// Limits the share panel to these five platforms, in this order.
		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
	}

	/**
	 * 分享的内容：标题和原文链接
	 */
	public void setShareContent(Article article) {
		// Title and link are joined by a single space; a null part appears as the text null.
		mController.setShareContent(article.getTitle() + " " + article.getUrl());
	}

	/***********************旧版分类、来源订阅***************************/
	/**
	 * 已订阅分类的id，以","分隔
	 */
	public StringBuffer getSubscibeCategories() {
		StringBuffer ids = new StringBuffer();
		// Joins the ids with commas and no trailing comma: ids 3, 7 and 9 give 3,7,9. With none
		// subscribed the buffer is empty.
		for (CategoryDao category : mCategoryDao.queryForEq("subscibed", true)) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(category.getCategoryId());
		}
		return ids;
	}

	/**
	 * 已订阅来源的id，以","分隔
	 */
	public StringBuffer getSubscibeWebsites() {
		StringBuffer ids = new StringBuffer();
		// Same joining rule as getSubscibeCategories, applied to subscribed websites.
		for (WebsiteDao website : mWebsiteDao.queryForEq("subscibed", true)) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(website.getWebsiteId());
		}
		return ids;
	}
}
