/*
 * Lists stored system notices. onCreateView inflates the layout, loads every record through the
 * inherited mSysInfoDao into mSysInfos, then initView wires the adapter over that same list. A tap
 * marks the notice read in the database and opens the detail activity with the sys-info type and
 * the notice id, and a long press deletes the record and removes its row.
 */
package com.synolix.zhaike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.NotificationDetailActivity;
import com.synolix.zhaike.adapter.NotificationSysInfoListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.SysInfoDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationSysInfoFragment extends BaseFragment {

	private ListView mLvSysInfos;

	private NotificationSysInfoListAdapter mSysInfoListAdapter;
	/**
	 * Keeps an empty list when mSysInfoDao is null, so the adapter never receives null.
	 */
	private List<SysInfoDao> mSysInfos = new ArrayList<SysInfoDao>();

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_notification_replies, null);

		if (mSysInfoDao != null) {
			mSysInfos = mSysInfoDao.queryForAll();
		}

		initView();
		return mView;
	}

	private void initView() {
		mLvSysInfos = (ListView) mView.findViewById(R.id.lv_notification_sys_infos);
		mSysInfoListAdapter = new NotificationSysInfoListAdapter(mActivity, mSysInfos);
		mLvSysInfos.setAdapter(mSysInfoListAdapter);
		mLvSysInfos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Deletes by the id at this position first, because removing the list entry before
				// reading it would shift the next notice into this index.
				mSysInfoDao.deleteById(mSysInfos.get(position).getId());
				mSysInfos.remove(position);
				mSysInfoListAdapter.notifyDataSetChanged();
				// True consumes the long press, so the tap listener does not fire too.
				return true; // 是否屏蔽点击
			}
		});
		mLvSysInfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateSysInfoDB(mSysInfos.get(position).getId());
				// 跳转到详情页
				Intent intent = new Intent(mActivity, NotificationDetailActivity.class);
				// Passes the sys-info type where the reply screens pass the reply type, with the
				// id under the same key.
				intent.putExtra(StringConstant.PARAME_INFO_TYPE, StringConstant.PARAME_INFO_TYPE_SYS_INFO);
				intent.putExtra(StringConstant.PARAME_INFO_ID, mSysInfos.get(position).getId());
				mActivity.startActivity(intent);
			}
		});
	}

	private void updateSysInfoDB(int id) {
		try {
			// Fetches the record again by id, sets read on the first result and saves it with
			// createOrUpdate; an SQLException is only printed and the click still opens the detail
			// screen.
			List<SysInfoDao> sysInfos = mSysInfoDao.queryBuilder().where().eq("id", id).query();
			if (sysInfos.get(0) != null) {
				sysInfos.get(0).setRead(true);
				mSysInfoDao.createOrUpdate(sysInfos.get(0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
