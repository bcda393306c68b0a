/*
 * Shows the current user's comment and like notifications in a pull-to-refresh list, with a reply
 * box at the bottom for answering one of them. On creation it fetches notices from the server and
 * writes each one into the local store, tagged with its type and the user. It then reloads the
 * list from that store, so the screen shows stored rows rather than the raw response. A broadcast
 * carrying a comment id and an article id opens the reply box, and the send button posts the
 * comment with those ids. Layout resize events go through a Handler that hides the reply box when
 * the root view grows.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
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
import com.synolix.zhaike.adapter.NoticeListAdapter;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.NoticeDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Notice;
import com.synolix.zhaike.net.pojo.NoticeItem;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * 文章评论和点赞的提醒（底部为评论功能）
 */
public class NotificationActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * BIGGER and SMALLER are the resize direction carried in Message.arg1. MSG_RESIZE is the only
     * message kind InputHandler acts on.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private static final int MSG_RESIZE = 1;
    
    /**
     * Empty-state view, made visible by setNoticeList when the user has no stored notices and
     * hidden otherwise.
     */
    @InjectView(R.id.rv_no_notice)
    RelativeLayout rvNoNotice;
    private RelativeLayout mRlEmpty;
    
    @InjectView(R.id.lv_notifications)
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    @InjectView(R.id.iv_notification_back)
    private ImageView ivBack;
    @InjectView(R.id.tv_notification_clear)
    private TextView tvClear;
    @InjectView(R.id.btn_comment_send)
    private Button mBtnSend;
    @InjectView(R.id.et_comment_content)
    private EditText mEtContent;
    @InjectView(R.id.ll_comment_sent)
    LinearLayout mLlSent;
    private NoticeListAdapter mAdapter;

    /**
     * Backing list shared with mAdapter. setNoticeList clears and refills it in place, so the
     * adapter keeps seeing the same list object.
     */
    private List<NoticeDao> mNotices;
    /**
     * The comment and article being replied to, both set by receiveReply. Both start as "0", so a
     * send before any broadcast passes "0" for each.
     */
    private String reply = "0";
    private String articleId = "0";

    /**
     * Built by a field initializer while the activity is constructed on the main thread, so its
     * messages run on the UI thread where views may be changed.
     */
    private InputHandler mHandler = new InputHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filterReply = new IntentFilter();
        filterReply.addAction("receiver_notice_reply");
        // Only senders holding StringConstant.PERMISSION_BROADCAST can deliver to this receiver.
        // The matching unregister is in onDestroy.
        registerReceiver(receiveReply, filterReply, StringConstant.PERMISSION_BROADCAST, null);
        setContentView(R.layout.activity_notification);
        ResizeLayout root = (ResizeLayout) findViewById(R.id.root_notice_layout);
        root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Only a strict drop in height counts as SMALLER. For example, 1200 to 700 gives
                // SMALLER, while equal heights or 700 to 1200 give BIGGER.
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                // The listener only posts a message; InputHandler does the view change.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
        initView();
        // The progress dialog shown above is dismissed inside this request's success, parse-error
        // or failure callbacks.
        requestNotificationInfo(getConfig().getUserInfo().getUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_notification_back:
            dismissSent(mLlSent);
            finish();
            break;
        case R.id.tv_notification_clear:
            // Deletes every stored notice of the current user, then reloads; the list comes back
            // empty, so rvNoNotice becomes visible.
            int userid = getConfig().getUserInfo().getUserId();
            mNoticeDao.delete(mNoticeDao.queryForEq("userId", userid));
            setNoticeList(userid);
            break;
        case R.id.btn_comment_send:
            // Blank or whitespace-only input is not sent, but the box is still cleared and hidden
            // either way.
            String comment = mEtContent.getText().toString().trim();
            if (!StringUtil.isEmpty(comment)) {
                postComment(getConfig().getUserInfo().getUserId(), reply, comment,
                        articleId, mLlSent);
            }
            mEtContent.setText("");
            dismissSent(mLlSent);
            break;
        default:
            break;
        }

    }

    /**
     * 收到回复某条评论的广播后，打开底部评论输入框
     */
    BroadcastReceiver receiveReply = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onCreate is handled. The commentId and article_id
            // extras become the targets of the next send.
            if (intent.getAction().equals("receiver_notice_reply")) {
                reply = intent.getStringExtra("commentId");
                articleId = intent.getStringExtra("article_id");
                openSent(mLlSent, mEtContent);
            }
        }

    };

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiveReply);
        super.onDestroy();
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mNotices = new ArrayList<NoticeDao>();
        // 下拉刷新
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Under the black theme, the pull indicator uses a dark loading animation.
        if (BaseActivity.mTheme == R.style.AppTheme_Black) {
            mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
        }
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label is the current date and time in abbreviated form, set at
                // the moment the pull starts.
                String label = DateUtils.formatDateTime(NotificationActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // GetDataTask waits in the background, then re-requests notices on the UI thread.
                new GetDataTask().execute();
            }

        });

        mActualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(mActualListView);

        mRlEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);

        if (mNotices == null) {
            mNotices = new ArrayList<NoticeDao>();
        }
        mAdapter = new NoticeListAdapter(this, mNotices);
        mActualListView.setAdapter(mAdapter);
    }

    /**
     * Builds the path "user-" + userId + "/" + UrlConstant.PARAME_MESSAGE and sends a GET. For
     * userId 42, the part after the base is "user-42/" followed by that constant.
     */
    private void requestNotificationInfo(final int userId) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append(userId);
        requestBody.append("/");
        requestBody.append(UrlConstant.PARAME_MESSAGE);
        String url = "http://zkread.example/htnewsroom/notice/user-" + requestBody.toString();
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<Object> ajax = new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                try {
                    // A malformed body throws JsonSyntaxException and lands in the catch below,
                    // which shows a server-error toast.
                    BaseResult<Notice> item = gson.fromJson(String.valueOf(obj),
                            new TypeToken<BaseResult<Notice>>() {
                            }.getType());
                    dismissProgressDialog();
                    // Comments are stored with type 0 and likes with type 1. The read marker is
                    // posted only when at least one comment arrived. The list is reloaded after
                    // both loops, so it reflects the store.
                    if (item.isSuccess()) {
                        if (item.getData().getComment() != null) {
                            // 0: 评论
                            for (NoticeItem notice : item.getData().getComment()) {
                                addToNoticeDB(notice, 0, userId);
                            }
                            if (item.getData().getComment().size() != 0) {
                                setMsgReaded(userId);
                            }
                        }
                        if (item.getData().getLike() != null) {
                            // 1: 点赞
                            for (NoticeItem notice : item.getData().getLike()) {
                                addToNoticeDB(notice, 1, userId);
                            }
                        }
                        setNoticeList(userId);
                    } else {
                        // Error codes other than UrlConstant.ERROR_ACCESS_ERROR are shown in a
                        // tips dialog; that one code is passed over silently.
                        if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
                            showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
                        }
                    }

                } catch (JsonSyntaxException e) {
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialog();
                showConnectErrorDialog(errorNo);
            }
        };

        fh.get(url, ajax);
    }

    /**
     * Copies a server item into a stored row for userId. For comments (type 0), the avatar, name
     * and id come from the reply user. For likes, the avatar and name are the liker's, and the
     * reply user id is left unset. The row is written with createOrUpdate.
     */
    private void addToNoticeDB(NoticeItem notice, int type, int userId) {
        NoticeDao noticeDao = new NoticeDao();
        noticeDao.setArticleId(notice.getArticleId());
        noticeDao.setComment(notice.getComment());
        noticeDao.setCommentId(notice.getCommentId());
        noticeDao.setCreateTime(notice.getCreateTime());
        noticeDao.setType(type);
        noticeDao.setOriginalComment(notice.getOriginalComment());
        noticeDao.setUserId(userId);
        noticeDao.setTitle(notice.getTitle());
        if (type == 0) {
            noticeDao.setAvatar(notice.getReplyUserAvatar());
            noticeDao.setReplyUserName(notice.getReplyUserName());
            noticeDao.setReplyUserId(notice.getReplyUserId());
        } else {
            noticeDao.setAvatar(notice.getAvatar());
            noticeDao.setReplyUserName(notice.getUserName());
        }
        mNoticeDao.createOrUpdate(noticeDao);
    }

    /**
     * Replaces the shown list with the user's stored rows in reverse query order. For example,
     * rows returned as [a, b, c] are shown as [c, b, a]. It then toggles the empty view and
     * notifies the adapter.
     */
    private void setNoticeList(int userId) {
        mNotices.clear();
        List<NoticeDao> notices = mNoticeDao.queryForEq("userId", userId);
        Collections.reverse(notices);
        mNotices.addAll(notices);
        if (mNotices.size() == 0) {
            rvNoNotice.setVisibility(View.VISIBLE);
        } else {
            rvNoNotice.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * POSTs to "user-" + userId + "/" + UrlConstant.PARAME_INIT with no body. It is called after a
     * fetch that returned comments. The callbacks only report errors; a success changes nothing on
     * screen.
     */
    private void setMsgReaded(final int userId) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append(userId);
        requestBody.append("/");
        requestBody.append(UrlConstant.PARAME_INIT);
        String url = "http://zkread.example/htnewsroom/comment/user-" + requestBody.toString();
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<Object> ajax = new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                try {
                    BaseResult<Integer> item = gson.fromJson(String.valueOf(obj),
                            new TypeToken<BaseResult<Integer>>() {
                            }.getType());
                    // Also dismisses the progress dialog, which may already have been dismissed by
                    // the notice request.
                    dismissProgressDialog();
                    if (!item.isSuccess()) {
                        if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
                            showTipsDialog(getString(R.string.dialog_tips), item.getMsg());
                        }
                    }

                } catch (JsonSyntaxException e) {
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialog();
                showConnectErrorDialog(errorNo);
            }
        };
        fh.post(url, ajax);
    }

    /**
     * Drives a pull refresh. doInBackground sleeps three seconds and returns mNotices unchanged;
     * onPostExecute ignores that result.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NoticeDao>> {

        @Override
        protected List<NoticeDao> doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(3000);
            }
            catch (InterruptedException e) {
            }
            return mNotices;
        }

        @Override
        protected void onPostExecute(List<NoticeDao> result) {
            // The request starts here, and the spinner stops on the next line without waiting for
            // the response. The list updates later, when the response arrives.
            requestNotificationInfo(getConfig().getUserInfo().getUserId());
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Builds "user-{userId}/article-{articleId}/add?comment={text}&" + UrlConstant.PARAME_REPLY +
     * "{reply}" and POSTs it. The ids are escaped with Uri.encode, and the text is formatted and
     * then encoded by StringUtil. For userId 7, article "15" and reply "0", the path starts
     * "user-7/article-15/add?comment=".
     */
    public void postComment(int userId, String reply, String comment, String articleId,
            final LinearLayout sent) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append(userId);
        requestBody.append("/");
        requestBody.append("article-");
        requestBody.append(Uri.encode(articleId));
        requestBody.append("/");
        requestBody.append("add");
        /**
         * 此处加入全部转码
         */
        requestBody.append("?");
        requestBody.append("comment=");
        requestBody.append(StringUtil.encodeTwo(StringUtil.formatComment(comment)));
        requestBody.append("&");
        requestBody.append(UrlConstant.PARAME_REPLY);
        requestBody.append(Uri.encode(reply));
        String url = "http://zkread.example/htnewsroom/comment/user-" + requestBody.toString();
        System.out.println(url);
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<Object> ajax = new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                try {
                    BaseResult<Integer> item = gson.fromJson(String.valueOf(obj),
                            new TypeToken<BaseResult<Integer>>() {
                            }.getType());
                    // On success, the reply box is hidden and the adapter is notified. mNotices
                    // itself is not changed here.
                    if (item.isSuccess()) {
                        dismissSent(sent);
                        showCenterToast(R.string.text_comment_success);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The server's message is shown with a button that only dismisses the
                        // dialog.
                        showTipsDialog(getString(R.string.dialog_tips), item.getMsg(),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismissTipsDialog();
                                    }

                                });
                    }
                } catch (JsonSyntaxException e) {
                    // A parse error shows a toast; the reply box stays open.
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialog();
                showConnectErrorDialog(errorNo);
            }
        };
        fh.post(url, ajax);
    }

    /**
     * Handles resize messages on the UI thread.
     */
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RESIZE:
                /**
                 * 对软键盘弹出重绘界面的处理
                 */
                if (msg.arg1 == BIGGER) {
                    // When the root grows, the reply box is hidden if it is on screen. isShown
                    // also requires every ancestor to be visible. Shrinking leaves the box as it
                    // is.
                    if (mLlSent != null && mLlSent.isShown()) {
                        mLlSent.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    }
}
