/*
 * Shows one article's comments in a pull-to-refresh list, ten per page, and lets the user write or
 * reply to a comment, like a comment, and mark or like the article. onCreate reads the article id
 * and comment count from the Intent, registers the broadcast receiver, wires the views in initView
 * and requests page 1. Reaching the last item requests the next page only while canLoadingMore is
 * set. Reply and like requests arrive as broadcasts that set reply or update the shared mComments
 * list before anything is posted. Sending a comment posts it with the current reply id, then
 * resets mPage to 1 and reloads the list.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.CommentsAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Comment;
import com.synolix.zhaike.util.StringUtil;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

public class CommentReadActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The input bar and the tab bar are shown in turn; onBackPressed checks whether the input bar
	 * is visible to choose between closing it and finishing.
	 */
	@InjectView(R.id.ll_comment_sent)
	LinearLayout mLlSent;
	@InjectView(R.id.ll_comment_tab)
	LinearLayout mLlTab;
	@InjectView(R.id.et_comment_content)
	private EditText mEtContent;
	@InjectView(R.id.btn_comment_send)
	private Button mBtnSend;
	// 收藏按钮
	@InjectView(R.id.iv_article_tab_mark)
	ImageView mIvTabMark;
	// 点赞按钮
	@InjectView(R.id.iv_article_tab_great)
	ImageView mIvTabZan;
	// 评论数
	@InjectView(R.id.tv_commentactivity_comment_num)
	TextView mTvCommentsNum;
	// 写评论按钮
	@InjectView(R.id.tv_article_tab_write_comments)
	TextView mTvWriteComments;
	// 刷新ListView
	@InjectView(R.id.lv_comments)
	private PullToRefreshListView mPullRefreshListView;
	private ListView mActualListView;
	// listView的空view
	private RelativeLayout mRlEmpty;
	// listView里底部加载更多的view
	private LinearLayout moreView;

	// 页数
	private int mPage = 1;


	/**
	 * Read once from the Intent to fill the count label; later counts reach the label through
	 * requestCommentNum after a successful post.
	 */
	private int commentNum;

	/**
	 * Taken from the "article_id" extra and placed in every request URL and in the mark and like
	 * calls.
	 */
	private String articleId;

	// 是否可以加载更多评论，即判断评论是否全部拉完
	private boolean canLoadingMore = false;

	// 评论列表
	private List<Comment> mComments;
	// 评论adapter
	private CommentsAdapter mCommentsAdapter;
	// 回复Id
	private String reply = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_liked");
		// Both actions go to the single receiver field, and only senders holding
		// StringConstant.PERMISSION_BROADCAST can reach it.
		registerReceiver(receiver, filter, StringConstant.PERMISSION_BROADCAST, null);

		IntentFilter filterReply = new IntentFilter();
		filterReply.addAction("receiver_comment_reply");
		registerReceiver(receiver, filterReply, StringConstant.PERMISSION_BROADCAST, null);
		setContentView(R.layout.activity_comment_read);
		SkinManager.getInstance().register(this);
		View vsent = LayoutInflater.from(this).inflate(R.layout.view_sent, null);
		SkinManager.getInstance().injectSkin(vsent);
		View vtab = LayoutInflater.from(this).inflate(R.layout.view_tab, null);
		SkinManager.getInstance().injectSkin(vtab);

		Intent intent = getIntent();

		articleId = intent.getStringExtra("article_id");
		// Defaults to 0 when the extra is missing, so the label then reads "评论( 0 )".
		commentNum = intent.getIntExtra("comment_num", 0);
		mTvCommentsNum.setText("评论" + "( " + commentNum + " )");
		initView();
		// mPage is still 1 here, so the response replaces the list instead of appending to it.
		requestComments(articleId, mPage, getConfig().getUserInfo().getUserId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment_send:
			// Input made only of whitespace trims to empty, so the field is cleared and nothing is
			// posted.
			String comment = mEtContent.getText().toString().trim();
			// 判断评论内容是否为空
			if (!StringUtil.isEmpty(comment)) {
				postComment(getConfig().getUserInfo().getUserId(), reply, comment, mTvCommentsNum, articleId, mLlSent, mLlTab);
			} else {
				mEtContent.setText("");
			}
			break;
		// 收藏
		case R.id.iv_article_tab_mark:
			// A user id equal to defaultUserId means no one is logged in; mark, write and like
			// then open LoginActivity and return with no change.
			if (getConfig().getUserInfo().getUserId() == defaultUserId) {
				startActivity(new Intent(mContext, LoginActivity.class));
				return;
			}
			// The icon switches at once, before the server answers; isMark is not declared here
			// and this branch does not change it.
			if (isMark) {
				// 取消收藏
				mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal);
				// 取消收藏
				deleteMarkArticleDB(articleId);
				// 发送取消收藏给服务器
				postMarkCancel(getConfig().getUserInfo().getUserId(), articleId);

			} else {
				// 收藏
				mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked);
				// The mark time is the current time in epoch milliseconds, stored as a string.
				String markTime = String.valueOf(new Date().getTime());
				addToMarkedArticleDB(article, markTime);
				// 发送收藏给服务器
				postMark(getConfig().getUserInfo().getUserId(), articleId);

			}
			break;
		// 点击进行评论
		case R.id.tv_article_tab_write_comments:
			if (defaultUserId == getConfig().getUserInfo().getUserId()) {
				startActivity(new Intent(mContext, LoginActivity.class));
				return;
			}
			openSentAndDismissTab(mLlSent, mLlTab, mEtContent);
			// Resetting reply to "0" keeps a new top-level comment from being sent as a reply to a
			// comment chosen earlier through the reply broadcast.
			reply = "0";
			break;
		// 点击进行点赞
		case R.id.iv_article_tab_great:
			if (getConfig().getUserInfo().getUserId() == defaultUserId) {
				startActivity(new Intent(mContext, LoginActivity.class));
				return;
			}
			if (isLike) {
				// 取消点赞
				mIvTabZan.setImageResource(R.drawable.ic_article_tab_great_normal);
				// 发送取消点赞给服务器
				postLikeCancel(getConfig().getUserInfo().getUserId(), articleId);
			} else {
				// 点赞
				mIvTabZan.setImageResource(R.drawable.ic_article_tab_great_checked);
				// 发送点赞给服务器
				postLike(articleId, getConfig().getUserInfo().getUserId());
			}
			break;
		}

	}

	public void finish() {
		super.finish();
		// The transition is set after super.finish, so every exit animates, including the one
		// triggered by pulling down the list.
		overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
	}

	public void onBackPressed() {
		// Back first closes an open input bar and only finishes when the tab bar is already
		// showing.
		if (mLlSent.isShown()) {
			dismissSentAndOpenTab(mLlSent, mLlTab);
		} else {
			finish();
		}
	}

	/**
	 * Uses the injected views, so it runs after setContentView in onCreate.
	 */
	private void initView() {
		mIvTabMark.setOnClickListener(this);
		mIvTabZan.setOnClickListener(this);
		mTvWriteComments.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		// 刷新初始化点赞和收藏状态
		setStatus(isMark, isLike, mIvTabMark, mIvTabZan);
		mComments = new ArrayList<Comment>();

		// 下拉时的提示文字
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("跳回正文");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("跳回正文");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("跳回正文");
		// The black theme uses its own loading animation.
		if (mTheme == R.style.AppTheme_Black) {
			mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(CommentReadActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				finish();
			}
		});
		// 加载更多
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The flag is cleared right after the request, so repeated last-item callbacks
				// while a page loads cannot request it again; onSuccess sets the flag again only
				// when another page may follow.
				if (canLoadingMore) {
					mPage++;
					requestComments(articleId, mPage, getConfig().getUserInfo().getUserId());
					canLoadingMore = false;
				}
			}
		});
		// 需要把ListView当作普通的listview来使用
		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);

		// empty时显示的view
		mRlEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);
		// adapter
		if (mComments == null) {
			mComments = new ArrayList<Comment>();
		}
		// The adapter holds this same list instance, which requestComments changes in place before
		// notifyDataSetChanged, so mComments must not be reassigned.
		mCommentsAdapter = new CommentsAdapter(this, mComments, mTheme);
		mActualListView.setAdapter(mCommentsAdapter);
	}

	/**
	 * 请求评论
	 * 
	 * @param page
	 */
	private void requestComments(final String articleId, final int page, final int userId) {
		showProgressDialog(R.string.text_null, R.string.dialog_loading);
		// Builds "article-<id>?page=<page>&size=10&currentUser=<user>"; for id "42", page 2 and
		// user 7 the query is "page=2&size=10&currentUser=7".
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(articleId);
		requestBody.append("?");
		requestBody.append("page=");
		requestBody.append(page);
		requestBody.append("&");
		requestBody.append("size=");
		requestBody.append(10);
		requestBody.append("&");
		requestBody.append("currentUser=");
		requestBody.append(userId);
		String url = "http://api.example/htnewsroom/comment/article-" + requestBody.toString();

		FinalHttp fh = new FinalHttp();
		System.out.println(url);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				try {
					BaseResult<List<Comment>> item =gson.fromJson(String.valueOf(response), new TypeToken<BaseResult<List<Comment>>>(){}.getType());
					// The dialog is dismissed as soon as parsing succeeds, before either result
					// branch runs.
					dismissProgressDialog();

					// 成功
					if (item.isSuccess()) {
						// 成功获取评论，不为空
						if (item.getData() != null && item.getData().size() != 0) {
							mActualListView.setEmptyView(mRlEmpty);
							// 清空数据重新加载
							if (1 == page) {
								mComments.clear();
								mComments.addAll(item.getData());
							} else {
								// 追加到列表末尾
								mComments.addAll(item.getData());
								
							}

							// A non-empty page first assumes more may follow and adds the footer;
							// the size check below can undo both.
							canLoadingMore = true;

							moreView();

							// 不足一页说明评论已全部加载
							if (item.getData() != null && 10 > item.getData().size()) {
								// 移除加载更多
								if (null != moreView && null != mActualListView.findViewWithTag("more")) {
									mActualListView.removeFooterView(moreView);
								}
								canLoadingMore = false;
							}
							// 刷新适配器
							mCommentsAdapter.notifyDataSetChanged();
						} else {
							mActualListView.setEmptyView(mRlEmpty);
							if (mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
							}
						}
					} else {
						// Errors carrying ERROR_ACCESS_ERROR show no dialog; other errors show the
						// server's message.
						if(!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())){
							showTipsDialog(getString(R.string.dialog_tips),
									item.getMsg());
						}
					}
				} catch (JsonSyntaxException e) {
					
					// 提示服务器错误
					showCenterToast(R.string.toast_server_error);
					// The dialog is dismissed here as well, because a parse failure skips the
					// dismiss call inside the try.
					dismissProgressDialog();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				// 显示网络错误对话框
				showConnectErrorDialog(errorNo);
			}
		});
	}

	/**
	 * 添加底部加载更多的view
	 */
	private void moreView() {
		// Adds the footer only if none was inflated yet and the list reports exactly one footer;
		// the "more" tag lets requestComments find it before removing it.
		if (moreView == null && mActualListView.getFooterViewsCount() == 1) {
			moreView = (LinearLayout) View.inflate(this, R.layout.view_more, null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}

	/**
	 * 评论点赞
	 * 
	 * @param userId用户id
	 *            ，commentId评论id
	 */
	private void postCommentLike(final int userId, final String commentId) {
		// Builds "<commentId>/user-<userId>/like"; for comment "c9" and user 7 the path is
		// "comment/c9/user-7/like".
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(commentId);
		requestBody.append("/");
		requestBody.append("user-");
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("like");

		String url = "http://api.example/htnewsroom/comment/" + requestBody.toString();
		System.out.println(url);

		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<Integer>  item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>(){}.getType());
					dismissProgressDialog();

					// The receiver has already raised the local like count; a failed response only
					// shows a dialog and leaves that local change in place.
					if (!item.isSuccess()) {
						if(!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())){
							showTipsDialog(getString(R.string.dialog_tips),
									item.getMsg());
						}
					}
				} catch (JsonSyntaxException e) {
					// 提示服务器错误
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				// 显示网络错误对话框
				showConnectErrorDialog(errorNo);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver before super.onDestroy, so broadcasts no longer reach an
		// activity that is being torn down.
		unregisterReceiver(receiver);
		SkinManager.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 回复评论
			if (action.equals("receiver_comment_reply")) {
				// A logged-out user trying to reply clears the home radio group's selection with
				// check(-1) and is sent to LoginActivity.
				if (defaultUserId == getConfig().getUserInfo().getUserId()) {
					// 将首页的点击取消
					HomeActivity.homeRg.check(-1);
					startActivity(new Intent(mContext, LoginActivity.class));
					return;
				}
				// The stored comment id becomes the reply value of the next post, until the write
				// button resets it to "0".
				reply = intent.getStringExtra("commentId");
				openSentAndDismissTab(mLlSent, mLlTab, mEtContent);
			} else if (action.equals("receiver_liked")) {
				// 点赞评论
				// 点赞条目位置
				String position = intent.getStringExtra("position");
				String commentId = intent.getStringExtra("commentId");
				int index;
				try {
					// The position comes as a string; a non-numeric value or an index outside
					// mComments ends handling with no effect.
					index = Integer.parseInt(position);
				} catch (NumberFormatException e) {
					return;
				}
				if (index < 0 || index >= mComments.size()) {
					return;
				}
				// A comment already liked only shows a toast and sends no request.
				if (mComments.get(index).getIsLike() != 0) {
					showCenterToast(R.string.toast_comment_already_exit);
					return;
				}
				// 本地更新点赞数据
				mComments.get(index).setIsLike(1);
				// The count is raised locally, for example from 3 to 4, so the list updates before
				// the server answers.
				mComments.get(index).setLikeCount(mComments.get(index).getLikeCount() + 1);
				mCommentsAdapter.notifyDataSetChanged();
				// 发送点赞给服务器
				postCommentLike(getConfig().getUserInfo().getUserId(), commentId);
			}
		}

	};

	/**
	 * 发表评论
	 * 
	 * @param String
	 *            articleId 文章Id,int userId 用户Id,String comment 评论内容,TextView
	 *            commentsnum 评论数
	 */
	public void postComment(final int userId, final String reply, final String comment, final TextView commentNum, final String articleId, final LinearLayout sent,
			final LinearLayout tab) {
		// Builds "user-<userId>/article-<id>/add?comment=<text>&" followed by PARAME_REPLY and the
		// reply id, with "0" for a top-level comment.
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("article-");
		requestBody.append(articleId);
		requestBody.append("/");
		requestBody.append("add");
		requestBody.append("?");
		requestBody.append("comment=");
		// 评论内容特殊字符转码
		requestBody.append(StringUtil.encodeTwo(StringUtil.formatComment(comment)));
		requestBody.append("&");
		requestBody.append(UrlConstant.PARAME_REPLY);
		requestBody.append(reply);

		String url = "http://api.example/htnewsroom/comment/user-" + requestBody.toString();
		System.out.println(url);

		FinalHttp fh = new FinalHttp();
		fh.post(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<Integer>  item =  gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>() {}.getType());
					// 评论成功
					if (item.isSuccess()) {
						// 更新评论数
						requestCommentNum(articleId, commentNum);
						// 重新请求一次评论
						mPage = 1;
						requestComments(articleId, mPage, userId);
						dismissSentAndOpenTab(sent, tab);
						mEtContent.setText("");
						showCenterToast(R.string.text_comment_success);
					} else {
						// A rejected comment keeps the input bar and its text, so the user can
						// edit and resend.
						showTipsDialog(getString(R.string.dialog_tips),
								item.getMsg(),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dismissTipsDialog();
									}
								});
					}
				} catch (JsonSyntaxException e) {
					// 提示服务器错误
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				// 显示网络错误对话框
				showConnectErrorDialog(errorNo);
			}
		});
	}

}
