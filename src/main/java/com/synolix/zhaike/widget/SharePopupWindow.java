/*
 * Full-width popup listing five share targets that all report to one click listener supplied by
 * the caller, while Cancel dismisses it. The view tree is passed to SkinManager before the
 * listeners are wired. The window setup matches the other popups: full width, content height,
 * focusable, shared animation and translucent backdrop.
 */
package com.synolix.zhaike.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.zhy.changeskin.SkinManager;

public class SharePopupWindow extends PopupWindow {
	private View window;
	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		window = LayoutInflater.from(context).inflate(R.layout.dialog_pop_share_article, null);
		SkinManager.getInstance().injectSkin(window);
		((TextView)window.findViewById(R.id.tv_pop_share_cancle)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only Cancel dismisses from inside the popup; the five share items leave closing
				// to the caller's listener, which can tell them apart only by the clicked view.
				SharePopupWindow.this.dismiss();
			}
		});
		((TextView)window.findViewById(R.id.tv_pop_share_weibo)).setOnClickListener(itemsOnClick);
		((TextView)window.findViewById(R.id.tv_pop_share_weixin)).setOnClickListener(itemsOnClick);
		((TextView)window.findViewById(R.id.tv_pop_share_circle)).setOnClickListener(itemsOnClick);
		((TextView)window.findViewById(R.id.tv_pop_share_qq)).setOnClickListener(itemsOnClick);
		((TextView)window.findViewById(R.id.tv_pop_share_qzone)).setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		setContentView(window);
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
	}
}
