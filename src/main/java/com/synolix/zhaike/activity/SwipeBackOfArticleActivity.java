/*
 * A base activity that wraps each subclass's window in an inflated article swipe-back layout and
 * chooses the slide animations for going forward and going back.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.synolix.zhaike.R;
import com.synolix.zhaike.widget.SwipeBackOfArticleLayout;

public class SwipeBackOfArticleActivity extends BaseActivity {

	public SwipeBackOfArticleLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = (SwipeBackOfArticleLayout) LayoutInflater.from(this).inflate(R.layout.baseofarticle, null);
		// Attaching here in onCreate makes swipeBackLayout non-null before startActivity reads it.
		swipeBackLayout.attachToActivity(this);
		
	}

	@Override
	public void startActivity(Intent intent) {
			super.startActivity(intent);
			// The layout's isRight flag picks the direction: when it is set, the new screen slides
			// in from the right and this one slides out left.
			if(swipeBackLayout.isRight){
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			}else{
				overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The empty enter animation leaves the screen below still while this one slides out to the
		// right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
