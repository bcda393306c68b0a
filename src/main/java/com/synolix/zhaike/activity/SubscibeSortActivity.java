/*
 * Lets the user reorder subscription items in a DragListView. Items are loaded from the inherited
 * mSubscibeDao into a static list that the static adapter also reads. The list widget reports a
 * new order by broadcasting "receiver_subscibeitemids" with an id string. The receiver marks the
 * screen as dragged, sets isChange and posts the ids with the user id. On back, if anything was
 * dragged, the stored rows are replaced in the list's current order. Rows whose name equals the
 * hint text are drawn with a tag layout and are not clickable.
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

import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.SubscibeDao;
import com.synolix.zhaike.widget.DragListView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SubscibeSortActivity extends SwipeBackActivity {

	@InjectView(R.id.iv_subscribe_sort_back)
	private ImageView ivBack;

	/**
	 * Static so the static adapter can read it; the same list object is handed to the
	 * ArrayAdapter, so both see one order.
	 */
	private static List<SubscibeDao> mSubscibeItems = null;
	// 数据列表
	private DragListAdapter mDragListAdapter = null;
	private boolean hasDragged = false;
	private static String hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_subscibeitemids");

		// Registered with a permission, so only senders holding
		// StringConstant.PERMISSION_BROADCAST are delivered; it is unregistered in onDestroy.
		registerReceiver(receiverSubscibeItemIds, filter, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_subscibe_sort);
		initView();

	}

	private void initView() {

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		DragListView dragListView = (DragListView) findViewById(R.id.lv_subscibe_sort);
		mSubscibeItems = new ArrayList<SubscibeDao>();

		mSubscibeItems = mSubscibeDao.queryForAll();

		SubscibeDao subscibeDao = new SubscibeDao();
		// hint must be set before the adapter is attached, because isEnabled and getView compare
		// every item name against it.
		hint = getResources().getString(R.string.hint_subsicbe_sort);
		subscibeDao.setItemName(hint);
		mDragListAdapter = new DragListAdapter(this, mSubscibeItems);
		dragListView.setAdapter(mDragListAdapter);
	}

	public static class DragListAdapter extends ArrayAdapter<SubscibeDao> {
		public DragListAdapter(Context context, List<SubscibeDao> objects) {
			super(context, 0, objects);
		}

		public List<SubscibeDao> getList() {
			return mSubscibeItems;
		}

		/**
		 * 设置提示文字不可点击
		 */
		@Override
		public boolean isEnabled(int position) {
			// A row whose name equals the hint string is disabled; every other row keeps the
			// default enabled state.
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
			// Picks the tag layout for the hint row. convertView is ignored, so a fresh view is
			// inflated on every call.
			if (hint.equals(getItem(position).getItemName())) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_subscibe_sort_tag, null);
			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_subscibe_sort, null);
			}
			mTvName = (TextView) view.findViewById(R.id.tv_subscibe_sort_name);
			// Text is read by position from the static list, which is the list this adapter wraps.
			mTvName.setText(mSubscibeItems.get(position).getItemName());

			return view;
		}
	}

	// 接受从列表获取到的新的订阅项顺序id字符串
	BroadcastReceiver receiverSubscibeItemIds = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("receiver_subscibeitemids")) {
				String subscibeItemIds = intent.getStringExtra(StringConstant.PARAME_SUBSCIBEITEMIDS);
				int mUserId = getConfig().getUserInfo().getUserId();
				// When the config still holds the default user id, the id stored under
				// "IdentidyUser" is used instead, falling back to 0.
				if (mUserId == defaultUserId) {
					mUserId = mSharedPreferences.getInt("IdentidyUser", 0);
				}
				hasDragged = true;
				isChange = true;
				postChangedItemIds(mUserId, subscibeItemIds, null);
			}
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(receiverSubscibeItemIds);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (hasDragged) {// 如果有拖动操作，则将数据库缓存置空，并将新的排序写入缓存
			// Deletes every stored row and re-creates them one by one, so the stored order follows
			// the list; a list reordered to B, A stores B before A.
			mSubscibeDao.delete(mSubscibeDao.queryForAll());
			for (SubscibeDao item : mSubscibeItems) {
				mSubscibeDao.create(item);
			}
		}
		super.onBackPressed();
	}

}
