/*
 * Base activity that inflates the baseofarticle layout, hands it to attachToActivity on itself,
 * and plays a slide-right exit animation when Back finishes it.
 */
package com.synolix.zhaike.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.synolix.zhaike.R;
import com.synolix.zhaike.widget.SwipeBackOfArticleLayout;

/**
 * 向右滑动关闭界面的Activity
 */
public class SwipeBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwipeBackOfArticleLayout layout = (SwipeBackOfArticleLayout) LayoutInflater.from(this).inflate(R.layout.baseofarticle, null);
		layout.attachToActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super, which finishes the activity; 0 means the screen below gets no enter
		// animation.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
