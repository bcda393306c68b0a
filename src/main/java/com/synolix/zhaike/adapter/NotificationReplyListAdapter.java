/*
 * Builds reply rows for a ListView, reusing recycled rows through a ViewHolder kept in the view
 * tag, and colors the content text by theme and read state. The caller's list is held by
 * reference, so a caller that changes it and calls notifyDataSetChanged sees the change on the
 * next getView.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.db.bean.ReplyDao;

import java.util.List;

public class NotificationReplyListAdapter extends BaseListAdapter<ReplyDao> {

	private List<ReplyDao> mReplies;

	private ReplyDao reply;

	private LayoutInflater inflater;
	private int mTheme;

	public NotificationReplyListAdapter(Context context, List<ReplyDao> objects, int theme) {
		super(context, objects, 0);
		mContext = context;
		mReplies = objects;
		mTheme = theme;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated, its TextViews
		// are looked up once and the holder is stored as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notification_reply, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		reply = mReplies.get(position);

		// 显示
		if (R.style.AppTheme_Black == mTheme) {
			if (reply.isRead()) {
				holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			} else {
				holder.mTvContent.setTextColor(Color.WHITE);
			}
		} else if (R.style.AppTheme_White == mTheme) {
			if (reply.isRead()) {
				holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			} else {
				holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
			}
		}
		return convertView;
	}

	class ViewHolder {
		public TextView mTvUserName;
		public TextView mTvDate;
		public TextView mTvContent;

		void init(View view) {
			mTvUserName = (TextView) view.findViewById(R.id.tv_notification_reply_user_name);
			mTvDate = (TextView) view.findViewById(R.id.tv_notification_reply_date);
			mTvContent = (TextView) view.findViewById(R.id.tv_notification_reply_content);
		}
	}
}
