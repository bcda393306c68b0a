/*
 * Shows a popup that fills the screen, built from the find-password layout with the shared popup
 * animation and translucent backdrop; it wires no listeners to the layout's views.
 */
package com.synolix.zhaike.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.synolix.zhaike.R;

public class FindPasswordPopupWindow extends PopupWindow {
	public FindPasswordPopupWindow(Activity context) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_pop_find_pwd, null);
		// 设置弹出窗体的View
		setContentView(v);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

}
