/*
 * Lays out a flat article list in groups of four, where every fourth article (index 0, 4, 8, ...)
 * starts a group with a category header. The first group's header shows the orange line and later
 * headers show the blue line. The adapter is its own click listener: a header opens
 * CategoryArticleListActivity for that group's home id and name, and an article body opens
 * ArticleDetailActivity. Data reaches the click handler only through view tags set in getView.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.CategoryArticleListActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.util.StringUtil;

import java.util.List;

public class HomeTypeOneAdapter extends BaseListAdapter<Article> implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private List<Article> mArticles;
	private Article article;
	/**
	 * This is reused across clicks, and each onClick case assigns a fresh Intent before starting
	 * it.
	 */
	private Intent intent;

	public HomeTypeOneAdapter(Context context, List<Article> list) {
		super(context, list, 0);
		this.mContext = context;
		this.mArticles = list;
		initImageUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: every call fetches the inflater and inflates a new view.
		// Positions divisible by 4 get item_home_type_one_first and the rest get
		// item_home_type_one_others, e.g. position 5 gives 5 % 4 = 1 and the others layout.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (position % 4 != 0) {
			view = inflater.inflate(R.layout.item_home_type_one_others, null);
		} else {
			view = inflater.inflate(R.layout.item_home_type_one_first, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.init(view);
		view.setTag(holder);

		article = mArticles.get(position);

		// Both layouts must contain the header, orange and blue views, since both branches change
		// their visibility through the holder.
		if (position % 4 == 0) {
			holder.mRlCategory.setVisibility(View.VISIBLE);
			holder.mTvCategory.setText(article.getHomeName());
			
			// position / 4 is the group index, which is 0 for positions 0 to 3, so only the first
			// group shows orange; position 4 gives 1 and the blue line.
			if (position / 4 == 0){
				holder.mLlOrange.setVisibility(View.VISIBLE);
				holder.mLlblue.setVisibility(View.GONE);
			}else{
				holder.mLlOrange.setVisibility(View.GONE);
				holder.mLlblue.setVisibility(View.VISIBLE);
			}
		} else {
			holder.mRlCategory.setVisibility(View.GONE);
			holder.mLlOrange.setVisibility(View.GONE);
			holder.mLlblue.setVisibility(View.GONE);
		}

		imageLoader.displayImage(article.getImgSrc(), holder.mIvPic, options,
				null, null);
		holder.mTvTitle.setText(article.getTitle());
		holder.mTvContent.setText(article.getDescription());
		holder.mTvThumb.setText(article.getThumbUp());
		holder.mTvRead.setText(article.getReaded());
		holder.mTvTime.setText(StringUtil.getTimeFormatText(article
				.getCreateTime()));

		holder.mRlCategory.setTag(R.id.home_tag_category_id,
				article.getHomeId());
		holder.mRlCategory.setTag(R.id.home_tag_category_name,
				article.getHomeName());
		// The header tag holds the group index (position / 4), e.g. 2 for position 9, while the
		// content tag below holds the raw list position.
		holder.mRlCategory.setTag(R.id.home_tag_position, position / 4);
		holder.mLlContent.setTag(R.id.home_tag_article_id,
				article.getArticleId());
		holder.mLlContent.setTag(R.id.home_tag_position, position);

		holder.mRlCategory.setOnClickListener(this);
		holder.mLlContent.setOnClickListener(this);

		return view;
	}

	class ViewHolder {
		public LinearLayout mLlOrange;
		public LinearLayout mLlblue;
		public RelativeLayout mRlCategory;
		public TextView mTvCategory;

		public LinearLayout mLlContent;
		public ImageView mIvPic;
		public TextView mTvTitle;
		public TextView mTvContent;
		public TextView mTvThumb;
		public TextView mTvRead;
		public TextView mTvTime;

		void init(View view) {
			mLlOrange = (LinearLayout) view.findViewById(R.id.ll_orange_line);
			mLlblue = (LinearLayout) view.findViewById(R.id.ll_blue_line);
			mRlCategory = (RelativeLayout) view
					.findViewById(R.id.rl_home_category);
			mTvCategory = (TextView) view.findViewById(R.id.tv_home_category);

			mLlContent = (LinearLayout) view.findViewById(R.id.ll_home_content);
			mIvPic = (ImageView) view.findViewById(R.id.iv_home_pic);
			mTvTitle = (TextView) view.findViewById(R.id.tv_home_title);
			mTvContent = (TextView) view.findViewById(R.id.tv_home_content);
			mTvThumb = (TextView) view.findViewById(R.id.tv_home_thumb);
			mTvRead = (TextView) view.findViewById(R.id.tv_home_readed);
			mTvTime = (TextView) view.findViewById(R.id.tv_home_time);
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id and reads tags with String.valueOf, so an absent tag
		// arrives as the text "null" instead of throwing.
		switch (v.getId()) {
		case R.id.rl_home_category:
			intent = new Intent(mContext, CategoryArticleListActivity.class);
			intent.putExtra("category_name", String.valueOf(v.getTag(R.id.home_tag_category_name)));
			intent.putExtra("category_id", String.valueOf(v.getTag(R.id.home_tag_category_id)));
			intent.putExtra("position", String.valueOf(v.getTag(R.id.home_tag_position)));
			mContext.startActivity(intent);
			break;
		case R.id.ll_home_content:
			intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("article_id", String.valueOf(v.getTag(R.id.home_tag_article_id)));
			mContext.startActivity(intent);

			break;
		default:
			break;
		}
	}

}
