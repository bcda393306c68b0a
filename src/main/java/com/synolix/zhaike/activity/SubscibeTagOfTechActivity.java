/*
 * A tech variant of the tag subscription screen. It loads tech subject items that carry per-tag
 * subscribed flags, shows them through a second adapter and tracks subscribed tag IDs in an
 * insertion-ordered set. The first request's success callback fills the adapter, clears the local
 * table, starts a second request for the user's categories, then seeds the set from the subscribed
 * flags. When the categories arrive, the set is replaced by their item IDs and the list is
 * redrawn. Broadcasts flip a tag's flag and its set membership, then post the set as a
 * comma-separated string with type "tech".
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.SubscibeTagAdapter2;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.CategoryItem;
import com.synolix.zhaike.net.pojo.SubjectItem2;
import com.synolix.zhaike.net.pojo.SubscibeItem;
import com.synolix.zhaike.net.pojo.techSubItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

public class SubscibeTagOfTechActivity extends SwipeBackActivity {
	public static final String TAG = "SubscibeActivity2";
	@InjectView(R.id.lv_subscibe_tag)
	private ListView mLv;
	@InjectView(R.id.tv_subscribe_tag_sort) 
	private TextView mTvSort;
	private SubscibeTagAdapter2 mSubscibeTagAdapter ;
	private int screenWidth;
	/**
	 * Assigned in the first request's success callback. The receiver indexes into it by the
	 * broadcast position.
	 */
	private List<techSubItem> mSubjectItems ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filterCategory = new IntentFilter();
		filterCategory.addAction("receiver_tag2");
		registerReceiver(receiverSubscibeTag, filterCategory, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_subscibe_tag);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		screenWidth = mDisplayMetrics.widthPixels;
		
		// Created before requestallItems runs, because both response callbacks and the receiver
		// write to it.
		morders = new LinkedHashSet<Integer>();
		initView();
		if(defaultUserId ==  getConfig().getUserInfo().getUserId()){
			// When the logged-in ID equals defaultUserId, the ID stored under "IdentidyUser" is
			// used instead, defaulting to 0.
			requestallItems(mSharedPreferences.getInt("IdentidyUser", 0));
		}else{
			requestallItems(getConfig().getUserInfo().getUserId());
		
		}
	}

	/**
	 * Final and created with the activity, so it is never null. Each successful categories
	 * response clears it and refills it.
	 */
	private final List<CategoryItem> categories = new ArrayList<CategoryItem>();
	/**
	 * Holds the subscribed tag IDs. Its insertion order sets the order of IDs in the string the
	 * receiver posts.
	 */
	private Set<Integer> morders;
	private void initView(){
	
		findViewById(R.id.iv_subscribe_tag_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
			}
			
		});
		
		mTvSort.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				startActivity(new Intent(SubscibeTagOfTechActivity.this,SubscibeSortOfTechActivity.class));
			}
			
		});
	}
	/**
	 * @Title: requestallItems 
	 * @Description:  获取所有行业分类数据
	 * @param @param userId
	 * @return void
	 */
	private void requestallItems(int userId){
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		StringBuffer parame = new StringBuffer();
		parame.append(userId);
		parame.append("/");
		parame.append(UrlConstant.PARAME_ALL_ITEMS);
		// For example, userId 12 gives ".../subscribe/user-12/" followed by
		// UrlConstant.PARAME_ALL_ITEMS and then "?requestType=tech".
		parame.append("?requestType=tech");
		String url = "http://news.example/htnewsroom/subscribe/user-" + parame.toString() ;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try{
					BaseResult<SubjectItem2> item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<SubjectItem2>>(){}.getType());
				// On success the progress dialog stays up; the getTagCategories callbacks dismiss
				// it. Otherwise the else branch shows a toast and dismisses it here.
				if (item.isSuccess() && item.getData() != null){
						mSubjectItems = new ArrayList<techSubItem>();
						mSubjectItems = item.getData().getItems();
						mSubscibeTagAdapter = new SubscibeTagAdapter2(mContext,mSubjectItems,screenWidth,mTheme);
						mLv.setAdapter(mSubscibeTagAdapter);
						// Empties the local subscription table each time the tech list loads.
						mSubscibeDao.delete(mSubscibeDao.queryForAll());
						int userId = getConfig().getUserInfo().getUserId();
						if(defaultUserId ==  userId){
							userId = mSharedPreferences.getInt("IdentidyUser", 0);
						}
						//这个请请求完成分类标签；
						getTagCategories(userId,"tech");
						//逻辑：： 开始列表的循环  
						List<SubscibeItem> sublist = new  ArrayList<SubscibeItem>();
						// Adds the ID of every tag flagged as subscribed, across all subject
						// items.
						for(techSubItem te : mSubjectItems){
						
							for(SubscibeItem sub:te.getTechItems()){
								if(sub.isSubscribe()){
									morders.add(sub.getItemId());
								}
							}
						}
						}else{
							showCenterToast(R.string.toast_server_error);
							dismissProgressDialog();
						}
				}catch(JsonSyntaxException e){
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
	private List<SubscibeItem> Subs;
	/**
	 * @Title: addToSubscibeDB 
	 * @Description: 添加到数据库
	 * @param @param itemId
	 * @param @param itemName
	 * @return void
	 */
	private void addToSubscibeDB(int itemId,String itemName){
		SubscibeDao subscibeDao = new SubscibeDao();
		subscibeDao.setItemId(itemId);
		subscibeDao.setItemName(itemName);
		mSubscibeDao.createOrUpdate(subscibeDao);
	}
	
	/**
	 * @Title: getTagCategories 
	 * @Description: 这里请求拿到定制分类的标签
	 * @param @param userId
	 * @param @param requestType
	 * @return void
	 */
	private void getTagCategories(int userId, String requestType) {
		StringBuffer parame = new StringBuffer();
		parame.append(userId);
		parame.append("/");
		parame.append("categories");
		// For example, userId 12 and type "tech" give
		// ".../mobileapp/user-12/categories?requestType=tech".
		parame.append("?requestType="+requestType);
		String url = "http://news.example/htnewsroom/mobileapp/user-" + parame.toString() ;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				
				try {
					BaseResult<List<CategoryItem>> item = gson.fromJson(String.valueOf(obj),
							new TypeToken<BaseResult<List<CategoryItem>>>(){}.getType());
					if(item.isSuccess()){
						if (categories != null) {
							categories.clear();
						}
						categories.addAll(item.getData());
						// After this loop the set holds exactly the category item IDs, and the
						// flag-based IDs added earlier are discarded.
						morders.clear();
						for(CategoryItem c:categories){
							morders.add(c.getItemId());
						}

						mSubscibeTagAdapter.notifyDataSetChanged();
						dismissProgressDialog();
					}else{
						dismissProgressDialog();
						// A tips dialog with the server message is shown for every error code
						// except UrlConstant.ERROR_ACCESS_ERROR.
						if(!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())){
							showTipsDialog(getString(R.string.dialog_tips),item.getMsg());
						}
					}
				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Unlike the first request, a failure here closes the dialog without showing a
				// connection error dialog.
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * @Fields receiverSubscibeTag : 广播接收者
	 */
	BroadcastReceiver receiverSubscibeTag = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_tag2")) {
			
				int itemId = Integer.parseInt(intent.getStringExtra(StringConstant.PARAME_ITEMID));
				String itemName = intent.getStringExtra(StringConstant.PARAME_ITEMNAME);
				boolean isDel = intent.getBooleanExtra(StringConstant.PARAME_IS_DEL, false);
				// Without a position extra the value is -1, so no row flag changes and only the
				// set and the post below are affected.
				int position = intent.getIntExtra("position", -1);
				if(position !=-1){
					// Scans the tech items of the row at that position and sets the matching tag's
					// flag to the opposite of isDel, so isDel false marks it subscribed.
					for(int x = 0;x<mSubjectItems.get(position).getTechItems().size();x++){
						if(mSubjectItems.get(position).getTechItems().get(x).getItemId()==itemId){
							mSubjectItems.get(position).getTechItems().get(x).setSubscribe(!isDel);
						}
					}
				}
				mSubscibeTagAdapter.notifyDataSetChanged();
				
				// Membership is decided by whether the ID is already in the set; isDel is not
				// consulted. With the set {3,7}, itemId 7 leaves {3}, and itemId 9 gives {3,7,9}.
				if(morders.contains(itemId)){
					morders.remove(itemId);
				}
				else 
					{morders.add(itemId);}
				
				 // Builds the string in set order, then drops the trailing comma. For example,
				 // {3,9} gives "3,9," and then "3,9". An empty set posts "".
				 String sublist = "";
				
				if(morders.size()!=0){
					for (Integer i:morders) {
				
						sublist+=Integer.toString(i)+",";	
					}
				  if(!sublist.equals("")){
					  sublist = sublist.substring(0,sublist.length()-1);
				  }
				}

				isChange = true;
				int userId = getConfig().getUserInfo().getUserId();
				if(defaultUserId ==  userId){
					userId = mSharedPreferences.getInt("IdentidyUser", 0);
				}
				// Posts the set-derived list with type "tech" rather than reading from the local
				// table.
				postChangedItemIds(userId, sublist, "tech");
			}
		}
	};
	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreate, so the registration ends with the
		// activity.
		unregisterReceiver(receiverSubscibeTag);
		super.onDestroy();
	}

	/**
	 * Joins the itemId of every local table row with commas and no trailing comma. For example,
	 * rows 4 and 9 give "4,9".
	 */
	private String getItemIds(){
		StringBuffer itemIds = new StringBuffer();
		List<SubscibeDao> subscibes = mSubscibeDao.queryForAll();
		for(int i=0;i<subscibes.size();i++){
			SubscibeDao sub = new SubscibeDao();
			sub = subscibes.get(i);
			itemIds.append(sub.getItemId());
			if(i != subscibes.size()-1){
				itemIds.append(",");
			}
		}
		return itemIds.toString();
	}
}
