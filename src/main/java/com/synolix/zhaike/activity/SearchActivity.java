/*
 * Hosts the search screen. The history fragment is shown while the box is empty, and a results
 * fragment is shown after a search starts. A search starts either from the keyboard's search
 * action or from a "receiver_search_activity" broadcast that sets the text. Each search adds the
 * keyword to a static history set persisted in "search_history" preferences, refreshes the history
 * list, and passes the keyword to the results fragment by a delayed "receiver_search_fragment"
 * broadcast. Fragments report loading start and end through the listener callbacks that toggle the
 * progress wheel.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.fragment.BaseFragment;
import com.synolix.zhaike.fragment.SearchOneFragment;
import com.synolix.zhaike.fragment.SearchTwoFragment;
import com.synolix.zhaike.widget.ProgressWheel;
import com.zhy.changeskin.SkinManager;

import java.util.HashSet;
import java.util.Set;

import roboguice.inject.InjectView;

public class SearchActivity extends SwipeBackActivity implements
		BaseFragment.SerchLoadingListener {

	/**
	 * Static, so the history is shared by every instance. Each onCreate merges the stored set into
	 * it, and duplicates collapse in the set.
	 */
	public static Set<String> searchHistory = new HashSet<String>();

	@InjectView(R.id.edt_search)
	EditText mEdtSearch;

	@InjectView(R.id.tv_search_cancle)
	TextView mTvCancelOrSearch;

	private SearchOneFragment mSearchOneFragment;

	private SearchTwoFragment mSearchTwoFragment;
	public ProgressWheel mProWheel;
	private SharedPreferences mSp;

	private String keyword = "";
	/**
	 * Set only by the broadcast receiver so that the text change it causes starts a search;
	 * ordinary typing never starts one.
	 */
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_search_activity");
		// Only broadcasts from senders holding StringConstant.PERMISSION_BROADCAST are delivered;
		// the receiver is unregistered in onDestroy.
		this.registerReceiver(myreceiver, filter, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_search);
		mSp = getSharedPreferences("search_history", MODE_PRIVATE);
		searchHistory.addAll(mSp.getStringSet("search_list", new HashSet<String>()));
		initView();
		SkinManager.getInstance().register(this);
	}

	public void initView() {

		mProWheel = (ProgressWheel) findViewById(R.id.progress_wheel);

		// initContent adds the results fragment first, then the history fragment is requested as
		// the visible content.
		initContent();
		mSearchOneFragment = new SearchOneFragment();
		mSearchOneFragment.setSerchLoadingListener(this);
		switchContent(mContent, mSearchOneFragment);

		mTvCancelOrSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 强制隐藏键盘
				InputMethodManager imm = (InputMethodManager) mEdtSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				SearchActivity.this.finish();
			}
		});

		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// 强制隐藏键盘
					InputMethodManager imm = (InputMethodManager) mEdtSearch
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Returning true consumes the search key so no further editor handling runs.
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					startSearch();

					return true;
				}
				return false;
			}

		});

		mEdtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The keyword is trimmed, so text of only spaces counts as empty and brings back
				// the history fragment.
				keyword = mEdtSearch.getText().toString().trim();
				mEdtSearch.setSelection(keyword.length());
				if ("".equals(keyword)) {
					if (mSearchOneFragment == null) {
						mSearchOneFragment = new SearchOneFragment();
					}
					switchContent(mContent, mSearchOneFragment);
				} else {
					// The flag is cleared only after a search, so an empty keyword from a
					// broadcast leaves it set for the next non-empty change.
					if (isSearch) {
						startSearch();
						isSearch = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	/**
	 * 初始化Fragment
	 */
	private void initContent() {

		// On first creation the results fragment is added to the content frame and becomes
		// mContent; otherwise an empty transaction is committed.
		if (mContent == null) {

			mSearchTwoFragment = new SearchTwoFragment();
			mSearchTwoFragment.setSerchLoadingListener(this);
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			transaction.add(R.id.framelayout_content, mSearchTwoFragment);
			transaction.commit();
			mContent = mSearchTwoFragment;
		} else {

			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			transaction.commit();
		}
	}

	public void showProWheel() {
		if (mProWheel != null) {
			mProWheel.setVisibility(View.VISIBLE);
		}
	}

	public void dissmissProWheel() {
		if (mProWheel != null && mProWheel.isShown()) {
			mProWheel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {

		this.unregisterReceiver(myreceiver);
		SkinManager.getInstance().unregister(this);
		super.onDestroy();
	};

	// 定制广播接收器
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("receiver_search_activity")) {
				keyword = intent.getStringExtra("keyword");
				if (keyword == null)
					keyword = "";
				System.out.println("搜索内容发生改变:" + keyword);
				isSearch = true;
				// Setting the text fires onTextChanged, which starts the search while isSearch is
				// true.
				mEdtSearch.setText(keyword);
			}
		}
	};

	/**
	 * 开始搜索
	 */
	private void startSearch() {
		if (mSearchTwoFragment == null) {
			mSearchTwoFragment = new SearchTwoFragment();
			mSearchTwoFragment.setSerchLoadingListener(this);
		}
		searchHistory.add(keyword);
		// A fresh copy of the static set is stored, so later changes to searchHistory don't alias
		// the saved value.
		mSp.edit().putStringSet("search_list", new HashSet<String>(searchHistory)).commit();
		// 刷新历史记录
		if (mSearchOneFragment != null) {
			mSearchOneFragment.refreshSearchList();
		}

		// Copied into a final local because the thread reads it later, and keyword may change in
		// the meantime.
		final String searchKeyword = keyword;
		new Thread() {
			@Override
			public void run() {

				try {
					// The broadcast goes out about 200 ms after startSearch returns, and
					// switchContent below runs on the main thread without waiting for it.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Intent i = new Intent("receiver_search_fragment");
				i.putExtra("keyword", searchKeyword);
				mContext.sendBroadcast(i);
				System.out.println("发送广播keyword：" + searchKeyword);

			};
		}.start();
		switchContent(mContent, mSearchTwoFragment);
	}

	@Override
	public void searchLoding() {
		if (mProWheel != null) {
			mProWheel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void searchEnd() {
		// Hides the wheel only if it is currently shown; searchLoding shows it again on the next
		// load.
		if (mProWheel != null && mProWheel.isShown()) {
			mProWheel.setVisibility(View.GONE);
		}
	}

}
