/*
 * Shows news categories as swipeable tabs, one NewsArticalFragment page per category, inside a
 * ViewPager driven by a TabPageIndicator. Only when the "title" argument equals one specific
 * string does onCreateView load categories: from the network when connected, otherwise from a JSON
 * copy cached in shared preferences. The network path picks a user id (the signed-in user, a
 * stored anonymous id, or a freshly requested anonymous id), fetches that user's categories,
 * caches them and builds the pages. The categories and mFragments lists are shared by every
 * loader, the adapter and the theme-change receiver, and each rebuild refills them and installs a
 * new adapter.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SubscibeTagActivity;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.CategoryItem;
import com.synolix.zhaike.net.pojo.IdentidyUser;
import com.synolix.zhaike.util.SystemUtils;
import com.synolix.zhaike.widget.TabPageIndicator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SubscripionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Final list that is cleared and refilled in place by each loader; mFragments is always
     * rebuilt from it, one page per category in the same order.
     */
    private final List<CategoryItem> categories = new ArrayList<CategoryItem>();
    ViewPager pager;
    TabPageIndicator indicator;
    FragmentPagerAdapter adapter;
    ImageView mIvSubscibe;
    /**
     * Backing list for GoogleMusicAdapter: page count, page titles and page instances all come
     * from here, so it must be refilled before a new adapter is set.
     */
    private List<NewsArticalFragment> mFragments = new ArrayList<NewsArticalFragment>();
    FragmentManager mChildFragmentManager;
    /**
     * Filled from the "title" argument in onCreate; it stays empty when no arguments are given, so
     * onCreateView then loads nothing.
     */
    public String arguments = "";
    View rootView;
    TextView tv_title;
    /**
     * On a day/night change it recreates every page from the current categories and swaps in a new
     * adapter, so the pages are built again under the new theme. The selected tab is read before
     * the rebuild and restored afterwards. It uses mChildFragmentManager, which is only assigned
     * once a category load has completed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("receiver_change_day_night")) {
                int currentItem = pager.getCurrentItem();
                mFragments.clear();
                for (int i = 0; i < categories.size(); i++) {
                    mFragments.add(NewsArticalFragment.newInstance(categories.get(i)));
                }
                adapter = new GoogleMusicAdapter(mChildFragmentManager);
                pager.setAdapter(adapter);
                indicator.setViewPager(pager);
                indicator.setCurrentItem(currentItem);
            }
        }

    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; both use the hosting activity, so the receiver
        // lives exactly as long as this fragment.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("receiver_change_day_night");
        // Passing a permission limits which senders can deliver this broadcast to those holding
        // it.
        getActivity().registerReceiver(receiver, mfilter, StringConstant.PERMISSION_BROADCAST, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            arguments = bundle.getString("title");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is assigned in onCreateView, which the fragment lifecycle runs before onResume;
        // the list background follows the activity-wide theme each time the fragment resumes.
        if (BaseActivity.mTheme == R.style.AppTheme_White) {
            rootView.findViewById(R.id.lv_subscrip).setBackgroundResource(R.color.wihte);
        } else {
            rootView.findViewById(R.id.lv_subscrip).setBackgroundResource(R.color.night_background);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only when the fragment is shown again are the home screen's message and feedback
        // indicators refreshed, both on the same icon.
        if (!hidden) {
            HasNewMessage(HomeActivity.homeIvMessage);
            HasNewFeedBack(HomeActivity.homeIvMessage);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_concent_info, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // Pages are held by the child fragment manager through the adapter; the limit set here
        // governs how many neighbouring pages the pager keeps created.
        pager.setOffscreenPageLimit(0);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // Every other title skips loading entirely and gets only the subscribe button below.
        if (arguments.equals("资讯")) {
            // 是否有网络
            if (!isNetworkConnected()) {
                // 取出保存在本地的数据
                String jsonCate = mSharedPreferences.getString("jsonCategories", null);
                if (jsonCate != null) {
                    Gson gson = new Gson();
                    mJsonCategories = gson.fromJson(jsonCate, new TypeToken<List<CategoryItem>>() {
                    }.getType());
                    categories.clear();
                    mFragments.clear();
                    categories.addAll(mJsonCategories);
                    for (int i = 0; i < categories.size(); i++) {
                        mFragments.add(NewsArticalFragment.newInstance(categories.get(i)));
                    }
                    // The child manager is kept in a field so the theme receiver can later build a
                    // new adapter with it.
                    mChildFragmentManager = getChildFragmentManager();
                    adapter = new GoogleMusicAdapter(mChildFragmentManager);
                    pager.setAdapter(adapter);
                    indicator.setViewPager(pager);
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            if (position == 0) {
                                // Shared flag telling other screens whether the first tab is the
                                // one selected.
                                BaseActivity.isOnFristPager = true;
                            } else {
                                BaseActivity.isOnFristPager = false;
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                } else {
                    showCenterToast("网络未连接...");
                }
            } else {
                try {
                    // A user id equal to defaultUserId is taken to mean nobody is signed in, so an
                    // anonymous id is used instead of the account's.
                    if (getConfig().getUserInfo().getUserId() == defaultUserId) {
                        int identidyUserId = mSharedPreferences.getInt("IdentidyUser", 0);
                        // 0 is the default returned when no anonymous id was ever stored, so one
                        // must be requested from the server first.
                        if (identidyUserId == 0) {
                            getIdentidyUser();
                        } else {
                            // The dialog stays up until the category request ends;
                            // getTagCategories dismisses it on every outcome.
                            showProgressDialog(getString(R.string.text_null),
                                    getString(R.string.dialog_loading));
                            getTagCategories(identidyUserId, "null");
                        }
                    } else {
                        showProgressDialog(getString(R.string.text_null),
                                getString(R.string.dialog_loading));
                        getTagCategories(getConfig().getUserInfo().getUserId(), "null");
                    }

                } catch (IOException e) {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), "网络未连接...", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }

        mIvSubscibe = (ImageView) rootView.findViewById(R.id.iv_info_subscibe);
        mIvSubscibe.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 获得匿名用户
     */
    private void getIdentidyUser() {
        // The dialog opened here is closed by this request's failure paths, or, on success, by the
        // chained getTagCategories call.
        showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
        String strUrl = "http://news.example" + UrlConstant.IDENTIDYUSER;
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(5000);
        AjaxParams ajaxParams = new AjaxParams();
        // The anonymous account is tied to a device identification code sent as the only POST
        // parameter.
        ajaxParams.put("IdentidyCode", SystemUtils.getIdentification(getActivity()));
        fh.post(strUrl,
                ajaxParams,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(final Object obj) {
                        super.onSuccess(obj);

                        try {
                            BaseResult<IdentidyUser> item = gson.fromJson(String.valueOf(obj),
                                    new TypeToken<BaseResult<IdentidyUser>>() {
                                    }.getType());

                            // On success the server-assigned id is persisted so later launches
                            // skip this request, then categories are fetched with it while the
                            // dialog keeps showing.
                            if (item.isSuccess()) {
                                SharedPreferences.Editor edit = mSharedPreferences.edit();
                                edit.putInt("IdentidyUser", item.getData().getUserId());
                                edit.commit();
                                getTagCategories(item.getData().getUserId(), "null");
                            } else {
                                // Responses carrying the access-error code get no tips dialog; any
                                // other failure code shows the maintenance message.
                                if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
                                    showTipsDialog(getString(R.string.dialog_tips), "服务器正在维护中，请稍后访问");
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
                        dismissProgressDialog();
                        showTipsDialog(getString(R.string.dialog_tips), "服务器正在维护中，请稍后访问");

                    }

                });

    }

    /**
     * Holds the list last decoded from the cache; its contents are then copied into categories.
     */
    private List<CategoryItem> mJsonCategories = new ArrayList<CategoryItem>();

    /**
     * 获取分类标签
     */
    private void getTagCategories(int userId, String requestType) throws MalformedURLException {
        StringBuffer strUrl = new StringBuffer();
        strUrl.append(userId);
        strUrl.append("/");
        strUrl.append("categories");
        strUrl.append("?requestType=" + requestType);
        String url = "http://news.example/htnewsroom/mobileapp/user-" + strUrl.toString();
        FinalHttp fh = new FinalHttp();
        // Requests time out after 5000 ms, after which onFailure handles the error.
        fh.configTimeout(5000);
        fh.get(url,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(final Object obj) {
                        super.onSuccess(obj);
                        try {
                            BaseResult<List<CategoryItem>> item = gson.fromJson(String.valueOf(obj),
                                    new TypeToken<BaseResult<List<CategoryItem>>>() {
                                    }.getType());

                            if (item.isSuccess()) {
                                // A successful response clears the congestion flag that onFailure
                                // sets on the home activity.
                                HomeActivity.isNetWorkCongestion = false;
                                if (categories != null) {
                                    categories.clear();
                                }
                                if (mFragments != null) {
                                    mFragments.clear();
                                }
                                categories.addAll(item.getData());

                                // The fresh list is stored as JSON under "jsonCategories", the
                                // same key the offline path and onFailure read back.
                                String jsonCategories = gson.toJson(categories);
                                SharedPreferences.Editor edit = mSharedPreferences.edit();
                                edit.putString("jsonCategories", jsonCategories);
                                edit.commit();
                                // One page is created per category, so the pager's page count
                                // equals the number of categories the server returned.
                                for (int i = 0; i < categories.size(); i++) {
                                    mFragments.add(NewsArticalFragment.newInstance(categories
                                            .get(i)));
                                }
                                // A new adapter is installed instead of notifying the old one, so
                                // the pager drops the previous pages and asks for all of them
                                // again.
                                mChildFragmentManager = getChildFragmentManager();
                                adapter = new GoogleMusicAdapter(mChildFragmentManager);
                                pager.setAdapter(adapter);
                                indicator.setViewPager(pager);
                                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        if (position == 0) {
                                            BaseActivity.isOnFristPager = true;
                                        } else {
                                            BaseActivity.isOnFristPager = false;
                                        }
                                    }

                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                                indicator.setVisibility(View.VISIBLE);
                                // The progress dialog is dismissed on every branch of this
                                // callback, including the one started by getIdentidyUser.
                                dismissProgressDialog();
                            } else {

                                if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
                                    showTipsDialog(getString(R.string.dialog_tips), "服务器正在维护中，请稍后访问");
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
                        Toast.makeText(getActivity(), "网络出错啦", Toast.LENGTH_SHORT).show();
                        //服务器拥挤
                        HomeActivity.isNetWorkCongestion = true;
                        // 网络问题去本地数据
                        if (categories.size() == 0) {
                            // 取出保存在本地的数据
                            String jsonCate = mSharedPreferences.getString("jsonCategories", null);
                            if (jsonCate != null) {
                                Gson gson = new Gson();

                                mJsonCategories = gson.fromJson(jsonCate,
                                        new TypeToken<List<CategoryItem>>() {
                                        }.getType());
                                // Unlike the success path, neither list is cleared first; this is
                                // reached only when categories is empty.
                                categories.addAll(mJsonCategories);
                                for (int i = 0; i < categories.size(); i++) {
                                    mFragments.add(NewsArticalFragment.newInstance(categories
                                            .get(i)));
                                }
                                mChildFragmentManager = getChildFragmentManager();
                                adapter = new GoogleMusicAdapter(mChildFragmentManager);
                                pager.setAdapter(adapter);
                                indicator.setViewPager(pager);
                                indicator.setVisibility(View.VISIBLE);
                                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        if (position == 0) {
                                            BaseActivity.isOnFristPager = true;
                                        } else {
                                            BaseActivity.isOnFristPager = false;
                                        }
                                    }

                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            }
                        }
                        // Runs whether or not cached data was found, so the dialog always closes
                        // after a failure.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * The title stored here is read back in onCreate and decides whether onCreateView loads
     * categories.
     */
    public static SubscripionFragment newInstance(String title) {
        SubscripionFragment fragment = new SubscripionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Pages come straight from mFragments by position, so the adapter reflects whatever the list
     * holds when the pager queries it.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("CM", "" + position);
            return mFragments.get(position);
        }

        /** Each page instance gets its own id, so pages built anew are not taken for the old ones. */
        @Override
        public long getItemId(int position) {
            return mFragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels come from each page's own content text rather than from the category
            // list.
            return mFragments.get(position).getmContent();
        }

        @Override
        public int getCount() {
            // Zero when no categories have loaded, which leaves the pager empty.
            return mFragments.size();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the subscribe icon is registered with this listener; it opens the screen for
        // choosing subscribed tags.
        switch (v.getId()) {
            case R.id.iv_info_subscibe:
                startActivity(new Intent(getActivity(), SubscibeTagActivity.class));
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
