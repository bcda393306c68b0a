package com.synolix.zhaike.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;

import java.util.ArrayList;

/**
 * Holds an activity's whole window content (see attachToActivity) and turns horizontal swipes
 * into page turns. The content follows the finger; released more than a quarter of the width
 * away, a swipe to the left opens the next article of the list given by setArticleData, and a
 * swipe to the right opens the previous one, or finishes the activity at the first article or
 * without a list (swipe back). Shorter swipes spring back.
 */
public class SwipeBackOfArticleLayout extends FrameLayout {

	/**
	 * Direction of the last page turn: true when the next article comes in from the right (a
	 * swipe to the left), false for the previous one (a swipe to the right).
	 */
	public boolean isRight;

	private Activity mActivity;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;

	private String mArticleId;
	private int mPosition;
	private ArrayList<String> mIds;
	private ArrayList<String> mTitles;
	private ArrayList<String> mSites;
	private ArrayList<String> mTimes;

	public SwipeBackOfArticleLayout(Context context) {
		this(context, null);
	}

	public SwipeBackOfArticleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Moves the activity's decor content (title bar and content frame) into this layout and puts
	 * this layout in its place. Call it before or after setContentView.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The content carries the window background, so nothing shows through it while it moves.
		decorChild.setBackgroundResource(background);
		decor.removeView(decorChild);
		addView(decorChild);
		decor.addView(this);
	}

	/**
	 * The article shown (position in the lists) and the lists of the articles to page through:
	 * ids, titles, sites and times, parallel to each other.
	 */
	public void setArticleData(String articleId, int position, ArrayList<String> ids, ArrayList<String> titles,
			ArrayList<String> sites, ArrayList<String> times) {
		mArticleId = articleId;
		mPosition = position;
		mIds = ids;
		mTitles = titles;
		mSites = sites;
		mTimes = times;
	}

	/** Opens the next article, if there is one, and finishes this one. */
	public void swipeLeft() {
		if (!hasNext()) {
			return;
		}
		isRight = true;
		openArticle(mPosition + 1);
	}

	/**
	 * Opens the previous article and finishes this one; at the first article, or without a list,
	 * only finishes the activity.
	 */
	public void swipeRight() {
		isRight = false;
		if (mIds == null || mPosition <= 0) {
			mActivity.finish();
			mActivity.overridePendingTransition(0, R.anim.base_slide_right_out);
		} else {
			openArticle(mPosition - 1);
		}
	}

	private boolean hasNext() {
		return mIds != null && mPosition + 1 < mIds.size();
	}

	private void openArticle(int position) {
		Intent intent = new Intent(mActivity, ArticleDetailOfSlidingActivity.class);
		intent.putExtra("article_id", mIds.get(position));
		intent.putExtra("articlePosition", position);
		intent.putStringArrayListExtra("mArticleNum", mIds);
		intent.putStringArrayListExtra("mArticleTitles", mTitles);
		intent.putStringArrayListExtra("mArticleSite", mSites);
		intent.putStringArrayListExtra("mArticleTime", mTimes);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	/** Takes the touch over from the content once the finger clearly moves sideways. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			float dy = ev.getRawY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2 && (dx > 0 || hasNext())) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollTo(-swipeDistance(ev), 0);
			break;
		case MotionEvent.ACTION_UP:
			int dx = swipeDistance(ev);
			scrollTo(0, 0);
			if (dx > getWidth() / 4) {
				swipeRight();
			} else if (dx < -getWidth() / 4) {
				swipeLeft();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			break;
		}
		return true;
	}

	/** Sideways distance from the touch down; never to the left when there is no next article. */
	private int swipeDistance(MotionEvent ev) {
		int dx = (int) (ev.getRawX() - mDownX);
		return dx < 0 && !hasNext() ? 0 : dx;
	}
}
