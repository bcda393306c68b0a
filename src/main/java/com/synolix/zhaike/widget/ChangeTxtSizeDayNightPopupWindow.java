/*
 * Builds a full-width popup offering a title text size choice and a day/night toggle, while the
 * caller supplies the listeners that act on each change. The constructor inflates the layout,
 * wires the caller's listeners, then presets the radio group from the stored title size and the
 * checkbox from the current theme. OK and Cancel both only dismiss the popup.
 */
package com.synolix.zhaike.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.zhy.changeskin.SkinManager;

public class ChangeTxtSizeDayNightPopupWindow extends PopupWindow {
	private View window;
	private CheckBox cbDayNight;
	private RadioGroup rgTxtSize;

	/**
	 * Listeners are attached before the initial state is set, so the caller's listeners may
	 * receive the initial selection made further down in this constructor.
	 */
	public ChangeTxtSizeDayNightPopupWindow(final Activity context, CompoundButton.OnCheckedChangeListener cbListener, RadioGroup.OnCheckedChangeListener rgListener) {
		window = LayoutInflater.from(context).inflate(R.layout.dialog_pop_change_txtsize_daynight, null);
		SkinManager.getInstance().injectSkin(window);
		
		cbDayNight = (CheckBox) window.findViewById(R.id.cb_pop_change_daynight);
		cbDayNight.setOnCheckedChangeListener(cbListener);
		rgTxtSize = (RadioGroup) window.findViewById(R.id.rg_pop_change_txtsize);
		rgTxtSize.setOnCheckedChangeListener(rgListener);
		
		//监听事件
		((TextView)window.findViewById(R.id.tv_pop_change_txtsize_daynight_ok)).setOnClickListener(tvListener);
		((TextView)window.findViewById(R.id.tv_pop_change_txtsize_daynight_cancle)).setOnClickListener(tvListener);
		
		// Reads the same file and key that SelectTextSizePopupWindow writes; with nothing stored,
		// the default 20 selects the normal button.
		float titleSize = context.getSharedPreferences("zhaike.xml", Activity.MODE_PRIVATE).getFloat("user_article_title_size", 20.0F);
		
		// Floats are compared exactly: 18 selects small, 20 selects normal, and any other value,
		// such as the 23 saved for big, selects big.
		if (titleSize == 18.0F) {
			rgTxtSize.check(R.id.rbtn_pop_change_txtsize_small);
		} else if (titleSize == 20.0F) {
			rgTxtSize.check(R.id.rbtn_pop_change_txtsize_normal);
		} else {
			rgTxtSize.check(R.id.rbtn_pop_change_txtsize_big);
		}
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			cbDayNight.setChecked(true);
		} else {
			cbDayNight.setChecked(false);
		}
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
	private View.OnClickListener tvListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
}
