/*
 * Package-level holder for the article row layout, used by TagArticleListAdapter; init looks up
 * the title, picture, count, time and site views once per inflated row.
 */
package com.synolix.zhaike.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;

class ViewHolder {
	public TextView mTvTitle; // 文章标题
	public ImageView mIvPic; // 图片
	public TextView mTvTime; // 时间
	public TextView mTvSite; // 发布该文章的技术网站
	public TextView mTvThumb; // 点赞数
	public TextView mTvReaded; // 阅读数

	/**
	 * Must run on a freshly inflated row before any field is read, since all fields start null.
	 */
	void init(View view) {
		mTvTitle = (TextView) view.findViewById(R.id.tv_article_title);
		mIvPic = (ImageView) view.findViewById(R.id.iv_article_pic);
		mTvThumb = (TextView) view.findViewById(R.id.tv_articlelist_great);
		mTvReaded = (TextView) view.findViewById(R.id.tv_articlelist_reading);
		mTvTime = (TextView) view.findViewById(R.id.tv_article_time);
		mTvSite = (TextView) view.findViewById(R.id.tv_article_site);
	}
}
