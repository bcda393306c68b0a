/*
 * Shows the detail screen for one notification. The launching intent carries a type and an id: the
 * type picks either the reply table with its title or the system-message table with its title, and
 * the id is queried against that table. Both branches then set the user name, date and content
 * views to empty text, and a SQLException from either query is only printed.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;

import java.sql.SQLException;

import roboguice.inject.InjectView;

public class NotificationDetailActivity extends BaseActivity {

	@InjectView(R.id.tv_title_title)
	private TextView mTvTitle;
	
	@InjectView(R.id.tv_title_back)
	private TextView mTvBack;

	@InjectView(R.id.tv_notification_detail_user_name)
	private TextView mTvUserName;

	@InjectView(R.id.tv_notification_detail_date)
	private TextView mTvDate;

	@InjectView(R.id.tv_notification_detail_content)
	private TextView mTvContent;	
	
	private String type;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);

		initView();
	}


	private void initView() {
		enableBack();
		enableTitle();

		// 获取通知详情页显示类型
		Intent intent = getIntent();
		type = intent.getStringExtra(StringConstant.PARAME_INFO_TYPE);
		// A missing id extra reads as 0.
		id = intent.getIntExtra(StringConstant.PARAME_INFO_ID, 0);

		// The constant is the receiver of equals, so a missing type extra is null and falls
		// through to the system-message branch.
		if (StringConstant.PARAME_INFO_TYPE_REPLY_INFO.equals(type)) {
			try {
				// 评论回复详情
				setTitle(R.string.text_notification_reply);		
				mNotificationDao.queryBuilder().where().eq("id", id).query();
				mTvUserName.setText("");
				mTvDate.setText("");
				mTvContent.setText("");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// 系统消息详情
				setTitle(R.string.text_notification_sys_info);		
				mSysInfoDao.queryBuilder().where().eq("id", id).query();
				mTvUserName.setText("");
				mTvDate.setText("");
				mTvContent.setText("");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}

}
