/*
 * Lets the user reorder the "tech" subscription categories, which are fetched from the server for
 * the current user instead of read from the local database. The reply fills a static list shared
 * with the static adapter, and a new adapter is attached to the drag list on each successful load.
 * A reorder arrives as the broadcast "receiver_subscibeitemids2" and is posted with type "tech".
 * Nothing is written locally, and the back arrow simply finishes. Hint-text rows are shown with a
 * tag layout and cannot be clicked, as on the general sort screen.
 */
package com.synolix.zhaike.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.TechItem;
import com.synolix.zhaike.widget.DragListViewOfTech;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

//微科技版块的订阅排序
public class SubscibeSortOfTechActivity extends SwipeBackActivity {

	@InjectView(R.id.iv_subscribe_sort_tec_back)
	private ImageView ivBack;

	private static List<TechItem> mSubscibeItems = null;
	// 数据列表
	private DragListAdapter2 mDragListAdapter = null;
	private static String hint;
	TechItem hintItem;

	DragListViewOfTech dragListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_subscibeitemids2");

		registerReceiver(receiverSubscibeItemIds, filter, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_subscibe_sort_tech);
		initView();

	}

	private void initView() {

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dragListView = (DragListViewOfTech) findViewById(R.id.lv_subscibe_sort);

		mSubscibeItems = new ArrayList<TechItem>();

		hintItem = new TechItem();
		hint = getResources().getString(R.string.hint_subsicbe_sort);
		hintItem.setItemName(hint);

		// Uses the id stored under "IdentidyUser" (default 0) when the config holds the default
		// user id.
		int userId = getConfig().getUserInfo().getUserId();
		if (userId == defaultUserId) {
			userId = mSharedPreferences.getInt("IdentidyUser", 0);
		}
		getTagCategories(userId, "tech");

	}

	/**
	 * 获取科技类别
	 * 
	 * @param userId
	 */
	private void getTagCategories(int userId, final String requestType) {

		showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));

		// For userId 42 and requestType "tech" the URL ends in
		// "user-42/categories?requestType=tech".
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("categories");
		requestBody.append("?requestType=" + requestType);

		String url = "http://news-app.example/htnewsroom/mobileapp/user-" + requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				Type type;
				try {
					type = new TypeToken<BaseResult<List<TechItem>>>() {
					}.getType();
					BaseResult<List<TechItem>> item = gson.fromJson(String.valueOf(obj), type);

					// On success the list is refilled and a new adapter is attached. For the
					// access-error code the progress dialog is only closed. Any other error shows
					// the server's message in a tips dialog, and a parse exception shows a
					// server-error toast.
					if (item.isSuccess()) {
						if (mSubscibeItems != null) {
							// The list is cleared before addAll so that a repeated load does not
							// duplicate entries.
							mSubscibeItems.clear();
						}
						mSubscibeItems.addAll(item.getData());

						mDragListAdapter = new DragListAdapter2(SubscibeSortOfTechActivity.this, mSubscibeItems);

						dragListView.setAdapter(mDragListAdapter);

						dismissProgressDialog();
					} else if (UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
						/* 版本异常 */
						dismissProgressDialog();
					} else {
						/* 获取所有版块失败 */
						dismissProgressDialog();
						showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
					}
				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed request only closes the progress dialog; no message is shown.
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Works the same way as DragListAdapter but over TechItem, and reads this screen's own static
	 * list.
	 */
	public static class DragListAdapter2 extends ArrayAdapter<TechItem> {
		public DragListAdapter2(Context context, List<TechItem> objects) {
			super(context, 0, objects);
		}

		public List<TechItem> getList() {
			return mSubscibeItems;
		}

		/**
		 * 设置提示文字不可点击
		 */
		@Override
		public boolean isEnabled(int position) {
			// A row whose name equals the hint string is disabled.
			if (hint.equals(getItem(position).getItemName())) {
				return false;
			}
			return super.isEnabled(position);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView mTvName;
			View view;
			// The hint row uses the tag layout; a new view is inflated on every call.
			if (hint.equals(getItem(position).getItemName())) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_subscibe_sort_tag, null);
			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_subscibe_sort, null);
			}
			mTvName = (TextView) view.findViewById(R.id.tv_subscibe_sort_name);
			mTvName.setText(mSubscibeItems.get(position).getItemName());

			return view;
		}
	}

	// 接受从列表获取到的新的订阅项顺序id字符串
	BroadcastReceiver receiverSubscibeItemIds = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("receiver_subscibeitemids2")) {
				// Reads the new id order under this screen's own extra key, which is separate from
				// the general sort screen's key.
				String subscibeItemIds = intent.getStringExtra(StringConstant.PARAME_SUBSCIBEITEMIDS2);
				int mUserId = getConfig().getUserInfo().getUserId();
				if (mUserId == defaultUserId) {
					mUserId = mSharedPreferences.getInt("IdentidyUser", 0);
				}
				// Unlike the general sort screen, nothing is kept locally; only isChange is set
				// and the ids are posted with type "tech".
				isChange = true;
				postChangedItemIds(mUserId, subscibeItemIds, "tech");
			}
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(receiverSubscibeItemIds);
		super.onDestroy();
	}

}
