/*
 * Binds Article objects to rows of the article list, recycling row views through a ViewHolder kept
 * in each view's tag. getView looks up the article by position, reuses or inflates the row, and
 * applies the current skin. It loads the cover image only when its URL has changed, then colours
 * the texts by read state and by the theme held in the static BaseActivity.mTheme. Last it fills
 * title, time, thumb-up count, read count and site. The constructor calls initImageUtil before any
 * getView call reads the inherited imageLoader and options fields.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.util.StringUtil;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class ArticleListAdapter extends BaseListAdapter<Article> {

	private List<Article> mArticleList;
	private LayoutInflater inflater;
	private Article article;

	public ArticleListAdapter(Context context, List<Article> list) {
		super(context, list, 0);
		mContext = context;
		mArticleList = list;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		article = mArticleList.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.item_article, null);
			vh = new ViewHolder();
			vh.init(v);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}

		SkinManager.getInstance().injectSkin(v);

		// Rows whose image URL contains "random" or is empty show no picture; getImgSrc() must not
		// be null here or the contains call throws.
		if (article.getImgSrc().contains("random")
				|| article.getImgSrc().equals("")) {
			vh.mIvPic.setVisibility(View.GONE);
		} else {
			vh.mIvPic.setVisibility(View.VISIBLE);
			// The ImageView's tag remembers the URL last requested for it, so a recycled row
			// already showing the same URL skips the reload. When the URL differs, for example a
			// row moving from a.jpg to b.jpg, the old drawable is cleared first so the previous
			// article's picture is not seen while the new one loads.
			if (vh.mIvPic.getTag() == null) {
				vh.mIvPic.setTag(article.getImgSrc());
				vh.mIvPic.setImageDrawable(null);
				imageLoader.displayImage(article.getImgSrc(), vh.mIvPic,
						options, null, null);
			} else {
				if (!((String) vh.mIvPic.getTag()).equals(article.getImgSrc())) {
					vh.mIvPic.setTag(article.getImgSrc());
					vh.mIvPic.setImageDrawable(null);
					imageLoader.displayImage(article.getImgSrc(), vh.mIvPic,
							options, null, null);
				}
			}
		}

		// Colours depend on the theme read at bind time; a theme other than Black or White leaves
		// whatever colours the row already had.
		if (article.isHaveReaded()) {
			if (BaseActivity.mTheme == R.style.AppTheme_Black) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.txt_recommendition_deep_gary));
				vh.mTvSite
						.setTextColor(mContext
								.getResources()
								.getColor(R.color.txt_recommendition_deep_gary));
				vh.mTvTime.setTextColor(mContext.getResources().getColor(
						R.color.txt_recommendition_deep_gary));
			} else if (BaseActivity.mTheme == R.style.AppTheme_White) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.light_gray));
				vh.mTvSite.setTextColor(mContext.getResources().getColor(
						R.color.light_gray));
				vh.mTvTime.setTextColor(mContext.getResources().getColor(
						R.color.light_gray));
			}
		} else {
			if (BaseActivity.mTheme == R.style.AppTheme_Black) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.article_not_read));
				vh.mTvSite.setTextColor(mContext.getResources().getColor(
						android.R.color.darker_gray));
				vh.mTvTime.setTextColor(mContext.getResources().getColor(
						android.R.color.darker_gray));
			} else if (BaseActivity.mTheme == R.style.AppTheme_White) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.deep_blue));
			}
		}
		vh.mTvTitle.setText(article.getTitle());
		// The article id, turned into a String by the empty-string concatenation, and the position
		// are stored as keyed tags on the item layout so they stay in step with the row the view
		// now shows.
		vh.mLlItem.setTag(R.id.article_list_tag_articleid,
				article.getArticleId() + "");
		vh.mLlItem.setTag(R.id.article_list_tag_position, position);
		vh.mTvTime.setText(StringUtil.timeFormatForArticalList(
				article.getCreateTime(), true));
		vh.mTvThumb.setText(article.getThumbUp() + "");
		vh.mTvReaded.setText("阅读 " + article.getReaded());
		vh.mTvSite.setText(article.getSite());
		return v;

	}

	class ViewHolder {
		public RelativeLayout mLlItem;
		public TextView mTvTitle;
		public ImageView mIvPic;
		public TextView mTvThumb;
		public TextView mTvReaded;
		public TextView mTvTime;
		public TextView mTvSite;

		void init(View v) {
			mLlItem = (RelativeLayout) v.findViewById(R.id.ll_article_item);
			mTvTitle = (TextView) v.findViewById(R.id.tv_article_title);
			mIvPic = (ImageView) v.findViewById(R.id.iv_article_pic);
			mTvThumb = (TextView) v.findViewById(R.id.tv_articlelist_great);
			mTvReaded = (TextView) v.findViewById(R.id.tv_articlelist_reading);
			mTvTime = (TextView) v.findViewById(R.id.tv_article_time);
			mTvSite = (TextView) v.findViewById(R.id.tv_article_site);
		}
	}
}
