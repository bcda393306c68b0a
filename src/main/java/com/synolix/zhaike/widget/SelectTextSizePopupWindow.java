/*
 * Full-width popup for choosing a small, normal or big article title size, saving the choice as
 * soon as it is made. The choice is stored as 18, 20 or 23 under user_article_title_size in
 * zhaike.xml, which is the same key the day/night popup reads. The radio group is preset from that
 * stored value.
 */
package com.synolix.zhaike.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.zhy.changeskin.SkinManager;

public class SelectTextSizePopupWindow extends PopupWindow {
	private TextView mTvCancel;
	private View mMenuView;
	private RadioGroup rgTxtSize;

	@SuppressLint("InflateParams")
	public SelectTextSizePopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_pop_textsize, null);
		SkinManager.getInstance().injectSkin(mMenuView);
		rgTxtSize = (RadioGroup) mMenuView.findViewById(R.id.rg_pop_txtSize);
		mTvCancel = (TextView) mMenuView.findViewById(R.id.tv_pop_textsize_cancel);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Same file and key as the read below.
		final SharedPreferences mSharedPreferences = context.getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE);
		// 设置监听
		rgTxtSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change closes the popup and commits the size synchronously. Because this
				// listener is set before the initial check below, building the popup runs it too;
				// for example, a stored 22 checks big and is saved back as 23.
				dismiss();
				if (checkedId == R.id.rbtn_pop_txtsize_small) {
					mSharedPreferences.edit().putFloat("user_article_title_size", 18.0F).commit();
				} else if (checkedId == R.id.rbtn_pop_txtsize_normal) {
					mSharedPreferences.edit().putFloat("user_article_title_size", 20.0F).commit();
				} else if (checkedId == R.id.rbtn_pop_txtsize_big) {
					mSharedPreferences.edit().putFloat("user_article_title_size", 23.0F).commit();
				}
			}
		});
		// 设置当前显示
		float titleSize = context.getSharedPreferences("zhaike.xml", Activity.MODE_PRIVATE).getFloat("user_article_title_size", 20.0F);
		// Exact matches select small or normal, and any other value, including the 23 saved for
		// big, selects big; with nothing stored, the default 20 selects normal.
		if (titleSize == 18.0F) {
			rgTxtSize.check(R.id.rbtn_pop_txtsize_small);
		} else if (titleSize == 20.0F) {
			rgTxtSize.check(R.id.rbtn_pop_txtsize_normal);
		} else {
			rgTxtSize.check(R.id.rbtn_pop_txtsize_big);
		}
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
	}
}
