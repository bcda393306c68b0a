/*
 * Supplies shared plumbing for the app's support-library fragments. After onCreate has run,
 * subclasses have the host activity, the "zhaike.xml" preferences, a DatabaseHelper of their own
 * and eleven DAO fields taken from it, so onCreate must run before any other helper here is used.
 * User settings move between preferences and Configure objects through getConfig and saveConfig.
 * The feedback and message checks read the user id from getConfig, fetch a boolean flag over HTTP
 * with FinalHttp, and reveal an ImageView when the flag is true. Error toasts and tips dialogs
 * check isVisible and network callbacks check isAdded, so a hidden or detached fragment leaves the
 * UI alone.
 */
package com.synolix.zhaike.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.IBaseActivity;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.DatabaseHelper;
import com.synolix.zhaike.db.bean.ArticleDao;
import com.synolix.zhaike.db.bean.ArticleIdDao;
import com.synolix.zhaike.db.bean.CategoryArticleIdDao;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.db.bean.InfoCategoryDao;
import com.synolix.zhaike.db.bean.NoticeDao;
import com.synolix.zhaike.db.bean.RecommenditionArticleIdDao;
import com.synolix.zhaike.db.bean.ReplyDao;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.db.bean.SysInfoDao;
import com.synolix.zhaike.db.bean.TagArticleIdDao;
import com.synolix.zhaike.db.bean.TechArticleDao;
import com.synolix.zhaike.db.bean.WebsiteDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.net.pojo.UserInfo;
import com.synolix.zhaike.util.InitLoaderUtil;
import com.synolix.zhaike.widget.TipsDialog;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class BaseFragment extends Fragment implements IBaseActivity{

	/**
	 * Whatever the injector places here is overwritten in onCreate with getActivity(), so from
	 * onCreate on the field holds the attached activity.
	 */
	@Inject
    protected Activity mActivity;
	protected SharedPreferences mSharedPreferences;
    protected DatabaseHelper mDatabaseHelper;
    /**
     * Both subscription lists start empty, and nothing in this class adds to them.
     */
    protected List<CategoryDao> mSubscibedCategoryList = new ArrayList<CategoryDao>();
    protected List<WebsiteDao> mSubscibedWebsiteList = new ArrayList<WebsiteDao>();
    /**
     * onCreate does not assign this field or mTagArticleIdDao. They stay null unless a subclass
     * sets them.
     */
    protected RuntimeExceptionDao<CategoryArticleIdDao, Integer> mCategoryArticleIdDao;
	protected RuntimeExceptionDao<SubscibeDao, Integer> mSubscibeDao;
	protected RuntimeExceptionDao<ArticleDao, Integer> mArticleDao;
	protected RuntimeExceptionDao<TagArticleIdDao, Integer> mTagArticleIdDao;
	protected RuntimeExceptionDao<ArticleIdDao, Integer> mArticleIdDao;
	protected RuntimeExceptionDao<TechArticleDao, Integer> mTechArticleDao;
	protected RuntimeExceptionDao<RecommenditionArticleIdDao, Integer> mRecommenditionArticleIdDao;
	protected RuntimeExceptionDao<NoticeDao, Integer> mNotificationDao;
	protected RuntimeExceptionDao<InfoCategoryDao, Integer> mInfoCatrgoryDao;
	protected RuntimeExceptionDao<CategoryDao, Integer> mCategoryDao;
	protected RuntimeExceptionDao<WebsiteDao, Integer> mWebsiteDao;
	protected RuntimeExceptionDao<ReplyDao, Integer> mReplyDao;
	protected RuntimeExceptionDao<SysInfoDao, Integer> mSysInfoDao;
	private TipsDialog mTipsDialog;
    private ProgressDialog mProgressDialog;
    
    public SerchLoadingListener serchLoadingListener;
    /**
     * The field is static, so one value is shared by all fragments. Zero is also the default that
     * getConfig returns for a missing "id" preference, so with no saved user both HasNew* calls
     * send nothing.
     */
    public static int defaultUserId = 0;

    public void setSerchLoadingListener(SerchLoadingListener serchLoadingListener) {
		this.serchLoadingListener = serchLoadingListener;
	}

	/**
	 * Both are static and shared by every fragment in the process. The semaphore starts with one
	 * permit, so only one holder can have it at a time across all subclasses. The pool runs at
	 * most two tasks at once and queues the rest.
	 */
	public static final Semaphore mSemaphorePool = new Semaphore(1);/*可用的信号量*/
    public static final Executor mExecPool = Executors.newFixedThreadPool(2); // 创建一个线程池

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Every fragment uses the same file name with MODE_PRIVATE, so all of them read and write
        // one preference store that belongs to this app.
        mSharedPreferences = mActivity.getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE);
        // Each fragment instance builds its own helper, so the DAOs below come from this helper's
        // caches and not from another fragment's.
        mDatabaseHelper = new DatabaseHelper(mActivity);
        mNotificationDao = mDatabaseHelper.getNoticeDao();
        mArticleIdDao = mDatabaseHelper.getArticleIdDao();
        mSubscibeDao = mDatabaseHelper.getSubscibeDao();
        mArticleDao = mDatabaseHelper.getArticleDao();
        mTechArticleDao = mDatabaseHelper.getTechArticleDao();
        mInfoCatrgoryDao = mDatabaseHelper.getInfoCategoryDao();
        mRecommenditionArticleIdDao = mDatabaseHelper.getRecommenditionArticleIdDao();
        mCategoryDao = mDatabaseHelper.getCategoryDao();
        mWebsiteDao = mDatabaseHelper.getWebsiteDao();
        mReplyDao = mDatabaseHelper.getReplyDao();
        mSysInfoDao = mDatabaseHelper.getSysInfoDao();
    }
    
    protected void showCenterToast(int msgId){
    	showCenterToast(getString(msgId));
    }
    
	protected void showCenterToast(String msg) {
		Toast toast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
		//设置toast显示的位置
		toast.setGravity(Gravity.CENTER, 0, 0);   
		//让toast显示出来
		toast.show();
	}
	
	/**
	 * Nothing is shown while the fragment is not visible. Only 404, 408, 503 and 504 have their
	 * own messages; any other code, for example 500 or a negative value, falls through to the
	 * generic no-network text.
	 */
	public void showConnectErrorDialog(int errorNo) {
		if (isVisible()) {
			switch (errorNo) {
			case 404:
				Toast.makeText(mActivity, R.string.toast_error_404, Toast.LENGTH_SHORT).show();
				break;
			case 503:
				Toast.makeText(mActivity, R.string.toast_error_503, Toast.LENGTH_SHORT).show();
				break;
			case 504:
				Toast.makeText(mActivity, R.string.toast_error_504, Toast.LENGTH_SHORT).show();
				break;
			case 408:
				Toast.makeText(mActivity, R.string.toast_error_408, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mActivity, R.string.toast_network_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Reads the string key "UID" with an empty default, which is a different key from the integer
	 * "id" used by getConfig and saveConfig.
	 */
	protected String getUserId() {
		return mSharedPreferences.getString("UID", "");
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which yields false. A
		// network that is still connecting already counts as connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	@SuppressLint("InlinedApi")
	public void showProgressDialog(String title, String msg) {
		// The title and msg arguments are not applied. After show(), the content view is replaced
		// with the custom layout, and that layout is what the dialog displays. One ProgressDialog
		// is created lazily and reused by later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.progressdialog_custom);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void showProgressDialog(int titleResId, int msgResId) {
		showProgressDialog(getString(titleResId), getString(msgResId));
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Each call builds a new TipsDialog and overwrites mTipsDialog, so isTipsShowing and
	 * dismissTipsDialog act only on the most recent one. While the fragment is hidden, the call
	 * does nothing.
	 */
	public void showTipsDialog(int title, int msg) {
		if (isVisible()) {
			mTipsDialog = new TipsDialog(mActivity, title, msg);
			mTipsDialog.setCancelable(true);// 点击返回键取消此对话框
			mTipsDialog.setCanceledOnTouchOutside(true);
			mTipsDialog.show();
		}
	}
	
	public void showTipsDialog(String msg) {
		showTipsDialog("", msg);
	}
	
	public void showTipsDialog(String title, String msg) {
		if (isVisible()) {
			mTipsDialog = new TipsDialog(mActivity, title, msg);
			mTipsDialog.setCancelable(true);// 点击返回键取消此对话框
			mTipsDialog.setCanceledOnTouchOutside(true);
			mTipsDialog.show();
		}
	}

	public boolean isTipsShowing() {
		return mTipsDialog == null ? false : mTipsDialog.isShowing();
	}
	
	public void dismissTipsDialog() {
		if (mTipsDialog != null && mTipsDialog.isShowing()) {
			mTipsDialog.dismiss();;
		}
	}
	/***********************图片加载***************************/
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    public DisplayImageOptions headOptions;
	/**
	 * The first test runs the app-wide initializer whenever this fragment's field is null or not
	 * yet initialised. The second test builds the config only while the field is still null. That
	 * is also the only place options and headOptions are assigned, so they stay null until the
	 * first call and are not rebuilt afterwards.
	 */
	public void intImageUtil() {
		if (imageLoader==null||!imageLoader.isInited()) {
			InitLoaderUtil.initImageLoader(mActivity);
		}
		if (imageLoader==null) {
			 imageLoader = ImageLoader.getInstance();
			  // The memory cache evicts by frequency of use and is capped at 2 * 1024 * 1024 =
			  // 2,097,152 bytes. denyCacheImageMultipleSizesInMemory keeps only one decoded size
			  // per image URI.
			  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity)  
	          .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽  
	          .threadPoolSize(3) // 线程池内加载的数量  
	          .threadPriority(4)  
	          .denyCacheImageMultipleSizesInMemory()  
	          .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现  
	          .defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
	          .build();  
	  
		  imageLoader.init(config);  
		  
		  // Article images fall back to the launcher icon for an empty URI and to ic_img on
		  // failure, and are decoded at ARGB_8888 (4 bytes per pixel). headOptions below uses
		  // RGB_565 (2 bytes per pixel), which halves memory for avatars, and uses the default
		  // user head for both fallbacks.
		  options = new DisplayImageOptions.Builder()
	                .showImageForEmptyUri(R.drawable.ic_launcher)
	                .showImageOnFail(R.drawable.ic_img)
	                .cacheInMemory(true)
	                .cacheOnDisk(true)
	                .bitmapConfig(Bitmap.Config.ARGB_8888)
	                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	                .build();
		  headOptions = new DisplayImageOptions.Builder()
	                .showImageForEmptyUri(R.drawable.ic_default_userhead)
	                .showImageOnFail(R.drawable.ic_default_userhead)
	                .cacheInMemory(true)
	                .cacheOnDisk(true)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	                .build();
		}
	}
	/****用户等信息设置******************/
	@Override
	public Configure getConfig() {
		// A fresh Configure is built on every call. Missing keys fall back to id 0, the white
		// theme, text size 16 and title size 20. The config id and the user id both come from the
		// same "id" key.
		Configure config = new Configure();
		config.setId(mSharedPreferences.getInt("id", 0));
		config.setTheme(mSharedPreferences.getInt("theme", R.style.AppTheme_White));
		config.setTextSize(mSharedPreferences.getFloat("user_article_text_size", 16));
		config.setTitleSize(mSharedPreferences.getFloat("user_article_title_size", 20));
		
		UserInfo user = new UserInfo();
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
		// Each put is committed on its own, so every field is a separate synchronous write. The
		// "id" key is written twice, and the user id, written second, wins: config id 3 with user
		// id 7 stores 7, so the next getConfig returns 7 for both. "sex" is read by getConfig but
		// not written here, and getUserInfo() must be non-null.
		mSharedPreferences.edit().putInt("id", config.getId()).commit();
		mSharedPreferences.edit().putInt("theme", config.getTheme()).commit();
		mSharedPreferences.edit().putFloat("user_article_text_size", config.getTextSize()).commit();
		mSharedPreferences.edit().putFloat("user_article_title_size", config.getTitleSize()).commit();
		
		mSharedPreferences.edit().putInt("id", config.getUserInfo().getUserId()).commit();
		mSharedPreferences.edit().putString("name", config.getUserInfo().getUserName()).commit();
		mSharedPreferences.edit().putString("type", config.getUserInfo().getUserType()).commit();
		mSharedPreferences.edit().putString("email", config.getUserInfo().getEmail()).commit();
		mSharedPreferences.edit().putString("avatar", config.getUserInfo().getAvatar()).commit();
	}
	/** 已订阅分类的id，由所在的Activity取得 */
	public StringBuffer getSubscibeCategories() {
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException.
		return ((BaseActivity) mActivity).getSubscibeCategories();
	}

	/** 已订阅来源的id，由所在的Activity取得 */
	public StringBuffer getSubscibeWebsites() {
		return ((BaseActivity) mActivity).getSubscibeWebsites();
	}
	/****接口交互******************/
	/**
	 * 判断是否有新的反馈
	 */
	public void HasNewFeedBack(final ImageView ivMessage) {
		// Nothing is sent when the user id equals defaultUserId. For user id 42, the request path
		// ends in user-42/ followed by PARAME_HAS_NEW_FEEDBACK.
		if(defaultUserId!= getConfig().getUserInfo().getUserId()){
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(getConfig().getUserInfo().getUserId()).append("/")
		.append(UrlConstant.PARAME_HAS_NEW_FEEDBACK);
		String url = "http://reader.example/htnewsroom/notice/user-" + requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
					// The reply can arrive after the fragment is detached, when getString and
					// dialogs would fail, so in that case it is dropped.
					if (!isAdded()) {
						return;
					}
					try {
						BaseResult<Boolean> item = gson.fromJson(String.valueOf(obj),
								new TypeToken<BaseResult<Boolean>>(){}.getType());
						if (item.isSuccess()) {
							// A true flag only makes the icon visible, and false leaves it as it
							// was. A null data value fails on unboxing and ends in the catch
							// below, which shows the server-error toast.
							if(item.getData()){
								ivMessage.setVisibility(View.VISIBLE);
							}
						} else {
							// An error code equal to ERROR_ACCESS_ERROR is ignored without any
							// message. Other errors show the server message in a tips dialog,
							// which is itself skipped while the fragment is hidden.
							if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
								showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
							}
						}
						
					} catch (Exception e) {
						showCenterToast(R.string.toast_server_error);
					}
			}			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failure only reaches the base callback, so no toast or dialog is shown.
				super.onFailure(t, errorNo, strMsg);
			}
		});
		}
	}
	
	/**
	 * 判断是否有新的消息通知
	 */
	public void HasNewMessage(final ImageView ivMessage) {
		// Follows the same flow as HasNewFeedBack and differs only in the PARAME_HAS_MESSAGE path
		// segment.
		if(defaultUserId!= getConfig().getUserInfo().getUserId()){
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(getConfig().getUserInfo().getUserId()).append("/")
		.append(UrlConstant.PARAME_HAS_MESSAGE);
		String url = "http://reader.example/htnewsroom/notice/user-" + requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
					if (!isAdded()) {
						return;
					}
					try {
						BaseResult<Boolean> item = gson.fromJson(String.valueOf(obj),
								new TypeToken<BaseResult<Boolean>>(){}.getType());
						if (item.isSuccess()) {
							if(item.getData()){
								ivMessage.setVisibility(View.VISIBLE);
							}
						} else {
							if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
								showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
							}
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
		}
	}

	/**
	 * 设置下拉刷新列表的上边距
	 */
	public void setMarginTop(PullToRefreshListView mListView,int topMargin){
		// Replaces the list's layout params entirely, so only the top margin, given in pixels by
		// topMargin, is kept. The params are RelativeLayout ones, which suits a list placed inside a
		// RelativeLayout.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);  
		layoutParam.setMargins(0,topMargin,0, 0);//通过自定义坐标来放置你的控件 
		mListView.setLayoutParams(layoutParam);
		mListView.invalidate();
	}
	/**
	 * Callbacks through which a subclass can report search progress. This class only stores the
	 * listener given to setSerchLoadingListener.
	 */
	public interface SerchLoadingListener{
		/**搜索结束*/
		public void searchEnd();
		/**正在搜索*/
		public void searchLoding();
	}
}
