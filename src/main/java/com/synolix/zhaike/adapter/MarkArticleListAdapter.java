/*
 * Binds bookmarked articles into the same item_article layout as the main list, but reshaped. The
 * read and thumb-up block and the divider are hidden, the mark time replaces the publish time, and
 * the time-and-site block is pinned to the bottom with no margins. Each call inflates a new row
 * and ignores convertView, so the layout-parameter changes start from the inflated defaults every
 * time and the picture is requested on every bind. Title colour comes from read state and the
 * theme fixed at construction.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.net.pojo.Article;
import com.zhy.changeskin.SkinManager;

import java.util.List;

public class MarkArticleListAdapter extends BaseListAdapter<Article> {

	private List<Article> mArticleList;
	private LayoutInflater inflater;
	private Article article;
	private int mTheme; // 当前的主题

	/**
	 * 
	 * 构造函数
	 *
	 * @param   context;
	 * @param   list;
	 * @param   theme; 当前的主题
	 */
	public MarkArticleListAdapter(Context context, List<Article> list,int theme) {
		super(context, list, 0);
		mContext = context;
		mArticleList = list;
		mTheme = theme;
		inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_article, null);
		ViewHolder vh = new ViewHolder();
		vh.init(v);

		SkinManager.getInstance().injectSkin(v);

		article = mArticleList.get(position);
		// An image URL containing "random" or empty hides the picture; a null URL would throw.
		if (article.getImgSrc().contains("random")
				|| article.getImgSrc().equals("")) {
			vh.mIvPic.setVisibility(View.GONE);
		} else {
			vh.mIvPic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(article.getImgSrc(), vh.mIvPic, options,
					null, null);
		}
		if (article.isHaveReaded()) {
			if (mTheme == R.style.AppTheme_Black) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.txt_recommendition_deep_gary));
			} else if (mTheme == R.style.AppTheme_White) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.light_gray));
			}
		} else {
			if (mTheme == R.style.AppTheme_Black) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.wihte));
			} else if (mTheme == R.style.AppTheme_White) {
				vh.mTvTitle.setTextColor(mContext.getResources().getColor(
						R.color.deep_blue));
			}
		}
		vh.mTvTitle.setText(article.getTitle());
		vh.mTvTime.setVisibility(View.VISIBLE);
		// Only the first ten characters of the mark time are shown, so "yyyy-MM-dd HH:mm:ss" keeps
		// "yyyy-MM-dd"; a shorter string throws StringIndexOutOfBoundsException.
		vh.mTvTime.setText(article.getMarkTime().substring(0, 10));
		vh.mTvSite.setText(article.getSite());
		vh.mLlytGreatAndReading.setVisibility(View.GONE); // 不显示阅读和赞的人数
		vh.mLine.setVisibility(View.GONE);
		// The cast holds only because llyt_site_and_time sits inside a RelativeLayout. Its params
		// are changed in place, with zero margins and bottom alignment, then set back so the view
		// is laid out again.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.mLlytTimeAndSite
				.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		vh.mLlytTimeAndSite.setLayoutParams(params);

		return v;
	}

	class ViewHolder {

		/** 标题 */
		public TextView mTvTitle;
		/** 图片 */
		public ImageView mIvPic;
		/** 阅读和赞的人数 */
		public LinearLayout mLlytGreatAndReading;
		/** 发表日期和来源 */
		public LinearLayout mLlytTimeAndSite;
		/** 发表日期 */
		public TextView mTvTime;
		/** 来源 */
		public TextView mTvSite;
		/** 分割线 */
		public View mLine;

		void init(View v) {
			mTvTitle = (TextView) v.findViewById(R.id.tv_article_title);
			mIvPic = (ImageView) v.findViewById(R.id.iv_article_pic);
			mLlytGreatAndReading = (LinearLayout) v
					.findViewById(R.id.llyt_articlelist_reading_and_great);
			mLlytTimeAndSite = (LinearLayout) v
					.findViewById(R.id.llyt_site_and_time);
			mTvTime = (TextView) v
					.findViewById(R.id.tv_article_time_without_great_reading);
			mTvSite = (TextView) v.findViewById(R.id.tv_article_site);
			mLine = v.findViewById(R.id.articlelist_divide_line);
		}
	}
}
