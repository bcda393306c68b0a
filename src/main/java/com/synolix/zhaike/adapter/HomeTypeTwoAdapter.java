/*
 * Binds one home category per row of item_home_type_two, each row showing a header, four fixed
 * article slots and a checkbox that shows or hides the mLlMore section. Rows are recycled through
 * a ViewHolder tag, and getView rebinds the header, the four slots and the checkbox on every call.
 * The adapter is the click listener for the header and every slot. Each slot carries its article
 * id under its own tag key, and onClick maps the view id to the matching key before opening
 * ArticleDetailActivity; the header opens CategoryArticleListActivity instead.
 */
package com.synolix.zhaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.CategoryArticleListActivity;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.HomeCateogry;
import com.synolix.zhaike.util.StringUtil;

import java.util.List;

public class HomeTypeTwoAdapter extends BaseListAdapter<HomeCateogry> implements View.OnClickListener {

	private LayoutInflater inflater;
	/**
	 * Scratch reference to the category being bound; every getView overwrites it, and onClick
	 * never reads it.
	 */
	private HomeCateogry home;
	/**
	 * Shared by all onClick cases, each of which assigns a fresh Intent before using it.
	 */
	private Intent intent;
	private List<HomeCateogry> mHomeList;
	public HomeTypeTwoAdapter(Context context, List<HomeCateogry> homeList) {
		super(context, homeList, 0);
		this.mContext = context;
		this.mHomeList = homeList;
		this.inflater = LayoutInflater.from(mContext);
		initImageUtil();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declared final so the checkbox listener created below can capture it and toggle this
		// row's mLlMore.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_type_two, null);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		home = mHomeList.get(position);
		// Only the first category, at position 0, gets the orange line and every later row shows
		// blue; both views are set each time so a recycled row does not keep the other colour.
		if (position == 0){
			holder.mLlOrange.setVisibility(View.VISIBLE);
			holder.mLlblue.setVisibility(View.GONE);
		}else{
			holder.mLlOrange.setVisibility(View.GONE);
			holder.mLlblue.setVisibility(View.VISIBLE);
		}
		
		home.getArticleList();

		// Each category must hold at least four articles, because get(3) throws
		// IndexOutOfBoundsException on a shorter list; a category with three articles, for
		// example, fails on the fourth slot.
		Article article1 = home.getArticleList().get(0);
		Article article2 = home.getArticleList().get(1);
		Article article3 = home.getArticleList().get(2);
		Article article4 = home.getArticleList().get(3);

		// The header tags carry the category id, its name and the row position, and onClick turns
		// each into a string for CategoryArticleListActivity.
		holder.mRlCategory.setTag(R.id.home_tag_category_id, home.getId());
		holder.mRlCategory.setTag(R.id.home_tag_category_name, home.getName());
		holder.mRlCategory.setTag(R.id.home_tag_position, position);
		holder.mRlCategory.setTag(R.id.home_tag_category_name, home.getName());
		holder.mTvCategory.setText(home.getName());
		
		// Each slot uses a distinct tag key (home_tag_article_id1 to home_tag_article_id4), so
		// onClick must read the key that matches the clicked slot's view id.
		holder.mLlContent1.setTag(R.id.home_tag_article_id1, article1.getArticleId());
		holder.mTvTitle1.setText(article1.getTitle());
		imageLoader.displayImage(article1.getImgSrc(), holder.mIvPic1, options,
				null, null);
		holder.mTvThumb1.setText(article1.getThumbUp());
		holder.mTvRead1.setText(article1.getReaded());
		// The slots format the time with StringUtil.getTimeFormate, not with the getTimeFormatText
		// used by the other adapters.
		holder.mTvTime1.setText(StringUtil.getTimeFormate(article1
				.getCreateTime()));

		holder.mLlContent2.setTag(R.id.home_tag_article_id2, article2.getArticleId());
		holder.mTvTitle2.setText(article2.getTitle());
		imageLoader.displayImage(article2.getImgSrc(), holder.mIvPic2, options,
				null, null);
		holder.mTvThumb2.setText(article2.getThumbUp());
		holder.mTvRead2.setText(article2.getReaded());
		holder.mTvTime2.setText(StringUtil.getTimeFormate(article2
				.getCreateTime()));

		holder.mLlContent3.setTag(R.id.home_tag_article_id3, article3.getArticleId());
		holder.mTvTitle3.setText(article3.getTitle());
		imageLoader.displayImage(article3.getImgSrc(), holder.mIvPic3, options,
				null, null);
		holder.mTvThumb3.setText(article3.getThumbUp());
		holder.mTvRead3.setText(article3.getReaded());
		holder.mTvTime3.setText(StringUtil.getTimeFormate(article3
				.getCreateTime()));

		holder.mLlContent4.setTag(R.id.home_tag_article_id4, article4.getArticleId());
		holder.mTvTitle4.setText(article4.getTitle());
		imageLoader.displayImage(article4.getImgSrc(), holder.mIvPic4, options,
				null, null);
		holder.mTvThumb4.setText(article4.getThumbUp());
		holder.mTvRead4.setText(article4.getReaded());
		holder.mTvTime4.setText(StringUtil.getTimeFormate(article4
				.getCreateTime()));
		
		// A bound row starts folded: unchecking runs the previous listener, which captured this
		// same holder and hides mLlMore. The listener is then replaced on every bind.
		holder.mCbMore.setChecked(false);
		// The listener holds this bind's holder, which is the same object stored as the view's
		// tag, so toggling always acts on the row it belongs to.
		holder.mCbMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				if (isChecked){
					holder.mLlMore.setVisibility(View.VISIBLE);
				}else{
					holder.mLlMore.setVisibility(View.GONE);
				}
			}
		});
		
		// The header and all four slots share this adapter as their click listener.
		holder.mRlCategory.setOnClickListener(this);
		holder.mLlContent1.setOnClickListener(this);
		holder.mLlContent2.setOnClickListener(this);
		holder.mLlContent3.setOnClickListener(this);
		holder.mLlContent4.setOnClickListener(this);

		return convertView;
	}

	/**
	 * Holds the header, the four article slots (each with a container, image, title, thumb count,
	 * read count and time) and the expand controls, all looked up once per inflated row.
	 */
	class ViewHolder {
		public LinearLayout mLlOrange;
		public LinearLayout mLlblue;
		public RelativeLayout mRlCategory;
		public TextView mTvCategory;

		public LinearLayout mLlContent1;
		public ImageView mIvPic1;
		public TextView mTvTitle1;
		public TextView mTvThumb1;
		public TextView mTvRead1;
		public TextView mTvTime1;

		public LinearLayout mLlContent2;
		public ImageView mIvPic2;
		public TextView mTvTitle2;
		public TextView mTvThumb2;
		public TextView mTvRead2;
		public TextView mTvTime2;

		public LinearLayout mLlContent3;
		public ImageView mIvPic3;
		public TextView mTvTitle3;
		public TextView mTvThumb3;
		public TextView mTvRead3;
		public TextView mTvTime3;

		public LinearLayout mLlContent4;
		public ImageView mIvPic4;
		public TextView mTvTitle4;
		public TextView mTvThumb4;
		public TextView mTvRead4;
		public TextView mTvTime4;

		public CheckBox mCbMore;
		public LinearLayout mLlMore;

		void init(View view) {
			mLlOrange = (LinearLayout) view.findViewById(R.id.ll_orange_line);
			mLlblue = (LinearLayout) view.findViewById(R.id.ll_blue_line);
			mRlCategory = (RelativeLayout) view
					.findViewById(R.id.rl_home_category);
			mTvCategory = (TextView) view.findViewById(R.id.tv_home_category);
			mLlContent1 = (LinearLayout) view.findViewById(R.id.ll_home_content1);
			mIvPic1 = (ImageView) view.findViewById(R.id.iv_home_pic1);
			mTvTitle1 = (TextView) view.findViewById(R.id.tv_home_title1);
			mLlContent1 = (LinearLayout) view.findViewById(R.id.ll_home_content1);
			mTvThumb1 = (TextView) view.findViewById(R.id.tv_home_thumb1);
			mTvRead1 = (TextView) view.findViewById(R.id.tv_home_readed1);
			mTvTime1 = (TextView) view.findViewById(R.id.tv_home_time1);

			mLlContent2 = (LinearLayout) view.findViewById(R.id.ll_home_content2);
			mIvPic2 = (ImageView) view.findViewById(R.id.iv_home_pic2);
			mTvTitle2 = (TextView) view.findViewById(R.id.tv_home_title2);
			mTvThumb2 = (TextView) view.findViewById(R.id.tv_home_thumb2);
			mTvRead2 = (TextView) view.findViewById(R.id.tv_home_readed2);
			mTvTime2 = (TextView) view.findViewById(R.id.tv_home_time2);

			mLlContent3 = (LinearLayout) view.findViewById(R.id.ll_home_content3);
			mIvPic3 = (ImageView) view.findViewById(R.id.iv_home_pic3);
			mTvTitle3 = (TextView) view.findViewById(R.id.tv_home_title3);
			mTvThumb3 = (TextView) view.findViewById(R.id.tv_home_thumb3);
			mTvRead3 = (TextView) view.findViewById(R.id.tv_home_readed3);
			mTvTime3 = (TextView) view.findViewById(R.id.tv_home_time3);

			mLlContent4 = (LinearLayout) view.findViewById(R.id.ll_home_content4);
			mIvPic4 = (ImageView) view.findViewById(R.id.iv_home_pic4);
			mTvTitle4 = (TextView) view.findViewById(R.id.tv_home_title4);
			mTvThumb4 = (TextView) view.findViewById(R.id.tv_home_thumb4);
			mTvRead4 = (TextView) view.findViewById(R.id.tv_home_readed4);
			mTvTime4 = (TextView) view.findViewById(R.id.tv_home_time4);

			mCbMore = (CheckBox) view.findViewById(R.id.cb_home_more);
			mLlMore = (LinearLayout) view.findViewById(R.id.ll_home_more);

		}
		

	}

	/**
	 * View ids that match no case fall through the switch with no action. Tags are converted with
	 * String.valueOf, so every extra is a string even for numeric ids, and a missing tag gives
	 * "null".
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_home_category:
			intent = new Intent(mContext, CategoryArticleListActivity.class);
			intent.putExtra("category_name", String.valueOf(v.getTag(R.id.home_tag_category_name)));
			intent.putExtra("category_id", String.valueOf(v.getTag(R.id.home_tag_category_id)));
			// The position extra is the row index of the category, e.g. "0" for the first one.
			intent.putExtra("position", String.valueOf(v.getTag(R.id.home_tag_position)));
			mContext.startActivity(intent);
			break;
		case R.id.ll_home_content1:
			intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("article_id", String.valueOf(v.getTag(R.id.home_tag_article_id1)));
			mContext.startActivity(intent);
			
			break;
		case R.id.ll_home_content2:
			intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("article_id", String.valueOf(v.getTag(R.id.home_tag_article_id2)));
			mContext.startActivity(intent);
			break;
		case R.id.ll_home_content3:
			intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("article_id", String.valueOf(v.getTag(R.id.home_tag_article_id3)));
			mContext.startActivity(intent);
			break;
		case R.id.ll_home_content4:
			intent = new Intent(mContext, ArticleDetailActivity.class);
			intent.putExtra("article_id", String.valueOf(v.getTag(R.id.home_tag_article_id4)));
			mContext.startActivity(intent);
			break;
		}
		
	}

}
