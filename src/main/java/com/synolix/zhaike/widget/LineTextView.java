/*
 * Text view that draws a horizontal line at y = 40 and then its normal text, sizing itself to the
 * text plus room for that line. onMeasure stores the measured width in textWidth, and onDraw uses
 * it for the line length.
 */
package com.synolix.zhaike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineTextView extends TextView {
	int textWidth = 0;
	private Paint mPaint;
	private Rect mBound;
	/**
	 * Copied once from the initial text in the constructor, and measuring uses this copy rather
	 * than the text set later.
	 */
	private String mContent = "";

	public LineTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineTextView(Context context) {
		this(context, null);
	}

	public LineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContent = getText().toString();
		mPaint = new Paint();
		mBound = new Rect();
		mPaint.setStrokeWidth(5);
		mPaint.setColor(getCurrentTextColor());
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			mPaint.setTextSize(getTextSize());
			mPaint.getTextBounds(mContent, 0, mContent.length(), mBound);
			width = getPaddingLeft() + (int) getPaint().measureText(mContent) + getPaddingRight();
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			mPaint.setTextSize(getTextSize());
			mPaint.getTextBounds(mContent, 0, mContent.length(), mBound);
			float textHeight = mBound.height();
			// The extra 40 leaves room for the line at y = 40; for example, padding of 10 and 10
			// with a 30 pixel text bound gives a height of 90.
			height = (int) (getPaddingTop() + textHeight + getPaddingBottom() + 40);
		}
		textWidth = width;
		setMeasuredDimension(width, height);
	}

	protected void onDraw(Canvas canvas) {
		// Drawn before super.onDraw so the text paints over the line; the line runs 40 pixels past
		// the measured width.
		canvas.drawLine(0, 40, textWidth + 40, 40, mPaint);
		super.onDraw(canvas);
	}
}
