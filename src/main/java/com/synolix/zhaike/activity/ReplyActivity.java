/*
 * Shows every stored reply in a list. A tap marks the reply read in the database and opens the
 * detail screen, and a long press deletes it. onCreate loads the replies into mReplies before
 * initView, so the adapter is built over that same list object, and both listeners then change
 * this list and the database by list position.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.NotificationReplyListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.ReplyDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ReplyActivity extends BaseActivity {

	@InjectView(R.id.lv_replies)
	private ListView mLvReplies;

	private NotificationReplyListAdapter mReplyListAdapter;
	/**
	 * Starts empty so that, when the DAO is null, the adapter still gets a list and shows no rows.
	 */
	private List<ReplyDao> mReplies = new ArrayList<ReplyDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);

		if (mReplyDao != null) {
			mReplies = mReplyDao.queryForAll();
		}

		initView();
	}

	private void initView() {
		enableBack();
		enableTitle();
		setTitle(R.string.text_title_notification);

		mReplyListAdapter = new NotificationReplyListAdapter(mContext, mReplies, getConfig().getTheme());
		mLvReplies.setAdapter(mReplyListAdapter);
		mLvReplies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is deleted by the id read at this position before the entry is removed,
				// because removing first would shift the next reply into this position.
				mReplyDao.deleteById(mReplies.get(position).getId());
				mReplies.remove(position);
				mReplyListAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so the tap listener does not also run.
				return true; // 是否屏蔽点击
			}
		});
		mLvReplies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateReplyDB(mReplies.get(position).getId());
				// 跳转到详情页
				Intent intent = new Intent(mContext, NotificationDetailActivity.class);
				intent.putExtra(StringConstant.PARAME_INFO_TYPE, StringConstant.PARAME_INFO_TYPE_REPLY_INFO);
				intent.putExtra(StringConstant.PARAME_INFO_ID, mReplies.get(position).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Looks the reply up again by id, flags the first match read and writes it back with
	 * createOrUpdate; an SQLException is only printed.
	 */
	private void updateReplyDB(int id) {
		try {
			List<ReplyDao> replies = mReplyDao.queryBuilder().where().eq("id", id).query();
			if (replies.get(0) != null) {
				replies.get(0).setRead(true);
				mReplyDao.createOrUpdate(replies.get(0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
