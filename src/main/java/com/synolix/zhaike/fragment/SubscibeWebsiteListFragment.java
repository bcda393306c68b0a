/*
 * Mirrors the server's website list in a local table and keeps the user's website subscriptions in
 * step with it. Creation fetches every website, rewrites the table, then fetches the user's
 * subscribed websites and flips the stored flag of each before filling the list. A
 * "receiver_website" broadcast with a website id and position flips that row's flag and posts the
 * full selection. A rejected, unparsable or failed post flips the row once more to restore it.
 */
package com.synolix.zhaike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.adapter.SubscibeWebsiteListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.WebsiteDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Website;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Lists all websites and lets the user toggle their subscriptions.
 */
public class SubscibeWebsiteListFragment extends BaseFragment {

	/**
	 * Holds the rows loaded after both requests finish; broadcast positions index into it.
	 */
	private List<WebsiteDao> mAllWebsiteList;
	private ListView mLvWebsites;
	private SubscibeWebsiteListAdapter mSubscibeWebsiteAdapter;
	private View mView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is asynchronous, so the list view from onCreateView is only touched once its
		// response arrives.
		requestAllWebsites();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		IntentFilter filterWebsite = new IntentFilter();
		filterWebsite.addAction("receiver_website");
		// Registration here is matched by unregisterReceiver in onDestroyView; broadcasts lacking
		// the permission are not delivered.
		getActivity().registerReceiver(receiverWebsite, filterWebsite, StringConstant.PERMISSION_BROADCAST, null);
		mView = inflater.inflate(R.layout.fragment_subscibe_website, null);
		initView();
		return mView;
	}

	private void initView() {
		mLvWebsites = (ListView) mView.findViewById(R.id.lv_subscibe_website);
		mAllWebsiteList = new ArrayList<WebsiteDao>();

	}

	/**
	 * request all websites
	 */
	private void requestAllWebsites() {
		// Remains visible until requestSubscibedWebsites finishes or an error branch below
		// dismisses it.
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		FinalHttp fh = new FinalHttp();
		String url = "http://news.example/newsroom/websites";
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<Website>> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<List<Website>>>() {
							}.getType());
					if (item.isSuccess()) {
						if(item.getData() != null){
							// Clears all stored websites and then inserts the new ones so the
							// table matches the response; a null data field keeps the previous
							// rows.
							mWebsiteDao.delete(mWebsiteDao.queryForAll());
							for(Website website : item.getData()){
								WebsiteDao websiteDao = new WebsiteDao();
								addToWebsiteDB(website, websiteDao);
							}
						}
						// Ordered after the inserts because the subscribed pass flips flags of the
						// freshly written rows.
						requestSubscibedWebsites();
					} else {
						showCenterToast(R.string.toast_server_error);
						dismissProgressDialog();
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
			}

		});

	}
	/**
	 * request subscibed websites
	 */
	private void requestSubscibedWebsites(){
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("/");
		requestBody.append("user-");
		// A user id of 7 yields ".../websites/user-7".
		requestBody.append(getConfig().getUserInfo().getUserId());
		String url = "http://news.example/newsroom/websites"
				+ requestBody.toString();

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<Website>> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<List<Website>>>() {
							}.getType());
					dismissProgressDialog();
					if (item.isSuccess()&&item.getData()!=null) {
						for(Website website : item.getData()){
							// Each website id in the response flips its stored flag; unknown ids
							// are skipped inside updateWebsiteDB.
							updateWebsiteDB(website.getWebsiteId());
						}
					}
					// Re-reading the table picks up the flipped flags before a new adapter is
					// built.
					mAllWebsiteList = mWebsiteDao.queryForAll();
					mSubscibeWebsiteAdapter = new SubscibeWebsiteListAdapter(mActivity, mAllWebsiteList, BaseActivity.mTheme);
					mLvWebsites.setAdapter(mSubscibeWebsiteAdapter);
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
			}

		});
	}
	//add to WebsiteDao
	private void addToWebsiteDB(Website website, WebsiteDao websiteDao) {
		websiteDao.setWebsiteId(website.getWebsiteId());
		websiteDao.setName(website.getName());
		websiteDao.setUrl(website.getUrl());
		websiteDao.setSubscibed(website.isSubscibed());
		websiteDao.setSymbol(website.getSymbol());
		mWebsiteDao.createOrUpdate(websiteDao);
	}

	// toggle the stored subscibe status of a website
	private void updateWebsiteDB(String websiteId) {
		// Acts on the first row with this id; an empty result does nothing, and calling twice
		// restores the original flag.
		List<WebsiteDao> websites = mWebsiteDao.queryForEq("websiteId",
				websiteId);
		if (!websites.isEmpty() && websites.get(0) != null) {
			websites.get(0).setSubscibed(!websites.get(0).isSubscibed());
			mWebsiteDao.createOrUpdate(websites.get(0));
		}
	}
	//post changed websites data to request service
	private void postChangedWebsites(final String websiteId , final int position) {
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("/");
		requestBody.append("user-");
		requestBody.append(getConfig().getUserInfo().getUserId());
		requestBody.append("/");
		requestBody.append("configure");
		requestBody.append("/");
		requestBody.append("?");
		requestBody.append("categories=");
		requestBody.append(getSubscibeCategories().toString());
		requestBody.append("&");
		requestBody.append("websites=");
		// The categories and websites values reflect the database after the receiver's flip, so
		// the request carries the new selection.
		requestBody.append(getSubscibeWebsites().toString());

		String url = "http://news.example/newsroom/users"
				+ requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<Integer> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<Integer>>() {
							}.getType());
					dismissProgressDialog();
					if(item.isSuccess()){
						// Brings the displayed item in line with the database row already flipped
						// by the receiver, e.g. false to true.
						mAllWebsiteList.get(position).setSubscibed(!mAllWebsiteList.get(position).isSubscibed());
					} else {
						// The server did not accept the change, so the row is flipped back, e.g.
						// true returns to false.
						updateWebsiteDB(websiteId);
					}
					mSubscibeWebsiteAdapter.notifyDataSetChanged();
				} catch (JsonSyntaxException e) {
					updateWebsiteDB(websiteId);
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				updateWebsiteDB(websiteId);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
			}

		});
	}
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiverWebsite);
		super.onDestroyView();
	}

	// receiver website changed
	BroadcastReceiver receiverWebsite = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_website")) {
				String websiteId = intent.getStringExtra("website_id");
				// parseInt throws if the "position" extra is absent or not a number, and then no
				// flip or post happens.
				int mPosition = Integer.parseInt(intent.getStringExtra("position"));
				// The database is updated before posting so the sent website list already contains
				// this change.
				updateWebsiteDB(websiteId);
				postChangedWebsites(websiteId , mPosition);
			}
	    }
	};
	
}
