/*
 * Shows paged keyword search results in a pull-to-refresh list. A broadcast with action
 * "receiver_search_fragment" delivers the keyword: an empty keyword clears the list, and any other
 * keyword starts requestResult at offset 0. requestResult builds a GET query, parses the JSON into
 * BaseResult<HitsOutside>, and either replaces or extends mResultList, which backs the adapter.
 * Reaching the last item asks for the next page while canLoadingMore is set, so mFrom and
 * canLoadingMore are shared between the scroll listener, the response callbacks and the receiver.
 * Tapping a row opens the article detail screen with index-aligned lists of every loaded result.
 */
package com.synolix.zhaike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.adapter.SearchResultAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.HitsInside;
import com.synolix.zhaike.net.pojo.HitsOutside;
import com.synolix.zhaike.net.pojo.Source;
import com.synolix.zhaike.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchTwoFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {
	private View mView;
	private List<Source> mResultList;
	private SearchResultAdapter mResultAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mSourceListView;
	private RelativeLayout mRlEmpty;
	private LinearLayout moreView;
	
	/**
	 * Starts false so no paging happens before the first result arrives; it is set again only by a
	 * non-empty page or by rolling back a failed later page.
	 */
	private boolean canLoadingMore = false;
	/**
	 * Offset of the most recently requested page; the scroll listener and the rollback both step
	 * it by a hard-coded 10.
	 */
	private int mFrom = 0;
	private int size = 10;
	private TextView tvNoData;
	
	 /**
	  * Holds the keyword after spaces become "%20"; the last-item listener and GetDataTask reuse
	  * it for later pages.
	  */
	 public String keyword = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_search_dateline, null);
		initView();
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("receiver_search_fragment");

		// Registered with StringConstant.PERMISSION_BROADCAST, so only senders holding that
		// permission reach myreceiver; onDestroy unregisters it.
		getActivity().registerReceiver(myreceiver, filter, StringConstant.PERMISSION_BROADCAST, null);
	}

	public void initView() {
		tvNoData = (TextView) mView.findViewById(R.id.tv_search_no_data);
		
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.lv_search_result);
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if (canLoadingMore) {
					mFrom = mFrom + 10;
					requestResult(keyword,
							mFrom, size);
					// Cleared right after the request so repeated last-item callbacks do not send
					// duplicate requests. A successful non-empty response sets it back to true,
					// and so does a later page that fails, with the offset taken back.
					canLoadingMore = false;
				}
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The click position runs one ahead of the adapter index, so position 1 is the
				 // first result and maps to index 0.
				 Source source=mResultAdapter.getItem(position-1);
					String articleId =source.getId();
					Intent intent=new Intent(mActivity,ArticleDetailOfSlidingActivity.class);
					intent.putExtra("article_id",articleId);
					ArrayList<String> mArticleNum=new ArrayList<String>();
					ArrayList<String> mArticleTitles=new ArrayList<String>();
					ArrayList<String> mArticleSite=new ArrayList<String>();
					ArrayList<String> mArticleTime=new ArrayList<String>();
					// The four lists are filled in mResultList order so each index matches
					// "articlePosition"; substring(0, 10) needs every createTime to be at least 10
					// characters long.
					for(int x=0;x<mResultList.size();x++){
						mArticleNum.add(mResultList.get(x).getId());
						mArticleTitles.add(mResultList.get(x).getTitle());
						mArticleSite.add(mResultList.get(x).getSite());
						mArticleTime.add(mResultList.get(x).getCreateTime().substring(0, 10));
						}
					intent.putExtra("articlePosition", (position-1));
					intent.putStringArrayListExtra("mArticleNum", mArticleNum);
					intent.putStringArrayListExtra("mArticleTitles", mArticleTitles);
					intent.putStringArrayListExtra("mArticleSite", mArticleSite);
					intent.putStringArrayListExtra("mArticleTime", mArticleTime);
					startActivity(intent);
			}
		});
		
		// The inner ListView carries the adapter, the context menu, the footer and the empty view.
		mSourceListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mSourceListView);
		mRlEmpty = (RelativeLayout) View.inflate(mActivity,
				R.layout.view_empty, null);
		((TextView) mRlEmpty.getChildAt(0)).setText("对不起，没有你想要的搜索内容");
		mResultList = new ArrayList<Source>();
		
		mResultAdapter = new SearchResultAdapter(mActivity,
				mResultList, R.layout.item_search_result);
		mSourceListView.setAdapter(mResultAdapter);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	public void requestResult(String keyword, int from, int size) {
		// Only a first-page request fires the searchLoding callback; later pages load without it.
		if (from == 0) {
			serchLoadingListener.searchLoding();
		}
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("?");
		requestBody.append("size=" + size);
		requestBody.append("&");
		requestBody.append("from=" + from);
		requestBody.append("&");
		requestBody.append(UrlConstant.PARAME_KEY_NAME + StringUtil.encodeTwo(keyword));
		requestBody.append("&");
		requestBody.append("sortType=similar");
		// For example, size 10 and from 20 give "?size=10&from=20&", then the encoded key
		// parameter, then "&sortType=similar".
		String url = "http://api.example/newsroom/search" + requestBody.toString();
		System.out.println(url);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					// The TypeToken carries the generic type BaseResult<HitsOutside> so gson can
					// build the nested objects.
					Type type = new TypeToken<BaseResult<HitsOutside>>() {
					}.getType();
					BaseResult<HitsOutside> item = gson.fromJson(
							String.valueOf(obj), type);
					
					dismissProgressDialog();
					serchLoadingListener.searchEnd();
					if (item.isSuccess()) {
						// The empty view is attached only after a successful response, so it stays
						// hidden before any search has returned.
						mSourceListView.setEmptyView(mRlEmpty);
						HitsOutside hitsOutsides = item.getData();
						if (0 != hitsOutsides.getTotal()) {
						tvNoData.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
						List<HitsInside> hitsInside = hitsOutsides
								.getHitsInside();
						List<Source> list = new ArrayList<Source>();
						
							for (HitsInside hit : hitsInside) {
								list.add(hit.getSource());
							}
							
						// Offset 0 means a new keyword or a refresh, so the old rows are replaced;
						// any other offset appends the page.
						if (from == 0) {
							mResultList.clear();
							mResultList.addAll(list);
						} else {
							mResultList.addAll(mResultList.size(), list);
						}
						
							// Set even for a short page; the footer removal below is what marks
							// the end of results.
							canLoadingMore = true;
							moreView();
							mResultAdapter.notifyDataSetChanged();
							

							// Fewer than a full page means there is nothing more to load
							if (10 > list.size() && moreView != null) {
								if (mSourceListView.findViewWithTag("more") != null) {
									mSourceListView.removeFooterView(moreView);
								}
							}

						} else {
							// A total of 0 swaps the list for the no-data text.
							tvNoData.setVisibility(View.VISIBLE);

							mPullRefreshListView
									.setVisibility(View.GONE);
						}
					} else {
						tvNoData.setVisibility(View.VISIBLE);

						mPullRefreshListView
								.setVisibility(View.GONE);
					}
				} catch (JsonSyntaxException e) {
					dismissProgressDialog();
					serchLoadingListener.searchEnd();
					// The rollback applies only when the failed page is the latest one requested:
					// with mFrom 20 a failure gives mFrom 10, so the next last-item event asks for
					// 20 again. A response for an offset that a new search has already reset is
					// ignored.
					if (from != 0 && from == mFrom) {
						mFrom = mFrom - 10;
						canLoadingMore = true;
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				serchLoadingListener.searchEnd();
				if (from != 0 && from == mFrom) {
					mFrom = mFrom - 10;
					canLoadingMore = true;
				}
				// HTTP 500 is shown as "no results"; any other error code opens the connection
				// error dialog.
				if (errorNo == 500) {
					tvNoData.setVisibility(View.VISIBLE);

					mPullRefreshListView
							.setVisibility(View.GONE);
				} else {
					showConnectErrorDialog(errorNo);
				}
			}

		});

	}

	/**
	 * Waits three seconds off the main thread, then restarts the current keyword from offset 0 and
	 * ends the pull-to-refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Source>> {

		@Override
		protected List<Source> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return mResultList;
		}

		@Override
		protected void onPostExecute(List<Source> result) {
			// Call onRefreshComplete when the list has been refreshed.
			mFrom = 0;
			requestResult(keyword, mFrom, size);
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	
	private void moreView() {
		if (moreView == null) {
			// The footer is inflated only when moreView is null and the ListView reports exactly
			// one footer, which limits it to one insertion; the "more" tag lets the response
			// handler find it later.
			if (1 == mSourceListView.getFooterViewsCount()) {
				moreView = (LinearLayout) View.inflate(mActivity,
						R.layout.view_more, null);
				moreView.setTag("more");
				mSourceListView.addFooterView(moreView);

			}
		}
	}

	BroadcastReceiver myreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_search_fragment")) {
				keyword = intent.getStringExtra("keyword");

					if (keyword == null) {
						keyword = "";
					}
					// Space encoding happens here, before the empty check, so the keyword is
					// stored once and reused for paging.
					keyword = keyword.replace(" ", "%20");

						if ("".equals(keyword)) {
							mResultList.clear();
							mResultAdapter.notifyDataSetChanged();
						} else {
							mFrom = 0;
							requestResult(keyword, mFrom, size);
								System.out.println("搜索内容发生改变:" + keyword);
						}
			}
		}

	};
	@Override
	public void onDestroy() {
		// Paired with the registration in onCreate.
		getActivity().unregisterReceiver(myreceiver);
		super.onDestroy();
	}
}
