/*
 * Keeps a local category table in step with the server and sends the user's subscription changes
 * back. On creation it fetches the full category list, replaces every stored row with it, then
 * fetches the current user's subscribed categories and flips the stored flag for each one before
 * showing all rows in the list. A toggle arrives as a "receiver_category" broadcast carrying a
 * category id and a list position. The stored flag is flipped at once and the new selection is
 * posted; if the post does not succeed, flipping again restores the old value.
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
import com.synolix.zhaike.adapter.SubscibeCategoryListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Category;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Lists all categories and lets the user toggle their subscriptions.
 */
public class SubscibeCategoryListFragment extends BaseFragment {

	/**
	 * Replaced with a fresh query result once the subscribed-categories request succeeds, and
	 * indexed by the "position" extra of incoming broadcasts.
	 */
	private List<CategoryDao> mAllCategoryList;
	private ListView mLvCategories;
	private SubscibeCategoryListAdapter mSubscibeCategoryAdapter;
	private View mView;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the fetch before any view exists; the list view is only used later, inside the
		// asynchronous callback.
		requestAllCategories();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		IntentFilter filterCategory = new IntentFilter();
		filterCategory.addAction("receiver_category");
		// Only senders holding the permission reach this receiver; it is unregistered in
		// onDestroyView, so each created view registers it exactly once.
		getActivity().registerReceiver(receiverCategory, filterCategory, StringConstant.PERMISSION_BROADCAST, null);
		mView = inflater.inflate(R.layout.fragment_subscibe_category, null);
		initView();
		return mView;
	}

	private void initView() {
		mLvCategories = (ListView) mView.findViewById(R.id.lv_subscibe_category);
		mAllCategoryList = new ArrayList<CategoryDao>();

	}

	/**
	 * request all categories
	 */
	private void requestAllCategories() {
		// The dialog stays up across both chained requests and is dismissed by an error branch
		// here or by the second request's callback.
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		FinalHttp fh = new FinalHttp();
		String url = "http://news.example/newsroom/categories";
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<Category>> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<List<Category>>>() {
							}.getType());
					if (item.isSuccess()) {
						if(item.getData() != null){
							// Deletes every stored row before inserting, so the table holds
							// exactly the server's list; when data is null nothing is deleted and
							// the old rows remain.
							mCategoryDao.delete(mCategoryDao.queryForAll());
							for(Category category : item.getData()){
								CategoryDao categoryDao = new CategoryDao();
								addToCategoryDB(category, categoryDao);
							}
						}
						// Must run after the rows above are written, because it flips flags on
						// those rows.
						requestSubscibedCategories();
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
	 * request subscibed categories
	 */
	private void requestSubscibedCategories(){
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("/");
		requestBody.append("user-");
		// For user id 42 this builds "/user-42", giving ".../categories/user-42".
		requestBody.append(getConfig().getUserInfo().getUserId());
		String url = "http://news.example/newsroom/categories"
				+ requestBody.toString();

		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<Category>> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<List<Category>>>() {
							}.getType());
					dismissProgressDialog();
					if (item.isSuccess() && item.getData() != null) {
						for(Category category : item.getData()){
							// Each returned id flips its row's flag; ids with no stored row are
							// ignored by updateCategoryDB.
							updateCategoryDB(category.getCategoryId());
						}
					}
					// Rebuilds the adapter from the database so the list shows the merged flags.
					mAllCategoryList = mCategoryDao.queryForAll();
					mSubscibeCategoryAdapter = new SubscibeCategoryListAdapter(mActivity, mAllCategoryList, BaseActivity.mTheme);
					mLvCategories.setAdapter(mSubscibeCategoryAdapter);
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
	// add to categoryDao
	private void addToCategoryDB(Category category, CategoryDao categoryDao) {
		categoryDao.setCategoryId(category.getCategoryId());
		categoryDao.setGrepKeywords(category.getGrepKeywords());
		categoryDao.setName(category.getName());
		categoryDao.setSubscibed(category.isSubscibed());
		categoryDao.setSvmKeywords(category.getSvmKeywords());
		categoryDao.setSymbol(category.getSymbol());
		mCategoryDao.createOrUpdate(categoryDao);
	}

	// toggle the stored subscibe status of a category
	private void updateCategoryDB(String categoryId) {
		// Only the first matching row is toggled; no match leaves the table unchanged, and a
		// second call for the same id undoes the first.
		List<CategoryDao> categories = mCategoryDao.queryForEq("categoryId",
				categoryId);
		if (!categories.isEmpty() && categories.get(0) != null) {
			categories.get(0).setSubscibed(!categories.get(0).isSubscibed());
			mCategoryDao.createOrUpdate(categories.get(0));
		}
	}
	//post changed categories data to request service
	private void postChangedCategories(final String categoryId , final int mPosition) {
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
		// Both query values come from the base class's current subscription lists, read after the
		// receiver has already flipped the database row.
		requestBody.append(getSubscibeCategories().toString());
		requestBody.append("&");
		requestBody.append("websites=");
		requestBody.append(getSubscibeWebsites().toString());

		String url = "http://news.example/newsroom/users"
				+ requestBody.toString();
		System.out.println(url);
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
						// On success only the in-memory item is flipped to match the database,
						// e.g. stored false, flipped to true by the receiver, then list item set
						// to true.
						mAllCategoryList.get(mPosition).setSubscibed(!mAllCategoryList.get(mPosition).isSubscibed());
					} else {
						// On rejection the flag is flipped back in the database, e.g. true back to
						// false, undoing the receiver's change.
						updateCategoryDB(categoryId);
					}
					mSubscibeCategoryAdapter.notifyDataSetChanged();
				} catch (JsonSyntaxException e) {
					updateCategoryDB(categoryId);
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				updateCategoryDB(categoryId);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
			}

		});
	}
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiverCategory);
		super.onDestroyView();
	}

	// receiver category changed
	BroadcastReceiver receiverCategory = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_category")) {
				String categoryId = intent.getStringExtra("category_id");
				// A missing or non-numeric "position" extra makes parseInt throw before anything
				// is changed.
				int mPosition = Integer.parseInt(intent.getStringExtra("position"));
				// Flipping first lets postChangedCategories include this change in the lists it
				// sends.
				updateCategoryDB(categoryId);
				postChangedCategories(categoryId , mPosition);
			}
	    }
	};
	
}
