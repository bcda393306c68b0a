/*
 * Shows one category's articles in a pull-to-refresh list, fetched page by page over HTTP at ten
 * per page. Page 1 replaces the list and later pages are appended. Reaching the last item fetches
 * the next page only once the previous response has set canLoadingMore. When the user id equals
 * defaultUserId, read articles are kept in a local table of ids: a broadcast marks an item read
 * and stores its id, and every load re-applies the stored ids. The list reloads from page 1 when
 * the signed-in user id changes.
 */
package com.synolix.zhaike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.ArticleListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.ArticleIdDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.RecommenditionArticleList;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ArticleListFragment extends BaseFragment {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private ArticleListAdapter mAdapter;
	private String itemType;
	private String itemName;
	private int relationId;
	private List<Article> mArticleList;
	/**
	 * Page number of the latest request, starting at 1. A refresh or a user change resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * Set true when a page with data arrives and false once the next page is requested, so
	 * repeated last-item events send only one request per response.
	 */
	private boolean canLoadingMore = false;
	private LinearLayout moreView;
	private RelativeLayout mRlEmpty;
	private View mView;

	/**
	 * User id the list was last loaded for. onResume compares it with the current id to decide
	 * whether to reload.
	 */
	private int ordUserId;

	/**
	 * The arguments go into a Bundle so the system can recreate the fragment with them. onCreate
	 * reads them back under the same keys.
	 */
	public static ArticleListFragment newInstance(String itemType, String itemName, int relationId) {
		ArticleListFragment f = new ArticleListFragment();
		Bundle b = new Bundle();
		b.putString(StringConstant.PARAME_ITEM_TYPE, itemType);
		b.putString(StringConstant.PARAME_ITEM_NAME, itemName);
		b.putInt(StringConstant.PARAME_RELATION_ID, relationId);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receiver_article_list");
		// Only broadcasters holding StringConstant.PERMISSION_BROADCAST reach this receiver. It
		// stays registered until onDestroy.
		getActivity().registerReceiver(receiver, intentFilter, StringConstant.PERMISSION_BROADCAST, null);
		itemType = getArguments().getString(StringConstant.PARAME_ITEM_TYPE);
		itemName = getArguments().getString(StringConstant.PARAME_ITEM_NAME);
		relationId = getArguments().getInt(StringConstant.PARAME_RELATION_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_article_list, null);
		showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
		this.ordUserId = getConfig().getUserInfo().getUserId();
		initView();
		showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
		isVisible();
		requestArticles(itemType, itemName, relationId, ordUserId, mPage);
		return mView;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.lv_articles);
		mArticleList = new ArrayList<Article>();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The pull header's last-updated label is set to the current date and time before
				// the refresh task starts.
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: after page 1 loads, reaching the bottom requests page 2 and clears the
				// flag. Further bottom events are ignored until page 2's response sets the flag
				// again.
				if (canLoadingMore) {
					mPage++;
					requestArticles(itemType, itemName, relationId, getConfig().getUserInfo().getUserId(), mPage);
					canLoadingMore = false;
				}
			}
		});
		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);
		// 当ListView数据为空时显示
		mRlEmpty = (RelativeLayout)View.inflate(mActivity, R.layout.view_empty, null);
		if (mArticleList == null) {
			mArticleList = new ArrayList<Article>();
		}
		mAdapter = new ArticleListAdapter(mActivity, mArticleList);
		mActualListView.setAdapter(mAdapter);
	}

	/**
	 * The mPage parameter shadows the field, so the callback below tests the page this request was
	 * made for, not the field's current value.
	 */
	private void requestArticles(String itemType, String itemName, int relationId, final int userId,
			final int mPage) {
		String url;
		StringBuffer requestBody = new StringBuffer();
		// Builds the path user-<id>/categories/ followed by UrlConstant.PARAME_ARTICLES. For user
		// 7 it starts with user-7/categories/.
		requestBody.append("user-").append(userId).append("/")
				.append("categories").append("/").append(UrlConstant.PARAME_ARTICLES);
		url = "http://news.example/htnewsroom/articles/" + requestBody.toString();

		AjaxParams params = new AjaxParams();
		params.put("itemType", itemType);
		params.put("itemName", itemName);
		params.put("relationId", relationId + "");
		params.put("page", mPage + "");
		// The page size is fixed at ten, and the response handler relies on that number to detect
		// the last page.
		params.put("size", "10");

		FinalHttp fh = new FinalHttp();
		System.out.println(url);
		fh.get(url, params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						try {
							BaseResult<RecommenditionArticleList> item = gson
									.fromJson(String.valueOf(obj),
											new TypeToken<BaseResult<RecommenditionArticleList>>() {
											}.getType());
							dismissProgressDialog();
							if (item.isSuccess()) {
								mActualListView.setEmptyView(mRlEmpty);
								if (item.getData() != null) {
									// Clearing on page 1 makes a refresh or user change replace
									// the list instead of appending to it.
									if (1 == mPage) {
										mArticleList.clear();
									}
									mArticleList.addAll(item.getData().getArticleList());
									// Read flags from the local table are applied to the whole
									// list, not just the new page, and only for the default user
									// id.
									if (defaultUserId == userId) {
										for (int i = 0; i < mArticleList.size(); i++) {
											if (searchArticleIdDB(String.valueOf(mArticleList.get(i).getArticleId()))) {
												mArticleList.get(i).setHaveReaded(true);
											}
										}
									}
									// Any non-null data re-enables paging and adds the 'more'
									// footer if it is not there yet.
									canLoadingMore = true;
									moreView();
								} else {
									if (mActualListView.findViewWithTag("more") != null) {
										mActualListView.removeFooterView(moreView);
									}
								}
								if (item.getData() != null) {
									// A page shorter than ten items is taken as the last one. For
									// example, page 3 returning 4 articles removes the 'more'
									// footer.
									if (10 > item.getData().getArticleList().size()) {
										if (moreView != null && mActualListView.findViewWithTag("more") != null) {
											mActualListView.removeFooterView(moreView);
										}
									}
								}
								mAdapter.notifyDataSetChanged();
							} else {
								// Errors with the code UrlConstant.ERROR_ACCESS_ERROR produce no
								// dialog. Any other error code shows the server message.
								if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
									showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
								}
							}
						} catch (Exception e) {
							// Any exception while parsing or applying the response ends in a
							// server-error toast and closes the progress dialog.
							showCenterToast(R.string.toast_server_error);
							dismissProgressDialog();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissProgressDialog();
					}

				});
	}

	private void moreView() {
		// The footer is added only once: moreView must still be unset and the list must report
		// exactly one footer already.
		if (moreView == null && 1 == mActualListView.getFooterViewsCount()) {
			moreView = (LinearLayout)View.inflate(mActivity, R.layout.view_more, null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}

	/** 用于下拉刷新的异步任务 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Article>> {
		@Override
		protected List<Article> doInBackground(Void... params) {
			try {
				// Waits five seconds off the main thread. The list it returns is not used for the
				// reload, which onPostExecute starts on the main thread.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return mArticleList;
		}

		@Override
		protected void onPostExecute(List<Article> result) {
			// Going back to page 1 makes the response replace the list. onRefreshComplete runs as
			// soon as the request is sent, not when its response arrives.
			mPage = 1;
			requestArticles(itemType, itemName, relationId, getConfig().getUserInfo().getUserId(), mPage);
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The position extra is parsed from a string. A non-numeric position, a missing id or
			// an out-of-range index is ignored; for example, position "12" with ten items loaded
			// does nothing.
			if (intent.getAction().equals("receiver_article_list")) {
				String articleId = intent.getStringExtra("article_id");
				String position = intent.getStringExtra("position");
				int index;
				try {
					index = Integer.parseInt(position);
				} catch (NumberFormatException e) {
					return;
				}
				if (articleId == null || index < 0 || index >= mArticleList.size()) {
					return;
				}
				int userId = getConfig().getUserInfo().getUserId();
				// Only the default user id stores the id in the local table, but every user gets
				// the in-memory read flag.
				if (defaultUserId == userId) {
					createArticleIdDB(articleId);
				}
				mArticleList.get(index).setHaveReaded(true);
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	/**
	 * Returns true when at least one row with this articleId exists.
	 */
	private boolean searchArticleIdDB(String articleId) {
		List<ArticleIdDao> articleIds = mArticleIdDao.queryForEq("articleId", articleId);
		if (articleIds.size() == 0) {
			return false;
		}
		return true;
	}

	private void createArticleIdDB(String articleId) {
		// Checking first keeps at most one row per article id when the same article is read twice.
		if (!searchArticleIdDB(articleId)) {
			ArticleIdDao articleIdDao = new ArticleIdDao();
			articleIdDao.setArticleId(articleId);
			mArticleIdDao.create(articleIdDao);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on resume only when the fragment is visible and the user id differs
		// from the one last loaded, for example after signing in as another user.
		if (isVisible()) {
			int userId = getConfig().getUserInfo().getUserId();
			if (this.ordUserId != userId) {
				mPage = 1;
				requestArticles(itemType, itemName, relationId, getConfig().getUserInfo().getUserId(), mPage);
				this.ordUserId = userId;
			}
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stays active while the fragment
		// exists, even when its view is gone.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

}
