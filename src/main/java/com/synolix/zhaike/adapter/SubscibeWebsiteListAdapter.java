/*
 * Lists websites, each with a subscription toggle image whose drawable depends on the subscribed
 * flag and on whether the theme is the black or the white style. getView stores the website id and
 * row position as tags on the toggle, and the toggle's click listener reads them back and
 * broadcasts them under action "receiver_website". The adapter never changes the subscribed flag
 * itself, so the toggle's image changes only when the row is bound again.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.db.bean.WebsiteDao;

import java.util.List;

public class SubscibeWebsiteListAdapter extends BaseListAdapter<WebsiteDao> {

	private LayoutInflater inflater;
	/**
	 * Last row bound by getView, overwritten on each call.
	 */
	private WebsiteDao website;
	private List<WebsiteDao> mWebsiteList;
	/**
	 * If this matches neither style, the toggle background is not set, so a recycled row keeps the
	 * image of its previous position.
	 */
	private int mTheme;// 当前app的主题

	public SubscibeWebsiteListAdapter(Context context, List<WebsiteDao> list, int theme) {
		super(context, list, 0);
		this.mContext = context;
		this.mWebsiteList = list;
		this.mTheme = theme;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subscibe, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		website = mWebsiteList.get(position);
		holder.mTvTitle.setText(website.getName());
		// Tags are reset on every bind, so a recycled toggle always carries the current row's id
		// and position when clicked.
		holder.mIvSubscibe.setTag(R.id.subscribe_tag_websiteid, website.getWebsiteId());
		holder.mIvSubscibe.setTag(R.id.subscribe_tag_position, position);
		if (website.isSubscibed()) {
			if (R.style.AppTheme_Black == mTheme) {
				holder.mIvSubscibe.setBackgroundResource(R.drawable.ic_subscibe_checked_black);
			} else if (R.style.AppTheme_White == mTheme) {
				holder.mIvSubscibe.setBackgroundResource(R.drawable.ic_subscibe_checked_white);
			}
		} else {
			if (R.style.AppTheme_Black == mTheme) {
				holder.mIvSubscibe.setBackgroundResource(R.drawable.ic_subscibe_normal_black);
			} else if (R.style.AppTheme_White == mTheme) {
				holder.mIvSubscibe.setBackgroundResource(R.drawable.ic_subscibe_normal_white);
			}
		}

		holder.mIvSubscibe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("receiver_website");
				// Both extras are sent as strings via toString, so receivers must read them as
				// strings rather than ints.
				intent.putExtra("position", v.getTag(R.id.subscribe_tag_position).toString());
				intent.putExtra("website_id", v.getTag(R.id.subscribe_tag_websiteid).toString());
				mContext.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {

		public TextView mTvTitle; // 技术网站名
		public ImageView mIvSubscibe; // 点击订阅网站的小框

		void init(View view) {
			mTvTitle = (TextView) view.findViewById(R.id.tv_subscibe_title);
			mIvSubscibe = (ImageView) view.findViewById(R.id.iv_subscibe_subscibe);
		}
	}
}
