package com.synolix.zhaike.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small counter shown over a corner of another view (the target), with the API of the
 * viewbadger library's BadgeView. The constructor puts the target into a new FrameLayout, which
 * takes the target's place (same index and layout params) in the target's parent; the badge
 * lies on top of the target in that frame and starts hidden.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_BADGE_COLOR = 0xffe53935;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeColor = DEFAULT_BADGE_COLOR;
	private boolean isShown;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(0xffffffff);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding(dip2px(5), 0, dip2px(5), 0);
		setMinWidth(dip2px(16));
		setMinHeight(dip2px(16));
		applyTo(target);
	}

	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.removeView(target);
		parent.addView(container, index, lp);
		container.addView(target);
		container.addView(this);
		setVisibility(View.GONE);
	}

	/** One of the POSITION_* constants; it takes effect at the next show(). */
	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
	}

	/** Fills the badge's rounded background with this colour. */
	public void setBadgeBackgroundColor(int color) {
		badgeColor = color;
		setBackgroundDrawable(createBackground());
	}

	public void show() {
		if (getBackground() == null) {
			setBackgroundDrawable(createBackground());
		}
		applyLayoutParams();
		setVisibility(View.VISIBLE);
		isShown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		isShown = false;
	}

	public void toggle() {
		if (isShown) {
			hide();
		} else {
			show();
		}
	}

	/** Whether show() (and no hide() since) was called. */
	@Override
	public boolean isShown() {
		return isShown;
	}

	private GradientDrawable createBackground() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(badgeColor);
		bg.setCornerRadius(dip2px(8));
		return bg;
	}

	private void applyLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
	}

	private int dip2px(float dpValue) {
		return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
	}
}
