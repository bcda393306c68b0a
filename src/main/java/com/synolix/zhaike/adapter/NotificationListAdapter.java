/*
 * Binds notification entries to list rows and recycles each row's view, keeping its looked-up text
 * views in a holder stored as the view tag. For each row it picks the content text colour from the
 * theme style id and the read flag, and sets a label from the info type.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.net.pojo.Notification;

import java.util.List;

public class NotificationListAdapter extends BaseListAdapter<Notification> {
	private LayoutInflater inflater;
	private List<Notification> mNotifications;
	/**
	 * Holds only the entry bound by the most recent getView call and is overwritten for every row.
	 */
	private Notification notification;
	/**
	 * A style resource id that getView compares against the black and white app themes.
	 */
	private int mTheme;

	public NotificationListAdapter(Context context, List<Notification> notifications, int theme) {
		super(context, notifications, 0);
		this.mContext = context;
		this.mNotifications = notifications;
		this.mTheme = theme;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is stored as the tag. Otherwise the holder is read back from the tag, which skips
		// the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notification, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		notification = mNotifications.get(position);
		// Read entries are grey in both themes. Unread ones are white on the black theme and deep
		// blue on the white theme. Any other theme id leaves the colour as it is.
		if (R.style.AppTheme_Black == mTheme) {
			if (notification.isReaded()) {
				holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			} else {
				holder.mTvContent.setTextColor(Color.WHITE);
			}
		} else if (R.style.AppTheme_White == mTheme) {
			if (notification.isReaded()) {
				holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
			} else {
				holder.mTvContent.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
			}
		}
		// Type 0 shows the thumbs-up label and type 1 shows the reply label. Any other type leaves
		// the label text unchanged.
		switch (notification.getInfoType()) {
		case 0:
			holder.mTvInfoType.setText(mContext.getResources().getString(R.string.text_notification_thumbup));
			break;
		case 1:
			holder.mTvInfoType.setText(mContext.getResources().getString(R.string.text_notification_reply_me));
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		public TextView mTvUserName;
		public TextView mTvDate;
		public TextView mTvContent;
		public TextView mTvInfoType;

		void init(View view) {
			mTvUserName = (TextView) view.findViewById(R.id.tv_notification_user_name);
			mTvDate = (TextView) view.findViewById(R.id.tv_notification_date);
			mTvContent = (TextView) view.findViewById(R.id.tv_notification_content);
			mTvInfoType = (TextView) view.findViewById(R.id.tv_notification_info_type);
		}
	}

}
