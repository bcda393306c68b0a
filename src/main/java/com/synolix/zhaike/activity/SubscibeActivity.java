/*
 * Hosts the subscription management screen, whose title radio group switches the content frame
 * between a category list fragment and a website list fragment. The category fragment is added to
 * the frame on creation. Each fragment is built on its first selection and then reused, and every
 * switch hands the current mContent and the target fragment to the base class's switchContent.
 */
package com.synolix.zhaike.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.synolix.zhaike.R;
import com.synolix.zhaike.fragment.SubscibeCategoryListFragment;
import com.synolix.zhaike.fragment.SubscibeWebsiteListFragment;

import roboguice.inject.InjectView;

/**
 * 订阅管理页面
 *
 */

public class SubscibeActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	public static final String TAG = "SubscibeActivity";

	@InjectView(R.id.rg_title_subscibe)
	private RadioGroup mRgSubscibe;

	/**
	 * Created on demand and kept, so selecting a tab again reuses the same instance.
	 */
	private SubscibeCategoryListFragment mCategoryFragment;
	private SubscibeWebsiteListFragment mResourceFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscibe);

		initView();
	}

	private void initView() {
		enableBack();
		enableSubscibe();
		initContent();
		// The listener is attached only after initContent has put the first fragment in place.
		mRgSubscibe.setOnCheckedChangeListener(this);
	}

	private void initContent() {
		// A null mContent means nothing is shown yet, so the category fragment is added to the
		// frame and recorded as current.
		if (mContent == null) {
			mCategoryFragment = new SubscibeCategoryListFragment();
	        FragmentTransaction transaction = mFragmentMan.beginTransaction();
	        transaction.add(R.id.framelayout_content, mCategoryFragment);
	        transaction.commit();
			mContent = mCategoryFragment;
		} else {
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			transaction.commit();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_title_subscibe_category:
			if (mCategoryFragment == null) {
				mCategoryFragment = new SubscibeCategoryListFragment();
			}
			switchContent(mContent, mCategoryFragment);
			break;
		case R.id.rbtn_title_subscibe_resource:
			if (mResourceFragment == null) {
				mResourceFragment = new SubscibeWebsiteListFragment();
			}
			switchContent(mContent, mResourceFragment);
			break;
		// Any other id leaves the shown fragment unchanged.
		default:
			break;
		}
	}
	
}
