/*
 * Shows a paged, pull-to-refresh list of articles that share one tag, loaded from a remote service
 * ten at a time. onCreate registers two broadcast receivers, reads the tag, category name and
 * article id from the launching intent, and requests page 1. Each page that loads is merged into
 * mArticleList and followed by a second request for that page's read and like counts, which are
 * written into the matching articles before the adapter is refreshed. Pulling down reloads from
 * page 1, and reaching the last item loads the next page. Both receivers are unregistered in
 * onDestroy.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.TagArticleListAdapter;
import com.synolix.zhaike.application.MyApplication;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.ArticleLikeAndRead;
import com.synolix.zhaike.net.pojo.TagArticleList;
import com.zhy.changeskin.SkinManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

public class TagArticleListActivity extends SwipeBackActivity implements View.OnClickListener {

	@InjectView(R.id.lv_tag) // 标签
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Inner ListView taken from the pull-to-refresh wrapper in initView; the adapter and the
	 * "more" footer are attached to it.
	 */
	private ListView mActualListView;
	@InjectView(R.id.iv_tag_article_list_back) // 返回按钮
	private ImageView ivBack;
	private RelativeLayout mRlEmpty;
	private TagArticleListAdapter mTagAdapter;
	private String mTag; // 标签内容
	private String categoryName; // 栏目名称
	private String articleId; // 文章ID
	private String mEncodeTag; // 标签内容编码 用于发送请求
	@InjectView(R.id.tv_tag_article_list_title)
	private TextView mTvTitle; // 顶部标题
	/**
	 * Footer created lazily by moreView() and tagged "more", so requestTagArticles can find and
	 * remove it when no pages remain.
	 */
	private LinearLayout moreView;

	/**
	 * Guards last-item loading so that only one next-page request is in flight; it is set true
	 * after a page arrives and false as soon as a request starts.
	 */
	private boolean canLoadingMore = false; // 是否可以加载更多
	private int mPage = 1; // 初始页码
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<Article> mArticleList; // 查看文章列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//更新阅读数
		IntentFilter filterTagArticleId = new IntentFilter();
		filterTagArticleId.addAction("receiver_tag_articleid");
		// Passing a permission means only senders holding StringConstant.PERMISSION_BROADCAST can
		// reach this receiver.
		registerReceiver(receiveTagArticleId, filterTagArticleId, StringConstant.PERMISSION_BROADCAST, null);
		
		//动态更新刷新控件
		IntentFilter filterRefreshListView = new IntentFilter();
		filterRefreshListView.addAction("receiver_change_day_night");
		registerReceiver(receiver, filterRefreshListView, StringConstant.PERMISSION_BROADCAST, null);
		SkinManager.getInstance().register(this);
		setContentView(R.layout.activity_tag);
		// The dialog is dismissed by whichever callback of the request chain finishes first.
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		// Must run before the request, because it fills mEncodeTag and articleId.
		initView();
		requestTagArticles(mEncodeTag, mPage, articleId);
	}

	private void initView() {
		Intent intent = getIntent();
		mTag = intent.getStringExtra("tag");
		categoryName = intent.getStringExtra("category_name");
		articleId = intent.getStringExtra("article_id");
		getEncodeTag();
		ivBack.setOnClickListener(this);
		mTvTitle.setText(mTag);

		// 如果是夜间模式 初始化刷新控件的加载样式
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			/** 设置是否为夜间模式 */
			mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}

		/** 下拉刷新监听 */
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Records the refresh time, shown by the pull header, before reloading.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});

		/** 上拉加载更多监听 */
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (canLoadingMore) {
					mPage++;
					requestTagArticles(mEncodeTag, mPage, articleId);
					// Cleared right after firing, so repeated last-item callbacks cannot request
					// the same page twice; the success callback sets it again.
					canLoadingMore = false;
				}
			}
		});

		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);

		/** 适配器 */
		mRlEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);
		((TextView) mRlEmpty.findViewById(R.id.tv_empty_tips)).setText("无相关内容");

		if (mArticleList == null) {
			mArticleList = new ArrayList<Article>();
		}
		// mTheme is passed through so the adapter can style rows for day or night mode.
		mTagAdapter = new TagArticleListAdapter(this, mArticleList, categoryName,mTheme);
		mActualListView.setAdapter(mTagAdapter);
	}

	// 编码
	private void getEncodeTag() {
		try {
			// The tag is encoded twice, so escapes survive one decoding: "a b" becomes "a+b", then
			// "a%2Bb". On failure, mEncodeTag keeps its previous value.
			mEncodeTag = URLEncoder.encode(mTag, "UTF-8");
			mEncodeTag = URLEncoder.encode(mEncodeTag, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins ids with commas and trims the last one: ids 3, 7, 9 give "3,7,9," and then "3,7,9". An
	 * empty page gives "".
	 */
	private String buildArticleIdsString(List<Article> data) {
		if (data.size() > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < data.size(); i++) {
				Article article = data.get(i);
				stringBuilder.append(article.getArticleId());
				stringBuilder.append(",");
			}
			return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
		} else {
			return "";
		}
	}

	/**
	 * Fetches counts only for the given ids, with a 5000 ms timeout, and merges them into
	 * mArticleList.
	 */
	private void requestArticlesLikeAndRead(String ids) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("?");
		requestBody.append("articleIds=");
		requestBody.append(ids);
		String url = "http://news-reader.example/htnewsroom/articles/readAndLikeCounts" + requestBody.toString();

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
				BaseResult<List<ArticleLikeAndRead>> item = gson.fromJson(String.valueOf(t),
						new TypeToken<BaseResult<List<ArticleLikeAndRead>>>() {
						}.getType());
				if (item.isSuccess()) {
					dismissProgressDialog();
					// k starts at the list position of the first returned article. The first
					// search scans the whole list, because the page being updated usually sits at
					// the end.
					int k = 0;
					// 找到返回数据中第一篇文章在列表中的位置
					if (!item.getData().isEmpty()) {
						for (int i = 0; i < mArticleList.size(); i++) {
							if (mArticleList.get(i).getArticleId() == item.getData().get(0).getArticleId()) {
								k = i;
								break;
							}
						}
					}

					// Relies on counts coming back in list order. Each match moves k past it, so
					// later lookups scan forward only. Example: list ids [1,2,3,4] and response
					// [3,4] give k=2, a match at 2, then k=3 and a match at 3.
					for (ArticleLikeAndRead temp : item.getData()) {
						for (int i = k; i < mArticleList.size(); i++) {
							if (temp.getArticleId() == mArticleList.get(i).getArticleId()) {
								mArticleList.get(i).setReaded(temp.getReadCount());
								mArticleList.get(i).setThumbUp(temp.getLikeCount());
								k = i + 1;
								break;
							}
						}
					}
					// 更新数据信息
					for (Article article : mArticleList) {
						String key = article.getArticleId() + "";
						// 1.如果map中包含此key,表示之前已经请求过详情,更新界面
						if (MyApplication.visitArticleReadInterfaceTimeMap.containsKey(key)) {
							// 获取当前时间
							Date curDate = new Date();
							// 获取上次访问时间
							Date preDate = MyApplication.visitArticleReadInterfaceTimeMap.get(key);
							// 相差时间
							long diff = curDate.getTime() - preDate.getTime();
							// Integer division truncates: a gap of 9 min 59 s gives 9, so the
							// cached counts are still used.
							long minutes = diff / (1000 * 60);
							boolean overTenMinutes = (minutes >= 10); // 超过十分钟为true
							// 相差时间<10分钟,使用缓存中的阅读数和点赞数
							if (!overTenMinutes) {
								if (MyApplication.articleReadMap.containsKey(key)) {
									article.setReaded(MyApplication.articleReadMap.get(key));
								}
								if (MyApplication.articleLikeMap.containsKey(key)) {
									article.setThumbUp(MyApplication.articleLikeMap.get(key));
								}
							}
						}
					}
					// The footer is added only after the first successful count merge.
					moreView();
					mTagAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				} else {
					showTipsDialog(getString(R.string.dialog_tips), "服务器正在维护中，请稍后访问");
					dismissProgressDialog();
				}
				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 请求标签相关文章
	 * 
	 * @param page
	 *            页码
	 * @param articleId
	 */
	private void requestTagArticles(String encodeTag, int page, String articleId) {
		// Builds a path such as tags/tag-<encoded>/?page=2&size=10&articleId=<id>.
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("tags");
		requestBody.append("/");
		requestBody.append("tag-");
		requestBody.append(encodeTag);
		requestBody.append("/");
		requestBody.append("?");
		requestBody.append("page=" + page);
		requestBody.append("&");
		requestBody.append("size=" + 10);
		requestBody.append("&");
		requestBody.append("articleId=" + articleId);
		String url = "http://news-reader.example/htnewsroom/articles/" + requestBody.toString();
		System.out.println(url);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<TagArticleList> item = gson.fromJson(String.valueOf(obj),
							new TypeToken<BaseResult<TagArticleList>>() {
							}.getType());
					dismissProgressDialog();
					if (item.isSuccess()) {
						if (item.getData() != null) {
							// Page 1 replaces the list contents (refresh); later pages append to
							// it.
							if (1 == page) {
								mArticleList.clear();
								mArticleList.addAll(item.getData().getArticleList());
							} else {
								mArticleList.addAll(item.getData().getArticleList());
							}
							canLoadingMore = true;
							// Counts are requested only for the new page's ids. Refresh completion
							// for this path happens in that request's callback.
							String articleIds = buildArticleIdsString(item.getData().getArticleList());
							requestArticlesLikeAndRead(articleIds);
						} else {
							// 当没有更多内容时，移除加载更多
							if (null != mActualListView.findViewWithTag("more")) {
								mActualListView.removeFooterView(moreView);
							}
							mPullRefreshListView.onRefreshComplete();
						}
					} else {
						// On an unsuccessful result the empty view is shown, and the error dialog
						// is skipped for the ERROR_ACCESS_ERROR code.
						mActualListView.setEmptyView(mRlEmpty);
						if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
							showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
						}
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JsonSyntaxException e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	private void moreView() {
		// Creates the footer once, only while no footer of its own exists and the list already
		// holds exactly one footer view.
		if ((null == moreView) && (1 == mActualListView.getFooterViewsCount())) {
			moreView = (LinearLayout) View.inflate(this, R.layout.view_more, null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the title back view and the back image close the screen.
		case R.id.tv_title_back: // 返回按钮
			finish();
			break;
		case R.id.iv_tag_article_list_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// These pair with the registrations made in onCreate.
		unregisterReceiver(receiveTagArticleId);
		unregisterReceiver(receiver);
		super.onDestroy();
		SkinManager.getInstance().unregister(this);
	}

	BroadcastReceiver receiveTagArticleId = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_tag_articleid")) {
					// A missing extra means position 0. Out-of-range positions are ignored, so a
					// stale broadcast after a refresh cannot index past the list.
					int position = intent.getIntExtra("position", 0);
					if (position < 0 || position >= mArticleList.size()) {
						return;
					}
					mArticleList.get(position).setHaveReaded(true);
					// Marks the row as read and adds one to its read count locally, with no
					// request.
					mArticleList.get(position).setReaded(mArticleList.get(position).getReaded()+1);
					mTagAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/** 动态更改刷新控件样式 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_change_day_night")) {
				// Swaps the loading animation to match the current theme after a day/night switch.
				if (mTheme == R.style.AppTheme_Black) {
					mPullRefreshListView.setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
				} else {
					mPullRefreshListView.setLoadingDrawable(getResources().getDrawable(R.anim.refresh_white));
				}
			}
		}
	};

	/**
	 * Its background step returns the list unchanged. The reload itself runs in onPostExecute on
	 * the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Article>> {
		@Override
		protected List<Article> doInBackground(Void... params) {
			return mArticleList;
		}

		@Override
		protected void onPostExecute(List<Article> result) {
			// Resetting to page 1 makes the success callback clear and refill the list rather than
			// append.
			mPage = 1;
			requestTagArticles(mEncodeTag, mPage, articleId);
			super.onPostExecute(result);
		}
	}
}
