/*
 * Shows the about screen with a version label reading "V" followed by the inherited mVersion
 * value, and closes the screen when the back icon is tapped.
 */
package com.synolix.zhaike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.zhaike.R;

import roboguice.inject.InjectView;

public class AboutUsActivity extends SwipeBackActivity implements View.OnClickListener{

	@InjectView(R.id.iv_about_back)
	private ImageView ivBack;
	@InjectView(R.id.tv_aboutus_version)
	private TextView mTvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the injected views are touched, since RoboGuice binds them
		// when the content view is set.
		setContentView(R.layout.activity_aboutus);
		ivBack.setOnClickListener(this);
		mTvVersion.setText("V"+mVersion);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_about_back:
			finish();
			break;
		}
	}
}
