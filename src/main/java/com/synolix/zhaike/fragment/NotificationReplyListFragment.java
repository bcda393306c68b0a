/*
 * Shows the same reply list as a fragment. onCreateView inflates the layout, loads all replies
 * through the inherited DAO into mReplies, then initView binds the adapter over that same list. A
 * tap marks the reply read and opens the detail activity through mActivity with the reply type and
 * id, and a long press deletes the row from both the database and the list.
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
import com.synolix.zhaike.adapter.NotificationReplyListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.ReplyDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationReplyListFragment extends BaseFragment {

	private ListView mLvReplies;

	private NotificationReplyListAdapter mReplyListAdapter;
	/**
	 * This empty default stays when the DAO is null, so the list shows nothing instead of being
	 * built over null.
	 */
	private List<ReplyDao> mReplies = new ArrayList<ReplyDao>();

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_notification_replies, null);

		if (mReplyDao != null) {
			mReplies = mReplyDao.queryForAll();
		}

		initView();
		return mView;
	}

	private void initView() {
		// Needs mView inflated first, which is why onCreateView calls initView only after inflate.
		mLvReplies = (ListView) mView.findViewById(R.id.lv_notification_Replies);
		mReplyListAdapter = new NotificationReplyListAdapter(mActivity, mReplies, getConfig().getTheme());
		mLvReplies.setAdapter(mReplyListAdapter);
		mLvReplies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Deleting by the id at this position must come before removing the entry, since
				// removal shifts later items down.
				mReplyDao.deleteById(mReplies.get(position).getId());
				mReplies.remove(position);
				mReplyListAdapter.notifyDataSetChanged();
				// True consumes the long press, so onItemClick is not also triggered.
				return true; // 是否屏蔽点击
			}
		});
		mLvReplies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateReplyDB(mReplies.get(position).getId());
				// 跳转到详情页
				Intent intent = new Intent(mActivity, NotificationDetailActivity.class);
				intent.putExtra(StringConstant.PARAME_INFO_TYPE, StringConstant.PARAME_INFO_TYPE_REPLY_INFO);
				intent.putExtra(StringConstant.PARAME_INFO_ID, mReplies.get(position).getId());
				mActivity.startActivity(intent);
			}
		});
	}

	private void updateReplyDB(int id) {
		try {
			// Queries by id and flags the first match read; an SQLException is printed and the
			// click handler still opens the detail screen.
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
