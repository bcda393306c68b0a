package com.synolix.zhaike.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Subscription tag chip: a framed box (rlLayout) holding the tag name (textView) and, in its top
 * right corner, the mark of a subscribed tag (imageView). The mark starts hidden; the adapters
 * show it, restyle the box and keep the chip's state in the mark's tag.
 */
public class TagWithPic extends LinearLayout {

	public RelativeLayout rlLayout;
	public TextView textView;
	public ImageView imageView;

	public TagWithPic(Context context) {
		super(context);
		int margin = dip2px(3);
		rlLayout = new RelativeLayout(context);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(Color.TRANSPARENT);
		frame.setStroke(dip2px(1), 0xffbbbbbb);
		frame.setCornerRadius(dip2px(3));
		rlLayout.setBackgroundDrawable(frame);
		LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		boxParams.setMargins(margin, margin, margin, margin);
		addView(rlLayout, boxParams);

		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setSingleLine(true);
		textView.setPadding(dip2px(6), dip2px(8), dip2px(6), dip2px(8));
		rlLayout.addView(textView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// The mark: one solid triangle filling the box's top right corner.
		Path triangle = new Path();
		triangle.moveTo(0, 0);
		triangle.lineTo(1, 0);
		triangle.lineTo(1, 1);
		triangle.close();
		ShapeDrawable mark = new ShapeDrawable(new PathShape(triangle, 1, 1));
		mark.getPaint().setColor(0xffff8a00);
		imageView = new ImageView(context);
		imageView.setImageDrawable(mark);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(dip2px(12), dip2px(12));
		markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlLayout.addView(imageView, markParams);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/**
	 * Places the box in the chip and the text in the box.
	 */
	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
		textView.setGravity(gravity);
	}

	private int dip2px(float dpValue) {
		return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
	}
}
