/*
 * Binds notification rows, each a reply to the user's comment or a like of it, into a list view,
 * and recycles row views through a ViewHolder kept in the view's tag. getView reads the NoticeDao
 * at the given position and decodes comment text with StringUtil.decodeTwo. It loads the avatar
 * through the inherited image loader, then branches on the notice type to choose the reply or the
 * like layout. Article and comment ids are stored as view tags, so the click listeners read them
 * from the clicked view rather than from the shared notice field, which every bind overwrites.
 * Tapping the title opens ArticleDetailActivity, and tapping reply sends a broadcast.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.db.bean.NoticeDao;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.CircularImage;

import java.util.List;

public class NoticeListAdapter extends BaseListAdapter<NoticeDao> {

    private LayoutInflater inflater;

    private List<NoticeDao> mNotices;

    /**
     * Scratch reference reassigned on each getView call; it holds only the row bound last, so
     * listeners must not read it.
     */
    private NoticeDao notice;

    private int mTheme;

    public NoticeListAdapter(Context context, List<NoticeDao> notices) {
        super(context, notices, 0);
        mContext = context;
        mNotices = notices;
        inflater = LayoutInflater.from(mContext);
        // Called once here so that getView can use imageLoader and zhaikeOptions for avatars.
        initImageUtil();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // A row is inflated only when no recycled view is offered; the holder caches the child
            // views in the view's tag, so later binds skip findViewById.
            view = inflater.inflate(R.layout.item_notification, null);
            holder = new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        notice = mNotices.get(position);

        holder.mTvContent.setText(StringUtil.decodeTwo(notice.getComment()));

        // A missing original comment clears the line, because a recycled row may still show text
        // from its previous notice.
        if (notice.getOriginalComment() == null) {
            holder.mTvOriginalComment.setText("");
        } else {
            String temp = "<font color='#06ace6'>" + "\u6211"
                    + "</font>" + ":"
                    + StringUtil.decodeTwo(notice.getOriginalComment());
            holder.mTvOriginalComment.setText(Html.fromHtml(temp));
        }

        holder.mTvTitle.setText(StringConstant.PARAME_RESOURCE
                + notice.getTitle());
        // Avatar values containing "http" are used as full URLs, and any other value is prefixed
        // with StringConstant.PARAME_AVATAR_URL. The avatar must not be null, or contains throws a
        // NullPointerException.
        if (notice.getAvatar().contains("http")) {
            imageLoader.displayImage(notice.getAvatar(), holder.mCiUserAvatar,
                    zhaikeOptions, null, null);
        } else {
            imageLoader.displayImage(StringConstant.PARAME_AVATAR_URL
                    + notice.getAvatar(), holder.mCiUserAvatar, zhaikeOptions,
                    null, null);
        }

        // Type 0 is laid out as a reply: the reply text and reply button are shown, and the
        // article and comment ids are tagged on the button for its listener. Every other type
        // value is laid out as a like.
        if (notice.getType() == 0) {
            holder.mTvContent.setVisibility(View.VISIBLE);
            String temp1 = "回复" + "<font color='#06ace6'>" + "我" + "</font>"
                    + ":";
            holder.mTvType.setText(Html.fromHtml(temp1));
            holder.mTvDate.setText(StringUtil.getTimeFormateForNotice(notice
                    .getCreateTime()));
            holder.tvReply.setVisibility(View.VISIBLE);

            holder.tvReply.setTag(R.id.notification_tag_articleid,
                    notice.getArticleId());

            holder.tvReply.setTag(R.id.notification_tag_commentId,
                    notice.getCommentId());
        } else {

            // For a like, the notice's own comment replaces the original-comment line set above,
            // and the content line is hidden.
            String temp = "<font color='#06ace6'>" + "我" + "</font>" + ":"
                    + StringUtil.decodeTwo(notice.getComment());

            holder.mTvOriginalComment.setText(Html.fromHtml(temp));
            holder.mTvContent.setVisibility(View.GONE);
            temp = "赞了<font color='#06ace6'>" + "我" + "</font>的评论";
            holder.mTvType.setText(Html.fromHtml(temp));
            // Keeps characters 5 through 15 of the create time; a "yyyy-MM-dd HH:mm:ss" string
            // becomes "MM-dd HH:mm". A string shorter than 16 characters throws
            // StringIndexOutOfBoundsException.
            holder.mTvDate.setText(notice.getCreateTime().replace("-", "-")
                    .substring(5, 16));
            holder.tvReply.setVisibility(View.GONE);
        }

        holder.mTvTitle.setTag(R.id.notification_tag_articleid,
                notice.getArticleId());

        // A new listener is attached on every bind, and it reads the article id from the clicked
        // view's tag, so recycled rows open the article they currently show.
        holder.mTvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,
                        ArticleDetailActivity.class);
                intent.putExtra("article_id",
                        v.getTag(R.id.notification_tag_articleid).toString());
                mContext.startActivity(intent);
            }
        });
        // A null reply user name is shown as empty text instead of being passed to decodeTwo.
        holder.mTvUserName
                .setText(StringUtil.decodeTwo(notice.getReplyUserName() == null ? ""
                        : notice.getReplyUserName()));

        holder.tvReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both ids come from the button's tags set during the reply branch; a receiver
                // registered for this action handles the broadcast.
                Intent intentReply = new Intent("receiver_notice_reply");
                intentReply.putExtra(
                        "commentId",
                        v.getTag(R.id.notification_tag_commentId)
                                .toString());
                intentReply.putExtra("article_id", v
                        .getTag(R.id.notification_tag_articleid).toString());
                mContext.sendBroadcast(intentReply);
            }
        });
        return view;
    }

    class ViewHolder {
        public TextView mTvDate;

        public TextView mTvUserName;

        public TextView mTvContent;

        public TextView mTvOriginalComment;

        public TextView mTvTitle;

        public CircularImage mCiUserAvatar;

        public TextView mTvType;

        public TextView tvReply;

        void init(View view) {

            mCiUserAvatar = (CircularImage) view
                    .findViewById(R.id.ci_notification_avatar);
            mTvUserName = (TextView) view
                    .findViewById(R.id.tv_notification_user_name);
            mTvDate = (TextView) view.findViewById(R.id.tv_notification_date);
            mTvContent = (TextView) view
                    .findViewById(R.id.tv_notification_comment);

            mTvOriginalComment = (TextView) view
                    .findViewById(R.id.tv_notification_originalcomment);
            mTvType = (TextView) view.findViewById(R.id.tv_notification_type);
            mTvTitle = (TextView) view.findViewById(R.id.tv_notification_title);
            tvReply = (TextView) view.findViewById(R.id.tv_notification_reply);
        }
    }
}
