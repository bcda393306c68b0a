/*
 * Binds Comment objects to rows of an article's comment list, recycling row views through a
 * ViewHolder. For each row it loads the avatar and shows name, like count, like icon, reply count,
 * content, time and an optional quoted parent comment. It also wires three click targets that send
 * broadcasts instead of acting directly: the thumb-up area sends "receiver_liked", and both the
 * comment area and the reply-count text send "receiver_comment_reply". The ids those broadcasts
 * carry are read from view tags that each getView call rewrites. The theme is fixed at
 * construction and only picks the like icons.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.net.pojo.Comment;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.CircularImage;

import java.util.List;

public class CommentsAdapter extends BaseListAdapter<Comment> {

	private List<Comment> mCommentList;
	private LayoutInflater inflater;
	private Comment comment;
	private int mTheme; // 当前的主题

	/**
	 * 
	 * 构造函数
	 *
	 * @param   context;
	 * @param   list;
	 * @param   theme; 当前的主题
	 */
	public CommentsAdapter(Context context, List<Comment> list, int theme) {
		super(context, list, 0);
		mContext = context;
		mCommentList = list;
		mTheme = theme;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		if (v == null) {
			v = inflater.inflate(R.layout.item_article_detail_comment, null);
			vh = new ViewHolder();
			vh.init(v);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		comment = mCommentList.get(position);

		// Avatars containing "http" are used as full URLs; any other value is treated as a path
		// and prefixed with StringConstant.PARAME_AVATAR_URL, so "abc.png" becomes that base
		// followed by "abc.png". getAvatar() must not be null.
		if (comment.getAvatar().contains("http")) {
			// 评论头像
			imageLoader.displayImage(comment.getAvatar(), vh.mCiAvatar,
					zhaikeOptions, null, null);
		} else {
			imageLoader.displayImage(StringConstant.PARAME_AVATAR_URL
					+ comment.getAvatar(), vh.mCiAvatar, zhaikeOptions, null,
					null);
		}
		// 用户名
		vh.mTvUserName.setText(StringUtil.decodeTwo(comment.getUserName() == null ? ""
				: comment.getUserName()));
		// 赞的数量
		vh.mTvThumbNum.setText(comment.getLikeCount() + "");
		// Comment id and position go into keyed tags rather than being captured by the listener,
		// so a recycled view always reports the row it currently shows.
		vh.mLlThumbUp.setTag(R.id.comment_read_tag_commentId,
				comment.getCommentId());
		vh.mLlThumbUp.setTag(R.id.comment_read_tag_position, position);
		// An isLike value of 1 selects the pressed icon; any other value selects the normal icon
		// for the theme, and an unrecognized theme leaves the background unchanged.
		if (1 == comment.getIsLike()) {
			if (mTheme == R.style.AppTheme_Black) {
				vh.mTvThumbPic.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_home_like_black_pressed));
			} else if (mTheme == R.style.AppTheme_White) {
				vh.mTvThumbPic.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_home_like_black_pressed));
			}
		} else {
			if (mTheme == R.style.AppTheme_Black) {
				vh.mTvThumbPic.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_home_like_white_normal));
			} else if (mTheme == R.style.AppTheme_White) {
				vh.mTvThumbPic.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_home_like_black_normal));
			}
		}
		vh.mLlThumbUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送点赞广播
				Intent intentIsLike = new Intent("receiver_liked");
				// Both extras are Strings built with toString() on the tags, which getView always
				// sets before the listener can fire.
				intentIsLike.putExtra("position", v.getTag(
						R.id.comment_read_tag_position).toString());
				intentIsLike.putExtra("commentId", v.getTag(
						R.id.comment_read_tag_commentId).toString());
				mContext.sendBroadcast(intentIsLike);
			}
		});

		// 评论的数量
		vh.mTvComments.setText(comment.getReplyCount());
		// 评论内容
		vh.mTvCommentContent.setText(StringUtil.decodeTwo(comment.getComment()));
		// 时间
		vh.mTvTime.setText(StringUtil.timeFormateForComment(comment
				.getCreateTime()));
		// 被回复的评论
		if (comment.getParentComment() != null) {
			// Visibility is set in both branches because a recycled row may still show a previous
			// row's parent comment; the quote reads as "name: content", with a null name shown as
			// empty.
			vh.mTvParentCommentContent.setVisibility(View.VISIBLE);
			vh.mTvParentCommentContent.setText(StringUtil
					.decodeTwo(comment.getParentComment().getUserName() == null ? ""
							: comment.getParentComment().getUserName())
					+ ": "
					+ StringUtil.decodeTwo(comment.getParentComment()
							.getComment()));
		} else {
			vh.mTvParentCommentContent.setVisibility(View.GONE);
		}
		vh.mLlComment.setTag(R.id.comment_read_tag_commentId,
				comment.getCommentId());
		vh.mLlComment.setTag(R.id.comment_read_tag_articleId,
				comment.getArticleId());
		vh.mLlComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送回复广播
				Intent intentReply = new Intent("receiver_comment_reply");
				intentReply.putExtra("commentId", v.getTag(
						R.id.comment_read_tag_commentId).toString());
				intentReply.putExtra("article_id", v.getTag(
						R.id.comment_read_tag_articleId).toString());
				mContext.sendBroadcast(intentReply);
			}
		});
		// vh is assigned in two branches and so cannot be captured by the anonymous class. This
		// final copy lets the reply-count listener read the tags stored on mLlComment, giving the
		// same extras as tapping the comment area.
		final ViewHolder clickHolder = vh;
		vh.mTvComments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送回复广播
				Intent intentReply = new Intent("receiver_comment_reply");
				intentReply.putExtra("commentId", clickHolder.mLlComment
						.getTag(R.id.comment_read_tag_commentId).toString());
				intentReply.putExtra("article_id", clickHolder.mLlComment
						.getTag(R.id.comment_read_tag_articleId).toString());
				mContext.sendBroadcast(intentReply);
			}
		});

		return v;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		public CircularImage mCiAvatar;
		public TextView mTvUserName;
		public LinearLayout mLlComment;
		public LinearLayout mLlThumbUp;
		public TextView mTvThumbNum;
		public TextView mTvComments;
		public TextView mTvTime;
		public TextView mTvCommentContent;
		public TextView mTvParentCommentContent;
		public TextView mTvThumbPic;

		void init(View v) {
			mCiAvatar = (CircularImage) v
					.findViewById(R.id.ci_article_detail_comment_avatar);
			mTvUserName = (TextView) v
					.findViewById(R.id.tv_article_detail_comment_username);
			mLlComment = (LinearLayout) v
					.findViewById(R.id.ll_article_detail_comments);
			mLlThumbUp = (LinearLayout) v
					.findViewById(R.id.ll_article_detail_thumbup);
			mTvThumbNum = (TextView) v
					.findViewById(R.id.tv_article_detail_thumbup_num);
			mTvThumbPic = (TextView) v
					.findViewById(R.id.tv_article_detail_thumbup_pic);
			mTvComments = (TextView) v
					.findViewById(R.id.tv_article_detail_comments);
			mTvTime = (TextView) v
					.findViewById(R.id.tv_article_detail_comment_date);
			mTvCommentContent = (TextView) v
					.findViewById(R.id.tv_article_detail_comment_content);
			mTvParentCommentContent = (TextView) v
					.findViewById(R.id.tv_article_detail_comment_parent_content);
		}
	}
}
