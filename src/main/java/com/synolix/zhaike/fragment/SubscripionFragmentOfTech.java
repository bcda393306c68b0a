/*
 * Shows technology news categories as swipeable tabs: a ViewPager with one article page per
 * category and a TabPageIndicator above it. onCreateView picks where the category list comes from.
 * Offline, it reads the JSON cached in shared preferences. Online, it sends a GET for the user's
 * categories, first POSTing for a device-based user id when the configured id equals defaultUserId
 * and none is stored. Each successful load refills categories and mFragments together, caches the
 * list and installs a fresh adapter. A day/night broadcast rebuilds every page from categories and
 * keeps the current tab index.
 */
package com.synolix.zhaike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SubscibeTagOfTechActivity;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.CategoryItem;
import com.synolix.zhaike.net.pojo.IdentidyUser;
import com.synolix.zhaike.util.SystemUtils;
import com.synolix.zhaike.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SubscripionFragmentOfTech extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Kept in step with mFragments: page i is built from categories.get(i), and every rebuild
	 * clears mFragments before refilling it from categories, so the two sizes match.
	 */
	private final List<CategoryItem> categories = new ArrayList<CategoryItem>();
	private List<NewsArticalFragmentOfTech> mFragments = new ArrayList<NewsArticalFragmentOfTech>();
	/**
	 * Holds the "title" argument read in onCreate; stays empty when the fragment was created
	 * without an arguments bundle.
	 */
	public String arguments = "";
	ImageView mIvSubscibe;

	FragmentPagerAdapter adapter;
	FragmentManager mChildFragmentManager;
	ViewPager  pager;
	TabPageIndicator indicator;
	View rootView;
	TextView tv_title;

	@Override
	public void onDestroy() {
		/*注销广播接收者*/
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*注册广播接收者*/
		IntentFilter dayNightFilter = new IntentFilter();
		dayNightFilter.addAction("receiver_change_day_night");
		// Passing a permission means only senders holding StringConstant.PERMISSION_BROADCAST can
		// reach this receiver.
		getActivity().registerReceiver(receiver, dayNightFilter, StringConstant.PERMISSION_BROADCAST, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			arguments = bundle.getString("title");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/*改变listview背景*/
		if (BaseActivity.mTheme == R.style.AppTheme_White) {
			rootView.findViewById(R.id.lv_subscrip).setBackgroundResource(
					R.color.wihte);
		} else {
			rootView.findViewById(R.id.lv_subscrip).setBackgroundResource(
					R.color.night_background);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only when the fragment becomes visible again is the home message icon passed to
		// HasNewMessage and HasNewFeedBack; hiding it does nothing extra.
		if (!hidden) {
			HasNewMessage(HomeActivity.homeIvMessage);
			HasNewFeedBack(HomeActivity.homeIvMessage);		
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_concent_info, container, false);		
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		
		/* 网络未连接时，从缓存中获取 */
		if (!isNetworkConnected()) {
			String jsonCate = mSharedPreferences.getString("jsonTechCategories", null);
			if(jsonCate != null){	
				Gson gson  = new Gson();
				mJsonTechCategories = gson.fromJson(jsonCate,new TypeToken<List<CategoryItem>>(){}.getType());
				categories.clear();
				mFragments.clear();
				categories.addAll(mJsonTechCategories);
				for (int i = 0; i < categories.size(); i++) {
					mFragments.add(NewsArticalFragmentOfTech.newInstance(categories.get(i)));
				}
				mChildFragmentManager = getChildFragmentManager();
				adapter = new GoogleMusicAdapter(mChildFragmentManager); 
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);
				indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Writes a static flag shared through BaseActivity: true only on the first
						// tab, false on any other.
						if (position == 0)
							BaseActivity.isOnFristPager2 = true;
						else
							BaseActivity.isOnFristPager2 = false;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				indicator.setVisibility(View.VISIBLE);
			}else{
				showCenterToast("网络未连接...");
			}
			
		} else if (getConfig().getUserInfo().getUserId() == defaultUserId) {
			int identidyUserId = mSharedPreferences.getInt("IdentidyUser", 0);
			if (identidyUserId == 0) {
				getIdentidyUser();
			} else {
				showProgressDialog(getString(R.string.text_null),
						getString(R.string.dialog_loading));
				getTagCategories(identidyUserId, "tech");
			}
		} else {
			showProgressDialog(getString(R.string.text_null),
					getString(R.string.dialog_loading));
			getTagCategories(getConfig().getUserInfo().getUserId(), "tech");
		}
		mIvSubscibe = (ImageView) rootView.findViewById(R.id.iv_info_subscibe);
		mIvSubscibe.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void getIdentidyUser() {
		// The dialog opened here is closed by getTagCategories after a successful identity lookup,
		// or by this callback in its other outcomes.
		showProgressDialog(getString(R.string.text_null),
				getString(R.string.dialog_loading));
		String url = "http://news.example"
				+ UrlConstant.IDENTIDYUSER;
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("IdentidyCode",
				SystemUtils.getIdentification(getActivity()));
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);

				try {
					BaseResult<IdentidyUser> item = gson.fromJson(String
							.valueOf(obj),
							new TypeToken<BaseResult<IdentidyUser>>() {
							}.getType());
					if (item.isSuccess() == true) {
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						// Saving the returned id lets later views take the branch that calls
						// getTagCategories directly and skip this request.
						editor.putInt("IdentidyUser", item.getData().getUserId());
						editor.commit();
						getTagCategories(item.getData().getUserId(), "tech");
						// Returns before dismissProgressDialog because getTagCategories now owns
						// the open dialog and dismisses it when its own request ends.
						return;
					}
					// A failure whose error code equals ERROR_ACCESS_ERROR closes the dialog
					// silently; any other code also shows the maintenance tips dialog.
					if (UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode()) == false) {
						showTipsDialog(getString(R.string.dialog_tips),
								"服务器正在维护中，请稍后访问");
					}
					dismissProgressDialog();
				} catch (Exception e) {
					// Catches unparsable responses and results whose data is missing, as well as
					// anything else thrown while handling the reply.
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showTipsDialog(getString(R.string.dialog_tips),
						"服务器正在维护中，请稍后访问");
			}
		});
	}

	private List<CategoryItem> mJsonTechCategories = new ArrayList<CategoryItem>();
	/**
	 * Builds the request path from the user id and type: userId 42 with "tech" gives the suffix
	 * 42/categories?requestType=tech.
	 */
	private void getTagCategories(int userId, final String requestType) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("categories");
		requestBody.append("?requestType=" + requestType);
		String url = "http://news.example/htnewsroom/mobileapp/user-"
				+ requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<CategoryItem>> item = gson.fromJson(String
							.valueOf(obj),
							new TypeToken<BaseResult<List<CategoryItem>>>() {
							}.getType());
					if (item.isSuccess() == true) {
						// Static flag read elsewhere through HomeActivity: cleared on a successful
						// reply, set in onFailure.
						HomeActivity.isNetWorkCongestion = false;
						
						if(categories != null){
							categories.clear();
						}
						if(mFragments != null){
							mFragments.clear();
						}
						categories.addAll(item.getData());
						
						// This cache is what the offline branch of onCreateView and the onFailure
						// fallback read back.
						String jsonTechCategories = gson.toJson(categories);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString("jsonTechCategories", jsonTechCategories);
						editor.commit();
					
						for (int i = 0; i < categories.size(); i++) {
							mFragments.add(NewsArticalFragmentOfTech.newInstance(categories.get(i)));
						}
						// A new adapter is installed on every load instead of notifying the old
						// one, so the pager drops its previous pages.
						mChildFragmentManager = getChildFragmentManager();
						adapter = new GoogleMusicAdapter(mChildFragmentManager); 
						pager.setAdapter(adapter);
						indicator.setViewPager(pager);
						indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								if (position == 0)
									BaseActivity.isOnFristPager2 = true;
								else
									BaseActivity.isOnFristPager2 = false;
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						indicator.setVisibility(View.VISIBLE);
						dismissProgressDialog();
					} else {
						if (UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode()) == false) {
							showTipsDialog(getString(R.string.dialog_tips),
									"服务器正在维护中，请稍后访问");
						}
						dismissProgressDialog();
					}
				} catch (Exception e) {
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				HomeActivity.isNetWorkCongestion = true;
				// Falls back to the cache only when nothing has been loaded yet, so tabs already
				// on screen are kept after a failed refresh. The dialog is dismissed in every
				// case.
				if(categories.size() == 0){
					String jsonCate = mSharedPreferences.getString("jsonTechCategories", null);
					if(jsonCate != null){	
						Gson gson  = new Gson();
						mJsonTechCategories = gson.fromJson(jsonCate,new TypeToken<List<CategoryItem>>(){}.getType());
						categories.addAll(mJsonTechCategories);
						for (int i = 0; i < categories.size(); i++) {
							mFragments.add(NewsArticalFragmentOfTech.newInstance(categories.get(i)));
						}
						mChildFragmentManager = getChildFragmentManager();
						adapter = new GoogleMusicAdapter(mChildFragmentManager); 
						pager.setAdapter(adapter);
						indicator.setViewPager(pager);
						indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								if (position == 0)
									BaseActivity.isOnFristPager2 = true;
								else
									BaseActivity.isOnFristPager2 = false;
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
						indicator.setVisibility(View.VISIBLE);
					}
					
				}
				dismissProgressDialog();
			}
		});
	}

	
	/**
	 * Reads mFragments on every call, so count, titles and pages always reflect the list's current
	 * contents.
	 */
	class GoogleMusicAdapter extends FragmentPagerAdapter{
		public GoogleMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.i("CM",position + "");
			return mFragments.get(position);
		}

		/** Each page instance gets its own id, so pages built anew are not taken for the old ones. */
		@Override
		public long getItemId(int position) {
			return mFragments.get(position).hashCode();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The tab label is whatever the page returns from getmContent.
			return mFragments.get(position).getmContent();
		}
		
		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
	
	/**
	 * Stores the title under "title", the key onCreate reads back into arguments.
	 */
	public static SubscripionFragmentOfTech newInstance(String title) {
		final SubscripionFragmentOfTech subscripionFragmentOfTech = new SubscripionFragmentOfTech();
		final Bundle bundle = new Bundle();
		bundle.putString("title", title);
		subscripionFragmentOfTech.setArguments(bundle);
		return subscripionFragmentOfTech;
	}

	@Override
	public void onClick(View v) {
		// Only the subscription icon is registered with this listener; tapping it opens the tech
		// tag subscription screen.
		switch (v.getId()) {
		case R.id.iv_info_subscibe:
			startActivity(new Intent(getActivity(), SubscibeTagOfTechActivity.class));
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/*日夜模式切换广播，重建各分类页面*/
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Records the current tab before the rebuild and restores it afterwards. For example,
			// a user on tab 3 gets all new page instances, whose new hash-based ids stop the
			// adapter from reusing old fragments, and the indicator then returns to tab 3.
			if (intent.getAction().equals(
					"receiver_change_day_night")) {
				/* 记录当前显示界面（第几页） */				
				int currentItem = pager.getCurrentItem();
				/* 重新刷新adapter */
				mFragments.clear();
				for (int i = 0; i < categories.size(); i++) {
					mFragments.add(NewsArticalFragmentOfTech.newInstance(categories.get(i)));
				}
				adapter = new GoogleMusicAdapter(mChildFragmentManager); 
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);
				indicator.setCurrentItem(currentItem);
			}
		}
	};
	
}
