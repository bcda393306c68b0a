/*
 * Shows the signed-in user's article categories in a pull-to-refresh list. onCreateView builds the
 * list and asks for the current user's categories. A pull, or onResume while the fragment is
 * visible, asks again with the page reset to 1. Each successful reply replaces the shared mItems
 * list and rewrites the subscription table from it. Categories without articles are then dropped,
 * and the adapter, which holds that same list, is told to redraw.
 */
package com.synolix.zhaike.fragment;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.CategoryAdapter;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.HomeCateogry;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CategoryFragment extends BaseFragment {

	private View mView;
	private CategoryAdapter mCategoryAdapter;
	private List<HomeCateogry> mItems;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	private LinearLayout moreView;
	private RelativeLayout mRlEmpty;
	private int mPage = 1;
	/**
	 * User id seen at the last load; onResume compares it with the current one to spot an account
	 * switch.
	 */
	private int ordUserId;

	public CategoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_category, null);
		// Recorded before the first request so that onResume has a user to compare against.
		ordUserId = getConfig().getUserInfo().getUserId();
		initView();
		showProgressDialog(getString(R.string.text_null),
				getString(R.string.dialog_loading));
		requestCategories(getConfig().getUserInfo().getUserId(), mPage);
		return mView;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.lv_categories);
		mItems = new ArrayList<HomeCateogry>();
		// Only pull-from-top is enabled, so this list has no load-more from the bottom.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);
		mRlEmpty = (RelativeLayout) View.inflate(mActivity, R.layout.view_empty, null);
		if(mItems == null) {
			mItems = new ArrayList<HomeCateogry>();
		}
		// The adapter gets mItems itself, so changes made to that list show once
		// notifyDataSetChanged runs.
		mCategoryAdapter = new CategoryAdapter(mActivity, mItems);
		mActualListView.setAdapter(mCategoryAdapter);
	}

	/**
	 * The mPage parameter hides the field, so the callback checks the page passed in at call time.
	 * The URL carries no page, so the user id alone picks the categories.
	 */
	private void requestCategories(final int userId, final int mPage) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("user-");
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("categories");
		String url = "http://reader.example/newsroom/mobileapp/articles/" + requestBody.toString();

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<HomeCateogry>> item = gson.fromJson(
							String.valueOf(obj), new TypeToken<BaseResult<List<HomeCateogry>>>() {
							}.getType());
					
					dismissProgressDialog();
					if (item.isSuccess()) {
						mActualListView.setEmptyView(mRlEmpty);
						if (item.getData() != null) {
							// A reply for page 1 replaces the list; any other page would append to
							// it.
							if (1 == mPage) {
								mItems.clear();
							}
							mItems.addAll(item.getData());
							// The table is wiped and refilled from mItems so it matches the latest
							// reply. This runs before the filter below, so categories that have no
							// articles are stored too.
							mSubscibeDao.delete(mSubscibeDao.queryForAll());
							for (HomeCateogry home : mItems) {
								addToSubscibeDB(Integer.valueOf(home.getId()), home.getName());
							}
							
							// drop categories that have no articles
							for (int i = 0; i < mItems.size(); i++) {
								// After a removal the next item shifts into index i, so i is
								// stepped back to test it. With article counts [0,0,3], the first
								// two go and only the third stays.
								if(mItems.get(i).getArticleList().size() == 0) {
									mItems.remove(i);
									i--;
								}
								
							}
			
						} else {
							if (mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
							}
						}
						
						// A reply with fewer than 10 entries is taken as the end of the data, so
						// the "more" footer is dropped if it is present.
						if (item.getData() != null && 10 > item.getData().size()) {
							if (moreView != null && mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
							}
						}
						mCategoryAdapter.notifyDataSetChanged();
					} else {
						// Replies with the access-error code pass silently; other failures show
						// the server's message.
						if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
							showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
						}
					}
				} catch (Exception ex) {
					// Any exception while parsing or applying the reply ends here, and the loading
					// dialog is still closed.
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 only while shown. After an account switch ordUserId is also updated, so
		// the next check compares against the new user.
		if(isVisible()) {
			int userId = getConfig().getUserInfo().getUserId();
			if(ordUserId != userId) {
				mPage = 1;
				requestCategories(userId, mPage);
				ordUserId = userId;
			} else {
				mPage = 1;
				requestCategories(userId, mPage);
			}
		}
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<HomeCateogry>> {

		@Override
		protected List<HomeCateogry> doInBackground(Void... params) {
			try {
				// Waits five seconds off the UI thread; an interrupt is ignored, so the task still
				// reaches onPostExecute.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return mItems;
		}

		@Override
		protected void onPostExecute(List<HomeCateogry> result) {

			// Runs on the UI thread. The pull indicator is closed as soon as the request is sent,
			// not when its reply arrives.
			mPage = 1;
			requestCategories(getConfig().getUserInfo().getUserId(), mPage);
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Stores one row holding a category's id and name through createOrUpdate.
	 */
	private void addToSubscibeDB(int itemId, String itemName) {
		 SubscibeDao subscibeDao = new SubscibeDao();
		 subscibeDao.setItemId(itemId);
		 subscibeDao.setItemName(itemName);
		 mSubscibeDao.createOrUpdate(subscibeDao);
	}

}
