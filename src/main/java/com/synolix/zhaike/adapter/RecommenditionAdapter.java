/*
 * Binds recommended articles to list rows. Each row shows the article picture through imageLoader,
 * a title coloured by read state and theme, and the article's time, thumbs-up count, read count
 * and site. Tapping a row first broadcasts the article id and position so its read state can be
 * recorded, then opens the article detail screen.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.util.StringUtil;

import java.util.List;

public class RecommenditionAdapter extends BaseListAdapter<Article> implements OnClickListener {
	private LayoutInflater inflater;
	private List<Article> mArticleList;
	private Article article;
	private int mTheme;

	public RecommenditionAdapter(Context context, List<Article> articleList, int theme) {
		super(context, articleList, 0);
		this.mContext = context;
		this.mArticleList = articleList;
		this.mTheme = theme;
		inflater = LayoutInflater.from(mContext);
		// Prepares the imageLoader and options that getView later uses to display each article
		// picture, so it must run before any row is bound.
		initImageUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_article, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		article = mArticleList.get(position);
		imageLoader.displayImage(article.getImgSrc(), holder.mIvPic, options, null, null);
		// Read titles are dark grey on the black theme and light grey on the white theme. Unread
		// titles are white or deep blue respectively.
		if (article.isHaveReaded()) {
			if (mTheme == R.style.AppTheme_Black) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.txt_recommendition_deep_gary));
			} else if (mTheme == R.style.AppTheme_White) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			}
		} else {
			if (mTheme == R.style.AppTheme_Black) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.wihte));
			} else if (mTheme == R.style.AppTheme_White) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
			}

		}
		holder.mTvTitle.setText(article.getTitle());
		// The article id and row position are stored as keyed tags on the row. The click listener
		// reads them from the clicked view rather than from the shared article field, which by
		// click time holds whichever row was bound last.
		holder.mLlItem.setTag(R.id.recommendition_tag_articleid, article.getArticleId());
		holder.mLlItem.setTag(R.id.recommendition_tag_position, position);
		holder.mLlItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id and position travel as strings, so a receiver must parse the position back to
				// an int. This broadcast is sent before the detail screen starts.
				Intent intentHaveReaded = new Intent("receiver_recommendition");
				intentHaveReaded.putExtra("article_id", v.getTag(R.id.recommendition_tag_articleid).toString());
				intentHaveReaded.putExtra("position", v.getTag(R.id.recommendition_tag_position).toString());
				mContext.sendBroadcast(intentHaveReaded);
				Intent intent = new Intent(mContext, ArticleDetailActivity.class);
				intent.putExtra("article_id", v.getTag(R.id.recommendition_tag_articleid).toString());
				// The detail screen always receives the recommendation title as its category name,
				// whatever the article's own category is.
				intent.putExtra("category_name", mContext.getString(R.string.text_title_recommendition));
				mContext.startActivity(intent);
			}
		});
		holder.mTvTime.setText(StringUtil.getTimeFormatText(article.getCreateTime()));
		// Counts become text by appending an empty string, because setText with a plain int would
		// be read as a string resource id.
		holder.mTvThumb.setText(article.getThumbUp() + "");
		holder.mTvReaded.setText(article.getReaded() + "");
		holder.mTvSite.setText(article.getSite());
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	class ViewHolder {
		public RelativeLayout mLlItem;
		public TextView mTvTitle;
		public ImageView mIvPic;
		public TextView mTvThumb;
		public TextView mTvReaded;
		public TextView mTvTime;
		public TextView mTvSite;

		void init(View view) {
			mLlItem = (RelativeLayout)view.findViewById(R.id.ll_article_item);
			mTvTitle = (TextView) view.findViewById(R.id.tv_article_title);
			mIvPic = (ImageView) view.findViewById(R.id.iv_article_pic);
			mTvThumb = (TextView) view.findViewById(R.id.tv_article_thumb);
			mTvReaded = (TextView) view.findViewById(R.id.tv_article_readed);
			mTvTime = (TextView) view.findViewById(R.id.tv_article_time);
			mTvSite = (TextView) view.findViewById(R.id.tv_article_site);
		}
	}
}
