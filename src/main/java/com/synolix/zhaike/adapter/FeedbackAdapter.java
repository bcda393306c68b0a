/*
 * Shows a feedback conversation, one Message per row, choosing between a user layout and a zhaike
 * layout by the message's type. Every getView call inflates a fresh row and ignores the passed
 * view, so a recycled row of the other layout is never reused.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.net.pojo.Message;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.CircularImage;

import java.util.List;

public class FeedbackAdapter extends BaseListAdapter<Message> {

	private List<Message> mMessages;
	private LayoutInflater inflater;
	private Intent intent;
	private Message message;
	// 用户类型（0代表从用户发出的消息,1代表从摘客发出的消息）
	private String userType = "0";
	private String ZKType = "1";

	public FeedbackAdapter(Context context, List<Message> list) {
		super(context, list, 0);
		mContext = context;
		mMessages = list;
		initImageUtil();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		message = mMessages.get(position);
		// Only the type string "0" picks the user layout; any other value, including null, picks
		// the zhaike layout, so "1" and "2" both go there.
		if (userType.equals(message.getType())) {
			v = inflater.inflate(R.layout.item_feedback_user, null);
		} else {
			v = inflater.inflate(R.layout.item_feedback_zhaike, null);
		}
		ViewHolder vh = new ViewHolder();
		vh.init(v);
		v.setTag(vh);
		// initImageUtil is called in the constructor before this reads the inherited imageLoader
		// and zhaikeOptions.
		imageLoader.displayImage(message.getHeadImgSrc(), vh.mCiHead,
				zhaikeOptions, null, null);
		// 内容
		vh.mTvContent.setText(message.getComment());
		// 日期（信息了发送的日期）
		vh.mTvAddedDate.setText(StringUtil
				.getTimeFormateForFeedBack(message.getAddedDate()));

		return v;
	}

	class ViewHolder {

		/** 用户头像 */
		public CircularImage mCiHead;
		/** 内容 */
		public TextView mTvContent;
		/** 添加日期 */
		public TextView mTvAddedDate;

		void init(View v) {
			mTvContent = (TextView) v.findViewById(R.id.tv_feedback_content);
			mCiHead = (CircularImage) v.findViewById(R.id.ci_feedback_head);
			mTvAddedDate = (TextView) v.findViewById(R.id.tv_feedback_addeddate);
		}
	}
}
