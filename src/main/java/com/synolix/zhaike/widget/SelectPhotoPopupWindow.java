/*
 * Full-width popup that offers taking a photo or choosing one from existing photos. Both choices
 * go to one click listener supplied by the caller, while Cancel and taps above the panel dismiss
 * the popup. A touch listener on the root view compares the release point with the top of the
 * inner panel to decide whether the tap landed outside it.
 */
package com.synolix.zhaike.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synolix.zhaike.R;

public class SelectPhotoPopupWindow extends PopupWindow {
	private TextView mTvTakePhoto, mTvChooseFromPhotos, mTvCancel;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public SelectPhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_popup_change_head, null);
		mTvTakePhoto = (TextView) mMenuView.findViewById(R.id.tv_pop_take_photo);
		mTvChooseFromPhotos = (TextView) mMenuView.findViewById(R.id.tv_pop_choose_from_photos);
		mTvCancel = (TextView) mMenuView.findViewById(R.id.tv_pop_textsize_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		mTvTakePhoto.setOnClickListener(itemsOnClick);
		// Both items share itemsOnClick, so the caller can tell them apart only by the clicked
		// view, and clicking either one does not dismiss the popup.
		mTvChooseFromPhotos.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Panel top in root-view coordinates; with a top of 600, a release at y = 300
				// dismisses the popup, while a release at y = 700 leaves it open.
				int height = mMenuView.findViewById(R.id.ll_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view.
				return true;
			}
		});
	}
}
