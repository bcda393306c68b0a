/*
 * Shows a strip of tag labels above a ViewPager that holds one StudyTreeFragment for each root tag
 * fetched from the server. initData loads the TreePoint list. On success, addTreeTags builds one
 * clickable label per point and notifyTreeFragments builds the matching pages, both in treePoints
 * order, so label i matches page i. currentPageIndex ties highlighting to paging: each page change
 * recolors the old and new labels and scrolls the strip. A day/night broadcast rebuilds labels and
 * pages with the new theme colors and restores the selected page.
 */
package com.synolix.zhaike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.TreePoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 学习Fragment
 *
 */
public class StudyFragment extends BaseFragment {

    private HorizontalScrollView hsvTags;
    private LinearLayout llytTags;
    private ViewPager vpTrees;

    private List<TreePoint> treePoints;
    private List<StudyTreeFragment> studyTreeFragments;

    private MyPageAdapter myPageAdapter;

    /**
     * Stays -1 until the first successful load; the day/night receiver checks for a value of at
     * least 0 before restoring a page.
     */
    private int currentPageIndex = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_study, null);
        findViewsById(view);
        addEvents();
        // The lists are created before initData because its callback fills them.
        treePoints = new ArrayList<TreePoint>();
        studyTreeFragments = new ArrayList<StudyTreeFragment>();

        initData();
        return view;
    }

    private void findViewsById(View v) {
        hsvTags = (HorizontalScrollView) v.findViewById(R.id.hsc_study_tag_container);
        llytTags = (LinearLayout) v.findViewById(R.id.llyt_study_tag_container);
        vpTrees = (ViewPager) v.findViewById(R.id.vp_study_trees);
    }

    private void addEvents() {

        vpTrees.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The previously selected label goes back to the theme's normal color, and the new
                // one gets the highlight.
                TextView tvBefore = (TextView) llytTags.getChildAt(currentPageIndex).findViewById(R.id.tv_tree_tag_name);
                if(R.style.AppTheme_Black == BaseActivity.mTheme){
                	tvBefore.setTextColor(getActivity().getResources().getColor(R.color.skin_article_title_black));
				}else{
					tvBefore.setTextColor(Color.BLACK);
				}
                
                TextView tvAfter = (TextView) llytTags.getChildAt(position).findViewById(R.id.tv_tree_tag_name);
                tvAfter.setTextColor(getResources().getColor(R.color.light_blue_tab));
                currentPageIndex = position;
                animateToTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initData() {
        showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
        FinalHttp fh = new FinalHttp();
        // Gives up after 5000 ms, which routes to onFailure and its toast.
        fh.configTimeout(5000);
        fh.get("http://api.example/monitor/wiki/tags/root", new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Type type = new TypeToken<BaseResult<List<TreePoint>>>() {
                }.getType();
                BaseResult<List<TreePoint>> item = gson.fromJson(
                        String.valueOf(t), type);
                if (item.isSuccess()) {
                    treePoints.clear();
                    treePoints.addAll(item.getData());
                    // An empty tag list leaves the strip and the pager as they were.
                    if (treePoints.size() > 0) {
                        addTreeTags();
                        notifyTreeFragments();
                        ((TextView) llytTags.getChildAt(0).findViewById(R.id.tv_tree_tag_name)).setTextColor(getResources().getColor(R
                                .color.light_blue_tab));
                        // A fresh adapter starts on page 0, so the first label is highlighted by
                        // hand here.
                        currentPageIndex = 0;
                    }
                } else {
                    showCenterToast("服务器正忙，请稍后重试");
                }
                dismissProgressDialog();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showCenterToast("服务器维护，请稍后重试");
                dismissProgressDialog();
            }

        });
    }

    /**
     * 设计  增加树标签
     */
    private void addTreeTags() {
        llytTags.removeAllViews();
        for (int i = 0; i < treePoints.size(); i++) {
            // The listener captures the final copy of i, so each label selects its own page.
            final int index = i;
            View pointView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tree_tags, null);
            TextView tvName = (TextView) pointView.findViewById(R.id.tv_tree_tag_name);
            tvName.setText(treePoints.get(i).getName());
            if(R.style.AppTheme_Black == BaseActivity.mTheme){
            	tvName.setTextColor(Color.WHITE);
			}else{
				tvName.setTextColor(getActivity().getResources().getColor(R.color.deep_blue));
			}
            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpTrees.setCurrentItem(index);
                }
            });
            llytTags.addView(pointView);
        }
        // The strip is always cleared first, so rebuilding it on a theme change does not duplicate
        // labels.
        llytTags.invalidate();
    }

    /**
     * 设计   通知树Fragment
     */
    private void notifyTreeFragments() {
        studyTreeFragments.clear();
        for (TreePoint treePoint : treePoints) {
            StudyTreeFragment treeFragment = StudyTreeFragment.newInstance(treePoint.getPointId(), treePoint.getName());
            studyTreeFragments.add(treeFragment);
        }
        // Each call builds a new adapter on the child fragment manager from the freshly created
        // fragments.
        myPageAdapter = new MyPageAdapter(getChildFragmentManager(), studyTreeFragments);
        vpTrees.setAdapter(myPageAdapter);
    }

    private class MyPageAdapter extends FragmentPagerAdapter {

        private List<StudyTreeFragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<StudyTreeFragment> fragments) {
            super(fm);
            // The adapter keeps the same list instance that notifyTreeFragments fills.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    // Scrolls the tag strip so the selected tag is centered where possible
    private void animateToTab(int position) {

        final View tabView = llytTags.getChildAt(position);

        // The tag is centered when both sides of its center have room for half the viewport. For
        // example, with a viewport of 400, a tab at left 500 and width 100, and a strip 1200 wide:
        // 550 > 200 and 1200 - 550 = 650 > 200, so the strip scrolls to 350. Tags near either end
        // snap to the left or right edge instead.
        if (tabView.getLeft() + tabView.getWidth() / 2 > hsvTags.getWidth() / 2 &&
                llytTags.getWidth() - tabView.getLeft() - tabView.getWidth() / 2 > hsvTags.getWidth() / 2) {
            hsvTags.scrollTo(tabView.getLeft() + tabView.getWidth() / 2 - hsvTags.getWidth() / 2, 0);
        } else if (tabView.getLeft() + tabView.getWidth() / 2 < hsvTags.getWidth() / 2) {
            hsvTags.fullScroll(HorizontalScrollView.FOCUS_LEFT);
        } else if (llytTags.getWidth() - tabView.getLeft() - tabView.getWidth() / 2 < hsvTags.getWidth() / 2){
            hsvTags.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("receiver_change_day_night");
    	// Registered with the broadcast permission; onDestroy removes it.
    	getActivity().registerReceiver(receiver, filter, StringConstant.PERMISSION_BROADCAST, null);
    }
    
    BroadcastReceiver receiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("receiver_change_day_night")){
				// Rebuilding the labels and pages picks up the current theme's colors, and the
				// selected page and its highlight are restored afterward.
				addTreeTags();
				 notifyTreeFragments();
				 if (currentPageIndex >= 0) {
				 vpTrees.setCurrentItem(currentPageIndex);
				 ((TextView) llytTags.getChildAt(currentPageIndex).findViewById(R.id.tv_tree_tag_name)).setTextColor(getResources().getColor(R
	                        .color.light_blue_tab));
				 }
			}
		}
	};
    
    @Override
    public void onDestroy() {
    	// Paired with the registration in onCreate.
    	getActivity().unregisterReceiver(receiver);
    	super.onDestroy();
    }
}
