package com.synolix.zhaike.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Content view with a menu pane hidden to its left. open() slides the content to the right so the
 * menu (80% of the width) shows beside the rest of the content; close() slides it back.
 */
public class SlidingMenu extends ViewGroup {

	private static final float MENU_WIDTH_RATIO = 0.8f;
	private static final int DURATION = 250;

	private View mContent;
	private View mMenu;
	private int mMenuWidth;
	private boolean mIsOpen;
	private ValueAnimator mAnimator;

	public SlidingMenu(Context context, View content, View menu) {
		super(context);
		mContent = content;
		mMenu = menu;
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void open() {
		mIsOpen = true;
		slideTo(-mMenuWidth);
	}

	public void close() {
		mIsOpen = false;
		slideTo(0);
	}

	private void slideTo(int x) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(getScrollX(), x);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		mMenuWidth = (int) (width * MENU_WIDTH_RATIO);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mMenu.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY), heightSpec);
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * The menu lies left of the content, outside the view; it comes in by scrolling this view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mMenu.layout(-mMenuWidth, 0, 0, b - t);
		mContent.layout(0, 0, r - l, b - t);
		if (mIsOpen && (mAnimator == null || !mAnimator.isRunning())) {
			scrollTo(-mMenuWidth, 0);
		}
	}
}
