/*
 * Binds each home category to one row of the item_category layout, showing the category name, a
 * themed icon and a preview of the category's first article. Tapping a row opens
 * CategoryArticleListActivity with that category's name and id. Rows are recycled through a
 * ViewHolder stored as the view's tag, so getView writes every field on each bind. The home and
 * article fields are scratch state that each call overwrites; they are not per-row data.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.CategoryArticleListActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.HomeCateogry;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.util.Util;

import java.util.List;

public class CategoryAdapter extends BaseListAdapter<HomeCateogry> {

	private LayoutInflater inflater;
	/**
	 * This is the same list passed to the base adapter, and getView indexes it directly by
	 * position.
	 */
	private List<HomeCateogry> mCategoryArticleList;
	private HomeCateogry home;
	private Article article;
	public CategoryAdapter(Context context, List<HomeCateogry> list) {
		super(context, list, 0);
		this.mContext = context;
		this.mCategoryArticleList = list;
		this.inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// child views are cached in a ViewHolder tag; later binds then skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		home = mCategoryArticleList.get(position);
		// A category without a first article shows its name alone, so a recycled view keeps
		// nothing of the row it last held.
		if (!home.getArticleList().isEmpty() && home.getArticleList().get(0) != null) {
			article = mCategoryArticleList.get(position).getArticleList().get(0);
			
			holder.mTvCategory.setText(home.getName());
			imageLoader.displayImage(article.getImgSrc(), holder.mIvPic,
					options, null, null);
			holder.mTvTitle.setText(article.getTitle());
			holder.mTvTime.setText(StringUtil.getTimeFormatText(article
					.getCreateTime()));
			// Concatenating with "" renders the count as text, whatever type the getter returns.
			holder.mTvThumb.setText(article.getThumbUp() + "");
			holder.mTvRead.setText(article.getReaded() + "");
			holder.mTvSite.setText(article.getSite());
			
			// The icon resource is chosen from the category name and the static
			// BaseActivity.mTheme. Bounds are set to the drawable's minimum size because
			// setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws nothing without
			// bounds.
			Drawable categoryIcon = mContext.getResources().getDrawable(Util.getImage(home.getName(), BaseActivity.mTheme));
			categoryIcon.setBounds(0, 0, categoryIcon.getMinimumWidth(),
					categoryIcon.getMinimumHeight());
			holder.mTvCategory.setCompoundDrawables(categoryIcon, null, null, null);
		} else {
			holder.mTvCategory.setText(home.getName());
			holder.mTvCategory.setCompoundDrawables(null, null, null, null);
			holder.mIvPic.setImageDrawable(null);
			holder.mTvTitle.setText("");
			holder.mTvTime.setText("");
			holder.mTvThumb.setText("");
			holder.mTvRead.setText("");
			holder.mTvSite.setText("");
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener reads the list at click time using the captured position, so it
				// opens whatever category sits at that index when the row is tapped.
				Intent intent = new Intent(mContext, CategoryArticleListActivity.class);
				intent.putExtra("category_name", mCategoryArticleList.get(position).getName());
				intent.putExtra("category_id", mCategoryArticleList.get(position).getId());
				mContext.startActivity(intent);
				
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the seven child views of item_category; init fills them once, when the row is
	 * inflated.
	 */
	class ViewHolder {
		public TextView mTvCategory;
		public TextView mTvTitle;
		public ImageView mIvPic;
		public TextView mTvThumb;
		public TextView mTvRead;
		public TextView mTvTime;
		public TextView mTvSite;

		void init(View view) {
			mTvCategory = (TextView) view
					.findViewById(R.id.tv_category_category);
			mTvTitle = (TextView) view.findViewById(R.id.tv_category_title);
			mIvPic = (ImageView) view.findViewById(R.id.iv_category_pic);
			mTvThumb = (TextView) view.findViewById(R.id.tv_category_thumb);
			mTvRead = (TextView) view.findViewById(R.id.tv_category_readed);
			mTvTime = (TextView) view.findViewById(R.id.tv_category_time);
			mTvSite = (TextView) view.findViewById(R.id.tv_category_site);
		}

	}

}
