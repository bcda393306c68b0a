package com.synolix.zhaike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress: an arc that spins round a faint ring for as long as the view is
 * visible. Without a fixed size it is 48dp square.
 */
public class ProgressWheel extends View {

	/** Degrees per second. */
	private static final float SPIN_SPEED = 270f;
	private static final float ARC_LENGTH = 90f;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mAngle;
	private long mLastDrawTime;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 4 * getResources().getDisplayMetrics().density;
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(width);
		mBarPaint.setColor(0xff2f8de4);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(width);
		mRimPaint.setColor(0x33888888);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (48 * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int contentW = w - getPaddingLeft() - getPaddingRight();
		int contentH = h - getPaddingTop() - getPaddingBottom();
		float radius = (Math.min(contentW, contentH) - mBarPaint.getStrokeWidth()) / 2;
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Restart from now, so the time spent hidden does not make the arc jump.
		mLastDrawTime = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (mLastDrawTime != 0) {
			mAngle = (mAngle + (now - mLastDrawTime) * SPIN_SPEED / 1000f) % 360f;
		}
		mLastDrawTime = now;
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		canvas.drawArc(mBounds, mAngle - 90, ARC_LENGTH, false, mBarPaint);
		if (getVisibility() == View.VISIBLE) {
			// Asks for the next frame; drawing stops by itself once the view is hidden.
			invalidate();
		}
	}
}
