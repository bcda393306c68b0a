/*
 * Shows a tag's related articles. Each row gets a thumbnail unless its image source is empty or
 * contains "random", a title colour chosen by read state and theme, and its counts, site and
 * formatted time. A row click first broadcasts "receiver_tag_articleid" with the int position so
 * the row can be marked read, then opens ArticleDetailOfSlidingActivity with the clicked id, the
 * category name, the position and parallel string lists describing every article in the list. Rows
 * use the package-level ViewHolder, and imageLoader and options are inherited fields.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.util.StringUtil;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签相关文章的列表 适配器
 * 
 */
public class TagArticleListAdapter extends BaseListAdapter<Article> {

	private LayoutInflater inflater;
	private Article article;
	private List<Article> mArticleList;
	/**
	 * Passed unchanged to the detail activity as "category_name".
	 */
	private String categoryName;
	private int mTheme;// 当前app的主题

	public TagArticleListAdapter(Context context, List<Article> list, String categoryName, int theme) {
		super(context, list, 0);
		this.mContext = context;
		this.mArticleList = list;
		this.categoryName = categoryName;
		this.mTheme = theme;
		inflater = LayoutInflater.from(mContext);
		// Runs in the constructor so the image loader is ready before the first getView.
		initImageUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_article, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reapplies the current skin on every bind, including recycled rows that were skinned
		// under another theme.
		SkinManager.getInstance().injectSkin(convertView);
		
		article = mArticleList.get(position);

		// getImgSrc must not be null, since contains is called on it first.
		if (article.getImgSrc().contains("random") || article.getImgSrc().equals("")) {// 如果该条文章没有图片，则隐藏图片
			holder.mIvPic.setVisibility(View.GONE);
		} else {// 显示该条文章的图片
			holder.mIvPic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(article.getImgSrc(), holder.mIvPic, options, null, null);
		}

		// 是否已阅读
		if (article.isHaveReaded()) {
			// Themes other than the black and white styles leave the title colour from the
			// previous bind.
			if (mTheme == R.style.AppTheme_Black) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.txt_recommendition_deep_gary));
			} else if (mTheme == R.style.AppTheme_White) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
			}
		} else {
			if (mTheme == R.style.AppTheme_Black) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.article_not_read));
			} else if (mTheme == R.style.AppTheme_White) {
				holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.deep_blue));
			}
		}

		holder.mTvTitle.setText(article.getTitle());
		// Concatenating with an empty string turns the count into a String before setText.
		holder.mTvThumb.setText(article.getThumbUp() + "");
		holder.mTvReaded.setText("阅读 " + article.getReaded());
		holder.mTvSite.setText(article.getSite());
		holder.mTvTime.setText(StringUtil.getTimeFormatText24(article.getCreateTime()));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 广播通知被点击的文章已阅读
				Intent intentHaveReaded = new Intent("receiver_tag_articleid");
				intentHaveReaded.putExtra("position", position);
				mContext.sendBroadcast(intentHaveReaded);

				// 访问文章详情页面
				Intent intent = new Intent(mContext, ArticleDetailOfSlidingActivity.class);
				// Reads the list by position instead of the article field, which by click time
				// points to whichever row was bound last.
				intent.putExtra("article_id", mArticleList.get(position).getArticleId() + "");
				intent.putExtra("category_name", categoryName);

				ArrayList<String> mArticleNum = new ArrayList<String>();
				ArrayList<String> mArticleTitles = new ArrayList<String>();
				ArrayList<String> mArticleSite = new ArrayList<String>();
				ArrayList<String> mArticleTime = new ArrayList<String>();

				// The four lists are parallel: index x in each describes the same article, and
				// articlePosition indexes into them.
				for (int x = 0; x < mArticleList.size(); x++) {
					mArticleNum.add(mArticleList.get(x).getArticleId() + "");
					mArticleTitles.add(mArticleList.get(x).getTitle());
					mArticleSite.add(mArticleList.get(x).getSite());
					mArticleTime.add(StringUtil.getTimeFormatText24(mArticleList.get(x).getCreateTime()));
				}
				intent.putExtra("articlePosition", position);
				intent.putStringArrayListExtra("mArticleNum", mArticleNum);
				intent.putStringArrayListExtra("mArticleTitles", mArticleTitles);
				intent.putStringArrayListExtra("mArticleSite", mArticleSite);
				intent.putStringArrayListExtra("mArticleTime", mArticleTime);

				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
