/*
 * Supplies system-info rows for a ListView, inflating a row layout only when no recycled view is
 * given and otherwise reusing the ViewHolder stored in the view's tag.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.db.bean.SysInfoDao;

import java.util.List;

public class NotificationSysInfoListAdapter extends BaseListAdapter<SysInfoDao> {

	private List<SysInfoDao> mSysInfos;

	private SysInfoDao sysInfo;

	private LayoutInflater inflater;

	public NotificationSysInfoListAdapter(Context context, List<SysInfoDao> objects) {
		super(context, objects, 0);
		mContext = context;
		mSysInfos = objects;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notification_sys_info, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Holds the item at this position; the field is overwritten on every getView call, so it
		// only reflects the last row built.
		sysInfo = mSysInfos.get(position);

		return convertView;
	}

	class ViewHolder {
		public TextView mTvDate;
		public TextView mTvContent;

		/**
		 * Looks up the date and content TextViews once per inflated row, so recycled rows skip
		 * findViewById.
		 */
		void init(View view) {
			mTvDate = (TextView) view.findViewById(R.id.tv_notification_sys_info_date);
			mTvContent = (TextView) view.findViewById(R.id.tv_notification_sys_info_content);
		}
	}
}
