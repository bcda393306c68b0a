/*
 * Shows a paged list of articles for one subscribed item and keeps each article's read state.
 * onCreate registers a broadcast receiver, builds the list in initView, shows a progress dialog
 * and asks for page 1. requestItemArticles fetches a page as JSON and merges it into mArticleList,
 * which the adapter shares, then adds or removes the "more" footer and sets canLoadingMore.
 * Pull-to-refresh reloads from page 1, and reaching the last row asks for the next page. When the
 * user id equals defaultUserId, read articles are stored as ids in a local table: the receiver
 * writes them and each response marks matching rows read.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.CategoryArticleListAdapter;
import com.synolix.zhaike.adapter.ItemSpinnerAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.CategoryArticleIdDao;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.CategoryArticleList;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

public class CategoryArticleListActivity extends BaseActivity {

	private ListView mActualListView;
	private String itemName;
	private int itemId;
	private List<SubscibeDao> mItems;
	private ItemSpinnerAdapter mItemSpinnerAdapter;
	private PopupWindow mPopupWindow;
	private ListView mLvItems;
	private List<Article> mArticleList;
	private LinearLayout moreView;
	/**
	 * Starts false so that no next-page request can fire before the first page has arrived.
	 */
	private boolean canLoadingMore = false;
	public static final String TAG = "CategoryArticleListActivity";
	private CategoryArticleListAdapter mCategoryArticleListAdapter;
	@InjectView(R.id.lv_category_article)
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The 1-based page of the latest request. requestItemArticles writes this field, not its page
	 * argument, into the query string.
	 */
	private int mPage = 1;
	private RelativeLayout mRlEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver only takes "receiver_category_articleid" broadcasts from senders holding
		// StringConstant.PERMISSION_BROADCAST. onDestroy unregisters it.
		IntentFilter filterCategoryAeticleId = new IntentFilter();
		filterCategoryAeticleId
				.addAction("receiver_category_articleid");
		this.registerReceiver(receiveCategoryArticleId,
				filterCategoryAeticleId, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_category_list);
		initView();
		showProgressDialog(getString(R.string.text_null),
				getString(R.string.dialog_loading));
		// initView must run first, because it reads itemId from the intent.
		requestItemArticles(getConfig().getUserInfo().getUserId(), itemId,
				mPage);

	}

	private void initView() {
		enableBack();
		Intent intent = getIntent();
		// The id comes as a string extra. If it is absent or not numeric, Integer.valueOf throws
		// and the activity fails to start.
		itemId = Integer.valueOf(intent.getStringExtra("category_id"));
		itemName = intent.getStringExtra("category_name");

		enableTitle();
		setTitle(itemName);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Builds an abbreviated date-and-time label, which appears as the
						// last-updated text under the pull header.
						String label = DateUtils.formatDateTime(
								CategoryArticleListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						new GetDataTask().execute();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// This flag lets repeated last-item callbacks send only one request. It is
						// set again after a successful response carries data, or when the page
						// fails.
						if (canLoadingMore) {
							// For example, with page 1 shown and the flag set, reaching the bottom
							// requests page 2. Page 2 is appended to the list, not swapped in.
							mPage = mPage + 1;
							requestItemArticles(getConfig().getUserInfo()
									.getUserId(), itemId, mPage);
							canLoadingMore = false;
						}

					}
				});

		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);
		// The empty placeholder is attached only after a successful response, so it does not show
		// while the first page is loading.
		mRlEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty,
				null);
		// The adapter keeps this same list object. Responses must change it in place with clear
		// and addAll rather than assign a new list.
		if (mArticleList == null) {
			mArticleList = new ArrayList<Article>();
		}
		mCategoryArticleListAdapter = new CategoryArticleListAdapter(this,
				mArticleList, mTheme);
		mActualListView.setAdapter(mCategoryArticleListAdapter);
	}

	/**
	 * The value from doInBackground is not used for the list. The actual reload is the request
	 * started in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Article>> {

		@Override
		protected List<Article> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return mArticleList;
		}

		@Override
		protected void onPostExecute(List<Article> result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPage = 1;
			requestItemArticles(getConfig().getUserInfo().getUserId(), itemId,
					mPage);
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	public void initPopupWindow() {
		enableSpinner();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_popup, null);
		// Creates a 300-pixel-wide focusable popup. The background drawable lets outside touches
		// dismiss it on platforms that need one set.
		mPopupWindow = new PopupWindow(layout, 300,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mLvItems = (ListView) layout.findViewById(R.id.lv_popup);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Builds itemId-{itemId}/user-{userId}/{PARAME_ARTICLES}?page={mPage}&size=10 on the subscribe
	 * base address. For example, item 5, user 7 and mPage 2 give itemId-5/user-7/…?page=2&size=10.
	 * The final page argument only decides, inside the callback, how the response is merged.
	 */
	private void requestItemArticles(int userId, int itemId, final int page) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(itemId);
		requestBody.append("/");
		requestBody.append("user-");
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append(UrlConstant.PARAME_ARTICLES);
		requestBody.append("?");
		requestBody.append("page=" + mPage);
		requestBody.append("&");
		requestBody.append("size=10");
		String url = "http://reader.example/htnewsroom/subscribe/itemId-" + requestBody.toString();
		System.out.println(url);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					// A body that does not parse as the expected JSON goes to the catch, which
					// shows a server-error toast.
					BaseResult<CategoryArticleList> item = gson
							.fromJson(
									String.valueOf(obj),
									new TypeToken<BaseResult<CategoryArticleList>>() {
									}.getType());
					// Closes the dialog before branching, so it goes away for both server success
					// and server error.
					dismissProgressDialog();
					if (item.isSuccess()) {
						mActualListView.setEmptyView(mRlEmpty);
						if (item.getData() != null) {
							// Page 1 replaces the list, as at first load or after refresh. Any
							// other page is appended.
							if (1 == page) {
								mArticleList.clear();
								mArticleList.addAll(item.getData()
										.getArticleList());
							} else {
								mArticleList.addAll(
										item.getData().getArticleList());
							}
							// 未登录时从本地数据库标记已读的文章
							if (defaultUserId == getConfig().getUserInfo()
									.getUserId()) {
								// Scans the whole list, earlier pages included. Each article costs
								// one local database query.
								for (int i = 0; i < mArticleList.size(); i++) {
									if (searchCategoryArticleIdDB(String.valueOf(mArticleList
											.get(i).getArticleId()))) {
										mArticleList.get(i).setHaveReaded(true);
									}
								}
							}
							// Allows the next last-row event to request another page. moreView
							// adds the footer only once.
							canLoadingMore = true;
							moreView();
						} else {
							if (null != mActualListView
									.findViewWithTag("more")) {
								// 删除底部更多的View
								mActualListView.removeFooterView(moreView);
							}
						}
						// A page with fewer than 10 articles is taken as the last page. For
						// example, 7 articles remove the footer.
						if (item.getData() != null
								&& 10 > item
										.getData().getArticleList().size()) {
							if (null != moreView
									&& null != mActualListView
											.findViewWithTag("more")) {
								// 删除底部更多的View
								mActualListView.removeFooterView(moreView);
							}
						}

						mCategoryArticleListAdapter.notifyDataSetChanged();
					} else {
						// Responses carrying ERROR_ACCESS_ERROR fail without the tips dialog.
						if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item
								.getErrorCode())) {
							showTipsDialog(
									getString(R.string.dialog_tips),
									item.getMsg());
						}
						// Rolls back only when this response belongs to the newest page request.
						// For example, if page 3 fails, mPage returns to 2 and the flag is reset,
						// so the next last-row event requests page 3 again.
						if (page > 1 && page == mPage) {
							mPage--;
							canLoadingMore = true;
						}
					}

				} catch (JsonSyntaxException e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
				// Network failures use the same rollback as server errors, after the dialog closes
				// and the error dialog shows.
				if (page > 1 && page == mPage) {
					mPage--;
					canLoadingMore = true;
				}
			}
		});
	}

	private void moreView() {
		// Inflates and adds the footer only when none was made before and the list has exactly one
		// footer. The field is never cleared, so once the footer is removed it is not added back.
		if (null == moreView && 1 == mActualListView.getFooterViewsCount()) {
			moreView = (LinearLayout) View.inflate(this, R.layout.view_more,
					null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}

	/**
	 * Needs initPopupWindow first, because mLvItems must exist. The position whose item name
	 * equals itemName is marked selected.
	 */
	private void setSpinnerData() {
		mItems = new ArrayList<SubscibeDao>();
		mItems = mSubscibeDao.queryForAll();
		mItemSpinnerAdapter = new ItemSpinnerAdapter(this, mItems, mTheme);
		mLvItems.setAdapter(mItemSpinnerAdapter);
		for (int i = 0; i < mItems.size(); i++) {
			if (itemName.equals(mItems.get(i).getItemName())) {
				mItemSpinnerAdapter.setSelectedPosition(i);
				mItemSpinnerAdapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Returns true when the local table has at least one row with this article id.
	 */
	private boolean searchCategoryArticleIdDB(String articleId) {
		List<CategoryArticleIdDao> categoryArticleId = mCategoryArticleIdDao
				.queryForEq("articleId", articleId);
		if (categoryArticleId.size() == 0) {
			return false;
		}
		return true;
	}

	private void createCategoryArticleIdDB(String articleId) {

		// The check first keeps the same article id from being stored twice.
		if (!searchCategoryArticleIdDB(articleId)) {
			CategoryArticleIdDao categoryArticleId = new CategoryArticleIdDao();
			categoryArticleId.setArticleId(articleId);
			mCategoryArticleIdDao.create(categoryArticleId);
		}
	}

	BroadcastReceiver receiveCategoryArticleId = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"receiver_category_articleid")) {
				String articleId = intent.getStringExtra("article_id");
				String position = intent.getStringExtra("position");
				// 未登录时把已读文章记录到本地数据库
				if (defaultUserId == getConfig().getUserInfo().getUserId()) {
					createCategoryArticleIdDB(articleId);
				}
				// The "position" extra is parsed as an index into mArticleList, so it must be a
				// decimal string inside the list's range.
				mArticleList.get(Integer.valueOf(position)).setHaveReaded(true);
				mCategoryArticleListAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {
		// This unregisters the receiver that onCreate registers.
		this.unregisterReceiver(receiveCategoryArticleId);
		super.onDestroy();
	}

}
