/*
 * Shows the category subscription list and keeps a local category table in step with the server.
 * On creation it registers a receiver and starts two chained fetches: the first replaces the table
 * with all categories, and the second flips the subscribed flag of each category returned for the
 * user and then builds the list adapter from the table. When the receiver reports a change to one
 * category, its row is flipped at once and the new subscription set is posted. A rejected or
 * failed post flips the row back, while a successful one flips the in-memory list item. One
 * progress dialog spans both fetches.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.SubscibeCategoryListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.CategoryDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Category;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * 分类订阅页面
 *
 */

public class SubscibeCategoryActivity extends BaseActivity {

	@InjectView(R.id.lv_subscibe_category)
	private ListView mLvCategories;

	/**
	 * Holds the empty list from initView until the second fetch reloads it from the table;
	 * postChangedCategories indexes it by the position taken from the broadcast.
	 */
	private List<CategoryDao> mAllCategoryList;

	private SubscibeCategoryListAdapter mSubscibeCategoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
            IntentFilter filterCategory = new IntentFilter();
            filterCategory.addAction("receiver_category");
            // Registered before the layout and unregistered in onDestroy; only senders holding
            // PERMISSION_BROADCAST can deliver to it.
            registerReceiver(receiverCategory, filterCategory, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_subscibe_category);
		

		// Starts the chain. This request's success path triggers requestSubscibedCategories, which
		// is where the adapter gets built.
		requestAllCategories();
		
		initView();
	}

	private void initView() {
		enableBack();
		enableTitle();
		setTitle(R.string.text_title_subscibe);
		mAllCategoryList = new ArrayList<CategoryDao>();
	}
	
	private void requestAllCategories(){
		
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		FinalHttp fh = new FinalHttp();
		
		fh.get("http://news.example/htnewsroom/categories", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
            	BaseResult<List<Category>> item;
	        	try {
					item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<List<Category>>>(){}.getType());
					if(item.isSuccess()){
						if(item.getData() != null){
							
							// 清空category数据库
							mCategoryDao.delete(mCategoryDao.queryForAll());
							
							for(Category category : item.getData()){

								// 保存所有分类到数据库
								CategoryDao categoryDao = new CategoryDao();
								addToCategoryDB(category, categoryDao);
							}
						}
						// 开始请求用户所有订阅分类
						requestSubscibedCategories(getConfig().getUserInfo().getUserId());
					} else {
						// The dialog is dismissed here because the second request, which would
						// otherwise close it, is never made.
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
	 * 用户所有订阅分类列表
	 * @param userId
	 */
	private void requestSubscibedCategories(int userId) {
		
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("/");
		requestBody.append("user-");
		requestBody.append(userId);
		
		String url = "http://news.example/htnewsroom/categories" + requestBody.toString();
		
		FinalHttp fh = new FinalHttp();
		
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				BaseResult<List<Category>> item;
				try {
					item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<List<Category>>>(){}.getType());
					// Closes the dialog that requestAllCategories opened.
					dismissProgressDialog();
					if (item.isSuccess() && item.getData() != null) {
						for(Category category : item.getData()){
							// Each returned category has its stored flag inverted, not set. For
							// example, a row stored with subscribed false becomes true.
							updateCategoryDB(category.getCategoryId());
						}
					}
					// The adapter is built even when this response reports failure, so it then
					// shows the table as the first fetch left it.
					mAllCategoryList = mCategoryDao.queryForAll();
					mSubscibeCategoryAdapter = new SubscibeCategoryListAdapter(mContext, mAllCategoryList, mTheme);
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

	/**
	 * 从网络获取所有分类并持久化到数据库
	 * @param category 网络层
	 * @param categoryDao 数据层
	 */
	private void addToCategoryDB(Category category, CategoryDao categoryDao) {
		categoryDao.setCategoryId(category.getCategoryId());
		categoryDao.setGrepKeywords(category.getGrepKeywords());
		categoryDao.setName(category.getName());
		categoryDao.setSubscibed(category.isSubscibed());
		categoryDao.setSvmKeywords(category.getSvmKeywords());
		categoryDao.setSymbol(category.getSymbol());
		mCategoryDao.createOrUpdate(categoryDao);
	}

	/**
	 * 更新数据库订阅分类状态
	 * @param CategoryId
	 */
	private void updateCategoryDB(String CategoryId) {
		// Looks up rows by the categoryId column and flips only the first match; with no match the
		// table is unchanged. Two calls restore the original state, which the rollback paths
		// depend on.
		List<CategoryDao> categorys = mCategoryDao.queryForEq("categoryId", CategoryId);
		if(!categorys.isEmpty() && categorys.get(0) != null){
			categorys.get(0).setSubscibed(!categorys.get(0).isSubscibed());
			mCategoryDao.createOrUpdate(categorys.get(0));
		}
	}

	/**
	 * 向服务器传递用户修改过的分类信息
	 * @param categoryId 变更订阅状态的分类ID
	 * @param mPosition 该分类在列表中的位置
	 */
	private void postChangedCategories(final String categoryId, final int mPosition) {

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
		// The categories parameter comes from getSubscibeCategories, and the websites parameter is
		// sent empty.
		requestBody.append(getSubscibeCategories().toString());
		requestBody.append("&");
		requestBody.append("websites=");
		requestBody.append("");

		String url = "http://news.example/htnewsroom/users" + requestBody.toString();
		
		System.out.println(url);
		
		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					BaseResult<Integer> item;
					try {
						item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>(){}.getType());
						dismissProgressDialog();
						if(item.isSuccess()){
							// The receiver has already flipped the database row, so success copies
							// that flip onto the list item at mPosition for the adapter to show.
							mAllCategoryList.get(mPosition).setSubscibed(!mAllCategoryList.get(mPosition).isSubscibed());
						} else {
							// A server rejection undoes the receiver's flip by flipping the row
							// again.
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
					// The list item was never changed on this path, so only the database row needs
					// reverting.
					updateCategoryDB(categoryId);// 回复订阅状态
					dismissProgressDialog();
					showConnectErrorDialog(errorNo);
				}
			});

	}

	/**
	 * 分类订阅状态变更广播接收器
	 */
	BroadcastReceiver receiverCategory = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_category")) {
				String categoryId = intent.getStringExtra("category_id");
				// Position arrives as a string; a missing or non-numeric value makes parseInt
				// throw NumberFormatException.
				int position = Integer.parseInt(intent.getStringExtra("position"));
				
				// 更新数据库中分类订阅状态
				updateCategoryDB(categoryId);

				// 提交服务器修改后订阅标签数据
				postChangedCategories(categoryId, position);
			}
		}
	};
	
	@Override
	public void onDestroy() {
            unregisterReceiver(receiverCategory);
            super.onDestroy();
    }

}
