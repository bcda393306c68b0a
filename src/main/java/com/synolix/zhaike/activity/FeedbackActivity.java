/*
 * Shows a chat-style thread of the signed-in user's feedback messages and the replies to them, and
 * lets the user send new feedback. onCreate reads the user's name, email and avatar from the
 * config, binds the adapter to the shared messages list, then calls getFeedback once to load the
 * history. Both getFeedback and postfeedback add entries to that same list through setMSG from
 * their success callbacks, then notify the adapter and scroll to the end. Each request shows a
 * progress dialog that is dismissed on success, on parse error and on network failure.
 */
package com.synolix.zhaike.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.FeedbackAdapter;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.FeedBackEntity;
import com.synolix.zhaike.net.pojo.FeedbackReply;
import com.synolix.zhaike.net.pojo.Message;
import com.synolix.zhaike.net.pojo.Reply;
import com.synolix.zhaike.net.pojo.feedbackPost;
import com.synolix.zhaike.util.StringUtil;
import com.zhy.changeskin.SkinManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

import roboguice.inject.InjectView;

/**
 * <br>类描述: 意见反馈页面的Activity
 */
public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	public static final String TAG = "FeedbackActivity";
	@InjectView(R.id.et_feedback_content)
	private EditText mEtContent;
	// 发送按钮
	@InjectView(R.id.btn_feedback_send)
	private Button mBtnSend;
	@InjectView(R.id.lv_feedback_list)
	private ListView mLvMessage;
	/**
	 * Backing list of mFeedBackAdapter; entries are only appended or reordered in place, and
	 * changes appear only after notifyDataSetChanged.
	 */
	private List<Message> messages;
	private FeedbackAdapter mFeedBackAdapter;
	@InjectView(R.id.iv_feedback_back)
	private ImageView ivBack;
	/**
	 * Type codes stored on each Message: "0" marks the user's own entries, which carry the user's
	 * avatar, and "1" marks replies, which are added with an empty image source.
	 */
	private String userType = "0";// 用户留言
	private String ZKType = "1";// 站客回复
	private String userName;
	private String email;
	private String imgSrc;
	private int num = 0;
	private int size = 0;
	/**
	 * Status the send response must carry for the message to count as accepted and be shown
	 * locally.
	 */
	private String feedBackcStatus = "0";
	private List<FeedbackReply> myFeedbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 软键盘弹出时平移窗口
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_feedback_with_tiancan);
		SkinManager.getInstance().register(this);
		// Name, email and avatar are read once here and reused for every send and every user entry
		// added to the list.
		userName = getConfig().getUserInfo().getUserName();
		email = getConfig().getUserInfo().getEmail();
		imgSrc = getConfig().getUserInfo().getAvatar();
		initView();
		// History is loaded only here, since onRefresh has an empty body.
		getFeedback(getConfig().getUserInfo().getUserId());
	}

	@Override
	protected void onDestroy() {
		SkinManager.getInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * <br>功能简述:初始化显示
	 */
	private void initView() {
		ivBack.setOnClickListener(this);
		messages = new ArrayList<Message>();
		mBtnSend.setOnClickListener(this);
		// The adapter is given the same list instance, so later appends to messages reach it
		// without being set again.
		mFeedBackAdapter = new FeedbackAdapter(this, this.messages);
		mLvMessage.setAdapter(mFeedBackAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_feedback_back:
			finish();
			break;
		case R.id.btn_feedback_send:
			// When StringUtil.isFastDoubleClick reports true, the tap is ignored and nothing is
			// sent.
			if(!StringUtil.isFastDoubleClick()){
				String content = mEtContent.getText().toString().trim();
				// Content is trimmed first, so input of only spaces also gets the error toast, and
				// the break leaves the switch without sending.
				if (StringUtil.isEmpty(content)) {
					showCenterToast(R.string.toast_insert_error);
					break;
				}
				// User id and user type are read from the config at send time, while name and
				// email come from the fields set in onCreate.
				postfeedback(userName, getConfig().getUserInfo().getUserId(), email,
						content, getConfig().getUserInfo().getUserType());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <br>功能简述:获取用户的反馈及回复，并更新UI
	 * @param userId
	 */
	private void getFeedback(final int userId) {
		showProgressDialogOfWindowManager();
		String url = "http://app-server.example/htnewsroom/feedback-api/user-" + userId;
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					// Any exception from parsing or from using the parsed result goes to the
					// catch, which shows a server-error toast and closes the dialog.
					BaseResult<List<FeedbackReply>> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<List<FeedbackReply>>>() {
							}.getType());
					dismissProgressDialogOfWindowManager();
					if (null != item.getData()) {
						// For data [F1 with replies R1,R2; F2 with reply R3], this loop builds
						// [R2,R1,F1,R3,F2], and the full reverse below gives [F2,R3,F1,R1,R2]:
						// each feedback followed by its replies in their original order, with
						// feedback entries in reverse of the server order.
						for (FeedbackReply fbr : item.getData()) {
							if (fbr.getReplies()!=null) {
								Collections.reverse(fbr.getReplies());
								for (Reply reply : fbr.getReplies()) {
									setMSG(reply.getComments(),
											reply.getAddedDate(),ZKType,"");
								}
							}
							setMSG(fbr.getComments(), fbr.getAddedDate(),userType,imgSrc);
						}
					}
					Collections.reverse(FeedbackActivity.this.messages);
					mFeedBackAdapter.notifyDataSetChanged();
					// Selecting at the list size scrolls to the newest rows at the bottom.
					mLvMessage.setSelection(messages.size());

				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialogOfWindowManager();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialogOfWindowManager();
				showConnectErrorDialog(errorNo);
			}
		});
	}

	/**
	 * <br>功能简述:把输入的反馈提交到服务器，并更新UI
	 * @param userName
	 * @param userId
	 * @param email
	 * @param comment
	 * @param type
	 */
	private void postfeedback(String userName, int userId,
			final String email, final String comment, String type) {
		showProgressDialogOfWindowManager();
		FinalHttp fh = new FinalHttp();
		// The request path is the user id followed by UrlConstant.PARAME_FEEDBACK_SENT, appended
		// to the user base path.
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(userId);
		requestBody.append(UrlConstant.PARAME_FEEDBACK_SENT);
		String url = "http://app-server.example/htnewsroom/users/user-"
				+ requestBody.toString();
		AjaxParams params = new AjaxParams();
		params.put("email", email);
		// The user name passes through StringUtil.decodeTwo, and concatenating with "" turns the
		// result into a String.
		params.put("userName", StringUtil.decodeTwo(userName) + "");
		params.put("content", comment);
		params.put("userType", type + "");
		fh.post(url, params,  new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					InputMethodManager imm = (InputMethodManager) mBtnSend
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden as soon as any response arrives, before the response
					// is parsed.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					BaseResult<feedbackPost> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<feedbackPost>>() {
							}.getType());
					dismissProgressDialogOfWindowManager();
					// On any other status, the input text is kept and nothing is added to the
					// list.
					if (feedBackcStatus.equals(item.getData().getStatus())) {
						mEtContent.setText("");
						// The local entry is dated with the current time in milliseconds, written
						// as a decimal string.
						setMSG(comment, String.valueOf(new Date().getTime()),
								FeedbackActivity.this.userType, FeedbackActivity.this.imgSrc);
						mFeedBackAdapter.notifyDataSetChanged();
						mLvMessage.setSelection(messages.size());
					}
				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialogOfWindowManager();
				}

			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialogOfWindowManager();
				showConnectErrorDialog(errorNo);
			}
		});
	}

	/**
	 * <br>功能简述:把反馈实体转换成JSON格式的请求体
	 * @param fb
	 * @return 转换失败时返回null
	 */
	public StringEntity setStrEntToJson(FeedBackEntity fb) {
		// Serializes the entity with a new Gson instance into a UTF-8 string entity; if the
		// encoding is unsupported, the stack trace is printed and null is returned.
		Gson gson = new Gson();
		String strJson = gson.toJson(fb);
		StringEntity entity = null;
		try {
			entity = new StringEntity(strJson, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * <br>功能简述:设置消息实体类的数据并加入列表
	 * @param comment
	 * @param addedDate
	 * @param type
	 * @param imgSrc
	 */
	private void setMSG(String comment, String addedDate, String type,String imgSrc) {
		// Only appends to messages; callers must call notifyDataSetChanged for the list to update.
		Message message = new Message();
		message.setComment(comment);
		message.setAddedDate(addedDate);
		message.setType(type);
		message.setHeadImgSrc(imgSrc);
		messages.add(message);
	}
	@Override
	public void onRefresh() {
	}
}
