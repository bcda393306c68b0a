/*
 * Forwards each onSizeChanged call, after RelativeLayout has handled it, to the listener set
 * through setOnResizeListener; with no listener only the superclass sees the change.
 */
package com.synolix.zhaike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports every size change, e.g. when the soft keyboard shrinks the window.
 */
public class ResizeLayout extends RelativeLayout {

	/**
	 * A single listener; a later setOnResizeListener call replaces it, and null stops the calls.
	 */
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
