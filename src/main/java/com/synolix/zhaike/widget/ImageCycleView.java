package com.synolix.zhaike.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.synolix.zhaike.net.pojo.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of the head articles: a ViewPager with one picture per article, and over its lower edge
 * the current article's title and one dot per article. Tapping a picture calls the
 * OnItemClickListener with that article. Pictures load through ImageLoader once it is inited; until
 * then a page is a plain grey box. Give this view a fixed height.
 */
public class ImageCycleView extends FrameLayout {

	private ViewPager mViewPager;
	private TextView mTvTitle;
	private LinearLayout mLlDot;
	private List<Article> mArticles = new ArrayList<Article>();
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		void click(View v, Article a);
	}

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x99000000);
		bar.setPadding(dip2px(10), dip2px(6), dip2px(10), dip2px(6));
		mTvTitle = new TextView(context);
		mTvTitle.setTextColor(0xffffffff);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mTvTitle.setSingleLine(true);
		mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
		bar.addView(mTvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mLlDot = new LinearLayout(context);
		mLlDot.setOrientation(LinearLayout.HORIZONTAL);
		bar.addView(mLlDot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/**
	 * Shows these articles from the first one on. The list is copied, so the caller may refill its
	 * own list afterwards.
	 */
	public void setHeadArticleList(List<Article> list) {
		mArticles = new ArrayList<Article>(list);
		mLlDot.removeAllViews();
		if (mArticles.size() > 1) {
			for (int i = 0; i < mArticles.size(); i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(6), dip2px(6));
				lp.leftMargin = dip2px(5);
				mLlDot.addView(dot, lp);
			}
		}
		mViewPager.setAdapter(new CycleAdapter());
		showPage(0);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Puts the title of the article at position under the picture and marks its dot. */
	private void showPage(int position) {
		mTvTitle.setText(position < mArticles.size() ? mArticles.get(position).getTitle() : "");
		for (int i = 0; i < mLlDot.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? 0xffffffff : 0x66ffffff);
			mLlDot.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	private int dip2px(float dpValue) {
		return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class CycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mArticles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Article article = mArticles.get(position);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(0xffdddddd);
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(article.getImgSrc(), imageView);
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.click(v, article);
					}
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
