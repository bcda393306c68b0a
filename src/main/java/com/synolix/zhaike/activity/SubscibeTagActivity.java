/*
 * Shows every subscribable tag grouped by subject and keeps a local table of the user's subscribed
 * tag IDs in step with the server. onCreate registers a broadcast receiver, lays out the screen
 * and starts one HTTP request. Its success callback fills the list adapter, wipes the local table
 * and refills it from the server's comma-separated list of subscribed IDs. Later add or remove
 * broadcasts change the table one row at a time and then post every ID in the table back. The
 * receiver is registered in onCreate and removed in onDestroy.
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
import com.synolix.zhaike.adapter.SubscibeTagAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Subject;
import com.synolix.zhaike.net.pojo.SubjectItem;
import com.synolix.zhaike.net.pojo.SubscibeItem;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

public class SubscibeTagActivity extends SwipeBackActivity{

	public static final String TAG = "SubscibeActivity1";
	@InjectView(R.id.lv_subscibe_tag)
	private ListView mLv;
	@InjectView(R.id.tv_subscribe_tag_sort) 
	private TextView mTvSort;
	private SubscibeTagAdapter mSubscibeTagAdapter ;
	private int screenWidth;
	/**
	 * Assigned only in the request's success callback, so it stays null until the first successful
	 * response.
	 */
	private List<SubjectItem> mSubjectItems ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filterCategory = new IntentFilter();
		filterCategory.addAction("receiver_tag");
		// Passing a permission means only senders holding StringConstant.PERMISSION_BROADCAST can
		// deliver "receiver_tag" intents here.
		registerReceiver(receiverSubscibeTag, filterCategory, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_subscibe_tag);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		screenWidth = mDisplayMetrics.widthPixels;
		
		
		initView();
		// When the logged-in user ID equals defaultUserId, the ID saved under "IdentidyUser" in
		// shared preferences is used instead, defaulting to 0.
		if(defaultUserId ==  getConfig().getUserInfo().getUserId()){
			requestallItems(mSharedPreferences.getInt("IdentidyUser", 0));
		}else{
			requestallItems(getConfig().getUserInfo().getUserId());
		
		}
	}
	
	/**
	 * @Title: initView 
	 * @Description: 初始化页面布局
	 * @return void
	 */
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

				startActivity(new Intent(SubscibeTagActivity.this,SubscibeSortActivity.class));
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
		// Each callback path below dismisses this dialog: the success path after parsing, the JSON
		// error path and the failure path.
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		StringBuffer parame = new StringBuffer();
		parame.append(userId);
		parame.append("/");
		parame.append(UrlConstant.PARAME_ALL_ITEMS);
		
		// For example, userId 12 gives ".../subscribe/user-12/" followed by
		// UrlConstant.PARAME_ALL_ITEMS.
		String url = "http://news.example/htnewsroom/subscribe/user-" + parame.toString() ;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try{
					BaseResult<Subject> item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Subject>>(){}.getType());
					// Dismissed after parsing, so a parse error skips this line and reaches the
					// catch, which dismisses the dialog as well.
					dismissProgressDialog();
					if (item.isSuccess() && item.getData() != null){
						mSubjectItems = new ArrayList<SubjectItem>();
						mSubjectItems = item.getData().getAllSubjects();
						mSubscibeTagAdapter = new SubscibeTagAdapter(mContext,mSubjectItems,screenWidth,mTheme);
						mLv.setAdapter(mSubscibeTagAdapter);
						// The table is emptied before refilling so that it holds only what the
						// server reports now, with no rows left from an earlier load.
						mSubscibeDao.delete(mSubscibeDao.queryForAll());
						
						// Rebuilds the table from the server's subscribed IDs, keeping only IDs
						// that match a tag in the list just loaded.
						getSubscribItemIds(item.getData().getSubscribeItemIds(),mSubjectItems);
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
	 * @Title: delFromSubscibeDB 
	 * @Description: 从数据库删除 
	 * @param @param itemId   
	 * @return void
	 */
	private void delFromSubscibeDB(int itemId){
		// Only the first matching row is deleted. When nothing matches, the table is left
		// unchanged.
		List<SubscibeDao> subscibes = mSubscibeDao.queryForEq("itemId", itemId);
		if(subscibes.size() == 0 || subscibes.get(0) == null){
			
		}else{
			mSubscibeDao.delete(subscibes.get(0));
		}
	}
	
	/**
	 * @Title: getSubscribItemIds 
	 * @Description: 获取订阅过的标签 
	 * @param @param subscribeItemIds
	 * @param @param subjectItems 
	 * @return void
	 */
	private void getSubscribItemIds(String subscribeItemIds,List<SubjectItem> subjectItems){
		// An empty string means no subscriptions, so the split and the scan are skipped.
		if (!"".equals(subscribeItemIds)) {
			String [] itemIds = subscribeItemIds.split("\\,");
			for (String itemId : itemIds) {
				for (SubjectItem subjectItem : subjectItems) {
					for (SubscibeItem subscibeItem : subjectItem.getItems()) {
						// For an input of "3,8", each token is parsed and compared with every tag
						// in every subject, so tags 3 and 8 are stored if the list contains them.
						if(Integer.valueOf(itemId) == subscibeItem.getItemId()){
							addToSubscibeDB(subscibeItem.getItemId(), subscibeItem.getItemName());
						}
					}
				}
			}
		}
	}
	
	/**
	 * @Fields receiverSubscibeTag : 广播接收者
	 */
	BroadcastReceiver receiverSubscibeTag = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("receiver_tag")) {
				// The item ID arrives as a string extra and is parsed here. A missing delete flag
				// defaults to false, which means add.
				int itemId = Integer.parseInt(intent.getStringExtra(StringConstant.PARAME_ITEMID));
				String itemName = intent.getStringExtra(StringConstant.PARAME_ITEMNAME);
				boolean isDel = intent.getBooleanExtra(StringConstant.PARAME_IS_DEL, false);
				if (isDel) {
					delFromSubscibeDB(itemId);
				}else {
					addToSubscibeDB(itemId,itemName);
				}
				isChange = true;
				int userId = getConfig().getUserInfo().getUserId();
				if(defaultUserId ==  userId){
					userId = mSharedPreferences.getInt("IdentidyUser", 0);
				}
				// Sends the whole table after the change, not just the one ID that changed.
				postChangedItemIds(userId, getItemIds(), null);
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
	 * Joins the itemId of every table row with commas and no trailing comma. For example, rows 4
	 * and 9 give "4,9", and an empty table gives "".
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
