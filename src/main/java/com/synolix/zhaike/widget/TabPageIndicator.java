/*
 * Builds one TextView per adapter page and keeps the row in step with the ViewPager in both
 * directions. setViewPager makes this view the pager's page-change listener and calls
 * notifyDataSetChanged, which rebuilds the tabs and reselects the current one. A tab click moves
 * the pager. The pager's onPageSelected then calls setCurrentItem, which recolours the tabs,
 * stores mSelectedTabIndex for dispatchDraw's underline and posts a centring scroll. Any other
 * page listener must be given to this class, which forwards every callback to it.
 */
package com.synolix.zhaike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page title of the ViewPager's adapter, scrolling sideways when they do not
 * fit. The current page's tab is coloured and underlined and scrolled into view; tapping a tab
 * shows its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private static final int COLOR_NORMAL = 0xff888888;
	/**
	 * Also the colour of the underline paint, set in the constructor.
	 */
	private static final int COLOR_SELECTED = 0xff2f8de4;

	private final LinearLayout mTabLayout;
	private final Paint mLinePaint = new Paint();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Read by dispatchDraw to place the underline, so it must stay in range after the tabs are
	 * rebuilt.
	 */
	private int mSelectedTabIndex;
	/**
	 * The pending centring scroll; it is kept so a newer selection can cancel an older one.
	 */
	private Runnable mTabSelector;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's index, set when the tab is built.
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mLinePaint.setColor(COLOR_SELECTED);
		mTabLayout = new LinearLayout(context);
		// The width wraps the tabs, so the row can grow wider than the view and scroll. The height
		// matches the view so the tabs fill the strip.
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds to the pager (again, after it got a new adapter) and builds the tabs from its adapter.
	 */
	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager, which is why outside listeners go
		// through setOnPageChangeListener here.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// With no adapter there are no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding((int) (14 * density), (int) (8 * density), (int) (14 * density), (int) (8 * density));
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Clamp after the row shrinks: with tab 5 selected and only 3 pages left, the index
		// becomes 2. With 0 pages it becomes -1 and nothing is selected.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		if (count > 0) {
			// A -1 left by an earlier empty adapter becomes 0 once tabs exist again.
			setCurrentItem(mSelectedTabIndex < 0 ? 0 : mSelectedTabIndex);
		}
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
		animateToTab(item);
		invalidate();
	}

	/** Scrolls so the tab at position is centred, once it has been laid out. */
	private void animateToTab(final int position) {
		// Only the latest selection's scroll should run.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				View tab = mTabLayout.getChildAt(position);
				if (tab != null) {
					// Scrolls so the tab's centre lands at the view's centre. For example, with
					// the tab's left at 300, a tab width of 100 and a view width of 400, it
					// scrolls to 300 - 150 = 150.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Underline of the current tab.
		View tab = mTabLayout.getChildAt(mSelectedTabIndex);
		if (tab != null) {
			// Three dp, e.g. 6 px at density 2.
			float lineHeight = 3 * getResources().getDisplayMetrics().density;
			// Drawn in the scrolled content's coordinates, so the line moves with its tab. Adding
			// mTabLayout.getLeft() allows for any offset of the row inside the view.
			canvas.drawRect(mTabLayout.getLeft() + tab.getLeft(), getHeight() - lineHeight,
					mTabLayout.getLeft() + tab.getRight(), getHeight(), mLinePaint);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updates the tabs before the outside listener hears of the change.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
