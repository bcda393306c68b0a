/*
 * Binds technical article rows: title, site name, formatted time, read count and like count, with
 * the article id and position stored as tags on the row container under the article_list keys.
 * Title, site and time colours follow the article's read flag and the static BaseActivity.mTheme.
 * The adapter sets no click listener; the id and position tags on mLlItem are what it leaves for
 * other code to read.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.net.pojo.Article_Tech;
import com.synolix.zhaike.util.StringUtil;
import com.zhy.changeskin.SkinManager;

import java.util.List;

/**
 * 文章列表的adapter
 * 
 */
public class TechArticleListAdapter extends BaseListAdapter<Article_Tech> {

	private LayoutInflater inflater;
	private Article_Tech article;
	private List<Article_Tech> mArticleList;
	private int mTheme;// 当前app的主题

	public TechArticleListAdapter(Context context, List<Article_Tech> list, int theme) {
		super(context, list, 0);
		this.mContext = context;
		this.mArticleList = list;
		this.mTheme = theme;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The article is fetched before the holder lookup and overwrites the field on every call,
		// so the field only holds the latest bound row.
		this.article = mArticleList.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_article_tech, null);
			holder = new ViewHolder();
			holder.init(convertView); // 获取该item的layout内所有控件
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reapplies the current skin on each bind so recycled rows match the active theme before
		// colours are set.
		SkinManager.getInstance().injectSkin(convertView);

		// 文章的阅读状态
		if (article.getHaveReaded()) {// 已阅读的就显示灰色
			// Read articles get one grey for title, site and time, chosen by theme.
			if (BaseActivity.mTheme == R.style.AppTheme_Black) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.txt_recommendition_deep_gary));
				holder.mTvSite.setTextColor(mContext.getResources().getColor(R.color.txt_recommendition_deep_gary));
				holder.mTvTime.setTextColor(mContext.getResources().getColor(R.color.txt_recommendition_deep_gary));
			} else if (BaseActivity.mTheme == R.style.AppTheme_White) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
				holder.mTvSite.setTextColor(mContext.getResources().getColor(R.color.light_gray));
				holder.mTvTime.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			}
		} else {// 未阅读的颜色
			if (BaseActivity.mTheme == R.style.AppTheme_Black) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.article_not_read));
				holder.mTvSite.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
				holder.mTvTime.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
			} else if (BaseActivity.mTheme == R.style.AppTheme_White) {
				// In the white theme only the title colour is set for unread rows; site and time
				// keep the colour the view already had.
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
			}
		}

		holder.mTvTitle.setText(article.getArticleTitle());
		holder.mLlItem.setTag(R.id.article_list_tag_articleid, article.getArticleId());
		// Position is stored as an Integer tag, so readers must cast it back rather than parse a
		// string.
		holder.mLlItem.setTag(R.id.article_list_tag_position, position);
		holder.mTvTime.setText(StringUtil.timeFormatForArticalList(article.getCreateTime(), false));
		holder.mTvSite.setText(article.getSourceSiteName());
		holder.mTvReaded.setText("阅读 " + article.getReadCount());
		holder.mTvThumb.setText(article.getLikeCount());
		return convertView;
	}

	/**
	 * Caches the row container and text views so recycled rows skip findViewById.
	 */
	class ViewHolder {

		public LinearLayout mLlItem;
		public TextView mTvTitle; // 文章标题
		public TextView mTvTime; // 时间
		public TextView mTvSite; // 发布该文章的技术网站
		public TextView mTvThumb; // 点赞数
		public TextView mTvReaded; // 阅读数

		void init(View view) {
			mLlItem = (LinearLayout) view.findViewById(R.id.ll_article_item);
			mTvTitle = (TextView) view.findViewById(R.id.tv_article_title);
			mTvTime = (TextView) view.findViewById(R.id.tv_article_time);
			mTvSite = (TextView) view.findViewById(R.id.tv_article_site);
			mTvThumb = (TextView) view.findViewById(R.id.tv_articlelist_great);
			mTvReaded = (TextView) view.findViewById(R.id.tv_articlelist_reading);
		}
	}
}
