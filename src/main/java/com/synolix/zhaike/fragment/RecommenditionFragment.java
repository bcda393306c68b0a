/*
 * Shows recommended articles for the current user in a pull-to-refresh list that fetches further
 * pages of 10 as its end comes into view. All loads go through requestAllRecommenditions, whose
 * callback fills the shared mArticleList that the adapter holds; page 1 replaces it and later
 * pages append. When the user id equals defaultUserId, a broadcast receiver records opened
 * articles in a local table, and their read marks are restored after each load. The receiver is
 * registered in onCreate and unregistered in onDestroy.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.RecommenditionAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.RecommenditionArticleIdDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.RecommenditionArticleList;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class RecommenditionFragment extends BaseFragment {

	private View mView;

	private List<Article> mArticleList;
	private RecommenditionAdapter mRecommenditionAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private LinearLayout moreView;
	private RelativeLayout mRlEmpty;
	/**
	 * Page last requested: reset to 1 on a pull or an account change, and raised by one for each
	 * load-more.
	 */
	private int mPage = 1;
	/**
	 * Gate for load-more. It is set true after a reply with data and cleared as soon as the next
	 * page is asked for, so repeated end-of-list callbacks send one request at a time.
	 */
	private boolean canLoadingMore = false;
	private int ordUserId;

	public RecommenditionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filterRecommendition = new IntentFilter();
		filterRecommendition.addAction("receiver_recommendition");
		// Only senders holding StringConstant.PERMISSION_BROADCAST can reach this receiver.
		getActivity().registerReceiver(receiverRecommendition, filterRecommendition, StringConstant.PERMISSION_BROADCAST, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_recommendition, null);
		showProgressDialog(getString(R.string.text_null),
				getString(R.string.dialog_loading));
		ordUserId = getConfig().getUserInfo().getUserId();
		initView();
		showProgressDialog(getString(R.string.text_null),
				getString(R.string.dialog_loading));
		requestAllRecommenditions(getConfig().getUserInfo().getUserId(), mPage);
		return mView;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.lv_recommenditions);
		mArticleList = new ArrayList<Article>();
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: page 1 arrives and the flag becomes true; scrolling to the end sends
				// page 2 and clears the flag until page 2 replies.
				if (canLoadingMore) {
					mPage++;
					requestAllRecommenditions(getConfig().getUserInfo().getUserId(), mPage);
					canLoadingMore = false;
				}
			}
		});

		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);
		mRlEmpty = (RelativeLayout) View.inflate(mActivity, R.layout.view_empty, null);
		if(mArticleList == null) {
			mArticleList = new ArrayList<Article>();
		}
		// The adapter shares mArticleList, so the callback's edits to that list show after
		// notifyDataSetChanged.
		mRecommenditionAdapter = new RecommenditionAdapter(mActivity, mArticleList, getConfig().getTheme());
		mActualListView.setAdapter(mRecommenditionAdapter);
	}

	/**
	 * The mPage parameter hides the field. The callback uses the page passed in, so a page-2 reply
	 * appends even if the field has since been reset.
	 */
	private void requestAllRecommenditions(final int userId, final int mPage) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("user-");
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("recommendations");
		requestBody.append("/");
		requestBody.append("?");
		requestBody.append("page="+mPage);
		requestBody.append("&");
		requestBody.append("size=");
		requestBody.append(10);
		// For user 42 and page 2 the path ends in user-42/recommendations/?page=2&size=10.
		String url = "http://reader.example/newsroom/articles/" + requestBody.toString();
		
		FinalHttp fh = new FinalHttp();
		System.out.println(url);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<RecommenditionArticleList> item = gson.fromJson(
							String.valueOf(obj), new TypeToken<BaseResult<RecommenditionArticleList>>() {
							}.getType());
					
					dismissProgressDialog();
					if (item.isSuccess()) {
						mActualListView.setEmptyView(mRlEmpty);
						if (item.getData() != null) {
							if (1 == mPage) {
								mArticleList.clear();
							}
							mArticleList.addAll(item.getData().getArticleList());
							// Read marks are restored only for defaultUserId. The whole list is
							// scanned, so earlier pages are marked again too.
							if(defaultUserId == userId) {
								for (int i = 0; i < mArticleList.size(); i++) {
									if(searchRecommenditionDB(String.valueOf(mArticleList.get(i).getArticleId()))) {
										mArticleList.get(i).setHaveReaded(true);
									}
								}
							}
							
							canLoadingMore = true;
							// Adds the "more" footer once the first data has arrived.
							moreView();
						} else {
							if (mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
							}
						}
						
						// 10 matches the size sent in the URL, so a shorter page means the last
						// one. For example, a reply with 7 articles removes the footer.
						if (item.getData() != null && 10 > item.getData().getArticleList().size()) {
							if (moreView != null && mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
							}
						}
						mRecommenditionAdapter.notifyDataSetChanged();
					} else {
						// Replies with the access-error code pass silently; other failures show
						// the server's message.
						if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
							showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
						}
					}
				} catch (Exception ex) {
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

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Article>> {

		@Override
		protected List<Article> doInBackground(Void... params) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return mArticleList;
		}

		@Override
		protected void onPostExecute(List<Article> result) {

			mPage = 1;
			requestAllRecommenditions(getConfig().getUserInfo().getUserId(), mPage);
			// The pull indicator is closed as soon as the request is sent, before its reply
			// arrives.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Inflates the footer only while moreView is unset and the list reports exactly one footer.
	 * The "more" tag lets findViewWithTag locate it later for removal.
	 */
	private void moreView() {
		if(moreView == null) {
			if((1 == mActualListView.getFooterViewsCount())) {
				moreView = (LinearLayout) View.inflate(mActivity, R.layout.view_more, null);
				moreView.setTag("more");
				mActualListView.addFooterView(moreView);
			}
		}
	}


	BroadcastReceiver receiverRecommendition = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("receiver_recommendition".equals(intent.getAction())) {
				String articleId = intent.getStringExtra("article_id");
				String position = intent.getStringExtra("position");
				// A missing, non-numeric or out-of-range position gives -1 and the event is
				// dropped, which keeps the get(index) below within the list.
				int index = parsePosition(position);
				if(articleId == null || index < 0) {
					return;
				}
				int userId = getConfig().getUserInfo().getUserId();
				// Only the default user's reads are stored, but the in-memory read mark is set for
				// any user.
				if(defaultUserId == userId) {
					createRecommenditionDB(articleId);
				}
				mArticleList.get(index).setHaveReaded(true);
				mRecommenditionAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Returns position as an index when it parses to an integer inside mArticleList, otherwise -1.
	 * With 5 items, " 3" gives 3, while "5" and "x" both give -1.
	 */
	private int parsePosition(String position) {
		if(position == null || mArticleList == null) {
			return -1;
		}
		try {
			int index = Integer.parseInt(position.trim());
			return (index >= 0 && index < mArticleList.size()) ? index : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	private boolean searchRecommenditionDB(String articleId) {
		// Matches the articleId column exactly; any matching row counts as read.
		List<RecommenditionArticleIdDao> recommenditions = mRecommenditionArticleIdDao.queryForEq("articleId", articleId);
		if(recommenditions.size() == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	private void createRecommenditionDB(String articleId) {
		// Checked first so that each article id is stored only once.
		if(!searchRecommenditionDB(articleId)) {
			RecommenditionArticleIdDao recommendition = new RecommenditionArticleIdDao();
			recommendition.setArticleId(articleId);
			mRecommenditionArticleIdDao.create(recommendition);
		} 
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(receiverRecommendition);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 only when the account has changed since the last load; otherwise the list
		// is left as it is.
		if(isVisible()) {
			int userId = getConfig().getUserInfo().getUserId();
			if(ordUserId != userId) {
				mPage = 1;
				requestAllRecommenditions(userId, mPage);
				ordUserId = userId;
			}
		}
	}
}
