/*
 * Hosts the four bottom tabs in one container. A check change on the RadioGroup calls
 * switchContent, which hides the current fragment and adds or shows the chosen one. When another
 * screen sets the static isChange flag, onResume removes all fragments, builds new ones and
 * re-checks the tab that was showing. The study tab swaps between its tree fragment and a list
 * fragment in response to two broadcasts, which senders need a permission to send. The isAppFinish
 * preference is false while this activity exists and true after onDestroy.
 */
package com.synolix.zhaike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.synolix.zhaike.R;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.fragment.MyFragment;
import com.synolix.zhaike.fragment.StudyFragment;
import com.synolix.zhaike.fragment.StudyListFragment;
import com.synolix.zhaike.fragment.SubscripionFragment;
import com.synolix.zhaike.fragment.SubscripionFragmentOfTech;
import com.zhy.changeskin.SkinManager;

/**
 * 首页：底部四个标签（资讯、技术、学习、我的）
 */
public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/** 底部导航 */
	public static RadioGroup homeRg;
	/** "我的"上的新消息红点 */
	public static ImageView homeIvMessage;
	/** 分类加载失败（网络拥堵）时只显示缓存 */
	public static boolean isNetWorkCongestion = false;

	/**
	 * Created in initFragments, and created again only when onResume rebuilds after isChange.
	 */
	private Fragment mNewsFragment;
	private Fragment mTechFragment;
	/** 学习标签当前显示的界面：知识树或某节点的文章列表 */
	private Fragment mStudyFragment;
	/**
	 * Kept separately so that going back from a list returns to the same tree instance and its
	 * state.
	 */
	private StudyFragment mStudyTreeFragment;
	private Fragment mMyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// 换肤时连同各标签页一起更新
		SkinManager.getInstance().register(this);
		homeRg = (RadioGroup) findViewById(R.id.rg_home_navigation);
		homeIvMessage = (ImageView) findViewById(R.id.iv_my_message);
		// Marks the app as running; onDestroy sets it back to true.
		mSharedPreferences.edit().putBoolean("isAppFinish", false).commit();
		// 新建的标签已是最新
		isChange = false;
		initFragments();
		// The listener is attached before check(), so the initial check shows the news tab through
		// onCheckedChanged.
		homeRg.setOnCheckedChangeListener(this);
		homeRg.check(R.id.rbtn_navi_news);

		IntentFilter filter = new IntentFilter();
		filter.addAction("receiver_study_tree_goto");
		filter.addAction("receiver_study_tree_back");
		// Only senders holding StringConstant.PERMISSION_BROADCAST can reach this receiver.
		registerReceiver(studyReceiver, filter, StringConstant.PERMISSION_BROADCAST, null);
	}

	private void initFragments() {
		mNewsFragment = SubscripionFragment.newInstance("资讯");
		mTechFragment = SubscripionFragmentOfTech.newInstance("技术");
		mStudyTreeFragment = new StudyFragment();
		mStudyFragment = mStudyTreeFragment;
		mMyFragment = new MyFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录、订阅变化后重建各标签
		if (isChange) {
			isChange = false;
			// The current tab is read before mContent is cleared, since tabOf compares against the
			// old fragments.
			int checkedId = tabOf(mContent);
			android.support.v4.app.FragmentTransaction transaction = mFragmentMan.beginTransaction();
			// All fragments the manager holds are removed in one transaction before fresh
			// instances are built.
			for (Fragment fragment : mFragmentMan.getFragments()) {
				transaction.remove(fragment);
			}
			transaction.commit();
			mContent = null;
			initFragments();
			// clearCheck comes first because checking an id that is already checked does not fire
			// onCheckedChanged again; the clear itself passes -1, which no case matches.
			homeRg.clearCheck();
			homeRg.check(checkedId);
		} else if (homeRg.getCheckedRadioButtonId() == -1) {
			homeRg.check(tabOf(mContent));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(studyReceiver);
		SkinManager.getInstance().unregister(this);
		mSharedPreferences.edit().putBoolean("isAppFinish", true).commit();
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbtn_navi_news:
			switchContent(mContent, mNewsFragment);
			break;
		case R.id.rbtn_navi_news_tec:
			switchContent(mContent, mTechFragment);
			break;
		case R.id.rbtn_navi_study:
			switchContent(mContent, mStudyFragment);
			break;
		case R.id.rbtn_navi_me:
			switchContent(mContent, mMyFragment);
			break;
		}
	}

	private int tabOf(Fragment fragment) {
		// The study tab matches whichever study fragment is current; null or any other fragment
		// falls back to the news tab.
		if (fragment == mTechFragment) {
			return R.id.rbtn_navi_news_tec;
		} else if (fragment == mStudyFragment) {
			return R.id.rbtn_navi_study;
		} else if (fragment == mMyFragment) {
			return R.id.rbtn_navi_me;
		}
		return R.id.rbtn_navi_news;
	}

	/**
	 * 知识树节点 -> 文章列表，返回 -> 知识树
	 */
	BroadcastReceiver studyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// goto builds a new list fragment from the extras, and any other action returns to the
			// tree. Afterwards the list fragment that was shown is removed so list fragments do
			// not pile up; the tree fragment is kept.
			Fragment shown = mStudyFragment;
			if ("receiver_study_tree_goto".equals(intent.getAction())) {
				mStudyFragment = StudyListFragment.newInstance(intent.getStringExtra("NodeName"),
						intent.getStringExtra("parentName"), intent.getStringExtra("treeChildName"));
			} else {
				mStudyFragment = mStudyTreeFragment;
			}
			switchContent(mContent, mStudyFragment);
			if (shown != mStudyTreeFragment && shown != mStudyFragment) {
				mFragmentMan.beginTransaction().remove(shown).commit();
			}
		}
	};
}
