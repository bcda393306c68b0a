/*
 * Shows a category's articles as rows of item_article and picks the title colour from the theme
 * passed in and whether the article has been read. A tap first sends a
 * "receiver_category_articleid" broadcast carrying the article id and row position, then opens
 * ArticleDetailActivity for that id. The id and position reach the click handler through tags on
 * the row layout, not through the captured position, so a click reads whatever the latest bind
 * stored.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.util.StringUtil;

import java.util.List;

public class CategoryArticleListAdapter extends BaseListAdapter<Article> {

	private LayoutInflater inflater;
	private List<Article> mArticleList;
	private Article article;
	/**
	 * This is a style resource id compared against R.style.AppTheme_Black and AppTheme_White; any
	 * other value leaves the title colour untouched, so a recycled row keeps the colour it last
	 * had.
	 */
	private int mTheme;
	public CategoryArticleListAdapter(Context context, List<Article> list, int theme) {
		super(context, list, 0);
		this.mContext = context;
		this.mArticleList = list;
		this.mTheme = theme;
		this.inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		// Two keyed tags on the same view let the id and the position both be stored without a
		// holder object; onClick converts each with toString.
		holder.mLlItem.setTag(R.id.category_tag_articleid, article.getArticleId());
		holder.mLlItem.setTag(R.id.category_tag_position, position);

		imageLoader.displayImage(article.getImgSrc(), holder.mIvPic, options,
				null, null);
		// 根据theme 和 readed 标题设置标题颜色
		if (article.isHaveReaded()) {
			if (mTheme == R.style.AppTheme_Black){
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.txt_recommendition_deep_gary));
			}else if (mTheme == R.style.AppTheme_White){
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			}
		}else{
			if (mTheme == R.style.AppTheme_Black){
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.wihte));
			}else if (mTheme == R.style.AppTheme_White){
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
			}
		}
		holder.mTvTitle.setText(article.getTitle());
		holder.mTvTime.setText(StringUtil.getTimeFormatText(article
				.getCreateTime()));
		holder.mTvThumb.setText(article.getThumbUp() + "");
		holder.mTvReaded.setText(article.getReaded() + "");
		holder.mTvSite.setText(article.getSite());
		
		// Each bind sets a new listener in place of the old one, and it reads only v's tags, never
		// the shared article field.
		holder.mLlItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intentHaveReaded = new Intent(
						"receiver_category_articleid");
				// getArticleId() must not return null here, since toString on a null tag throws
				// when the row is clicked.
				intentHaveReaded.putExtra("article_id", v.getTag(R.id.category_tag_articleid).toString());
				intentHaveReaded.putExtra("position", v.getTag(R.id.category_tag_position).toString());
				// The broadcast goes out before the detail screen starts, and its position extra
				// is the row index as a string, e.g. "3" for the fourth row.
				mContext.sendBroadcast(intentHaveReaded);
				
				Intent intent = new Intent(mContext,ArticleDetailActivity.class);
				intent.putExtra("article_id", v.getTag(R.id.category_tag_articleid).toString());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row container and its six child views, looked up once per inflated row.
	 */
	class ViewHolder {
		public RelativeLayout mLlItem;
		public TextView mTvTitle;
		public ImageView mIvPic;
		public TextView mTvThumb;
		public TextView mTvReaded;
		public TextView mTvTime;
		public TextView mTvSite;

		void init(View view) {
			mLlItem = (RelativeLayout) view.findViewById(R.id.ll_article_item);
			mTvTitle = (TextView) view.findViewById(R.id.tv_article_title);
			mIvPic = (ImageView) view.findViewById(R.id.iv_article_pic);
			mTvThumb = (TextView) view.findViewById(R.id.tv_article_thumb);
			mTvReaded = (TextView) view.findViewById(R.id.tv_article_readed);
			mTvTime = (TextView) view.findViewById(R.id.tv_article_time);
			mTvSite = (TextView) view.findViewById(R.id.tv_article_site);
		}

	}


}
