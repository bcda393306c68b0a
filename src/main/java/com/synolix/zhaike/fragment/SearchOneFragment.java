/*
 * Fills the search screen's first page with two tag groups. One group is the search history, held
 * in the static SearchActivity.searchHistory set and saved to the "search_history" preferences
 * under "search_list". The other is a list of hot keywords fetched from the server. Tapping either
 * kind of tag broadcasts "receiver_search_activity" with the keyword so the search screen can run
 * it. Tapping a hot tag also adds it to the history, saves the history and redraws it through
 * refreshSearchList.
 */
package com.synolix.zhaike.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.SearchActivity;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Tag;
import com.synolix.zhaike.widget.FlowLayout;
import com.zhy.changeskin.SkinManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 描    述：刷选一：内容相关 */
public class SearchOneFragment extends BaseFragment {
	private static final String TAG = "SearchActivity";
	/*相关控件*/
	// 历史标签
	private TextView mNoSearchHistory;
	private FlowLayout mFlytSearchList;//历史搜索
	// 清空历史
	private TextView mClearList;
	// 热点标签
	private View mView;
	private FlowLayout mFlowLayout;

	private SharedPreferences mSp;
	
	private List<Tag> mListHot;

	public SearchOneFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_search_correlation, null);
		// 注入皮肤
		SkinManager.getInstance().injectSkin(mView);
		mFlytSearchList = (FlowLayout) mView
				.findViewById(R.id.flyt_last_search_list);
		mFlowLayout = (FlowLayout) mView.findViewById(R.id.flyt_search);
		mClearList = (TextView) mView.findViewById(R.id.tv_search_clear_list);
		mNoSearchHistory = (TextView) mView.findViewById(R.id.tv_search_no_history);
		//查找保存的历史列表
		mSp = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
		// The hot tag request starts before the history is drawn; its result arrives later through
		// the callback.
		requestHotTags(getConfig().getUserInfo().getUserId());
		// 设置历史
		refreshSearchList();

		mClearList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoSearchHistory.setVisibility(View.VISIBLE);
				mFlytSearchList.removeAllViews();
				mFlytSearchList.setVisibility(View.GONE);
				SearchActivity.searchHistory.clear();
				// An empty copy of the cleared set is saved, so the preferences keep a set
				// separate from the live static one.
				mSp.edit()
						.putStringSet("search_list", new HashSet<String>(SearchActivity.searchHistory))
						.commit();
			}

		});
		return mView;
	}

	/**
	 * Public so that the owning screen can redraw the history after it changes the shared set; an
	 * empty set shows the "no history" text instead of the list.
	 */
	public void refreshSearchList() {
		if (SearchActivity.searchHistory.size() <= 0) {
			mNoSearchHistory.setVisibility(View.VISIBLE);
			mFlytSearchList.setVisibility(View.GONE);
		} else {
			mNoSearchHistory.setVisibility(View.GONE);
			mFlytSearchList.setVisibility(View.VISIBLE);
			setHistory(SearchActivity.searchHistory);
		}
	}

	/**
	 * 热门标签
	 */
	public void requestHotTags(int userId) {
		// searchLoding is called before the request, and each outcome (success, unsuccessful
		// reply, parse error, network failure) ends with dismissProgressDialog and searchEnd, so
		// the loading state is always closed.
		serchLoadingListener.searchLoding();
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("http://reader.example/htnewsroom/mobileapp/hotsearchkeys");
		String url = requestBody.toString();
		System.out.println(url);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<Tag>> item = gson.fromJson(
							String.valueOf(obj),
							new TypeToken<BaseResult<List<Tag>>>() {
							}.getType());
					// Only a successful reply with non-null data fills the tags.
					if (item.isSuccess()&&item.getData()!=null) {
						Log.d(TAG, "get--hottags--result:"+String.valueOf(item.getData()));
						// 拿到热门标签列表
						mListHot = item.getData();
						// 设置填充
						setTags(mListHot);
						dismissProgressDialog();
						serchLoadingListener.searchEnd();
					} else {
						dismissProgressDialog();
						serchLoadingListener.searchEnd();
					}
				} catch (Exception e) {
					dismissProgressDialog();
					serchLoadingListener.searchEnd();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				serchLoadingListener.searchEnd();
				// Only a network failure shows the connection error dialog; an unsuccessful or
				// unreadable reply ends quietly.
				showConnectErrorDialog(errorNo);
				Log.d(TAG, "get--hottags--errorNo:"+errorNo);
			}

		});
	}
	
	/**
	 * 设置搜索历史
	 * 
	 * @param tags 历史搜索
	 */
	private void setHistory(final Set<String> tags) {
		// The layout is emptied first, so each call fully redraws the history without duplicates.
		mFlytSearchList.removeAllViews();
		for (String tagName : tags) {
			final TextView textView = new TextView(mActivity);
			// The keyword is copied to a final local so each chip's click handler keeps its own
			// value.
			final String tag = tagName;
			textView.setText(tagName);
			setTagStyle(textView, true);
			mFlytSearchList.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 发送广播，刷新搜索结果界面
					Intent intent = new Intent("receiver_search_activity");
					intent.putExtra("keyword", tag);
					getActivity().sendBroadcast(intent);
					
					System.out.println("发送广播keyword："+tag);
				}

			});
		}
	}

	/**
	 * 设置热门标签
	 * @param list 热门标签
	 */
	private void setTags(List<Tag> list) {

		if (list != null && list.size() != 0) {
			// At most 14 hot tags are shown: a list of 20 shows the first 14, a list of 5 shows
			// all 5.
			final int tag_size = list.size() > 14 ? 14 : list.size();
			for (int i = 0; i < tag_size; i++) {
				final TextView textView = new TextView(mActivity);
				final String tag = list.get(i).getName();
				textView.setText(tag);
				setTagStyle(textView, false);
				mFlowLayout.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 保存搜索历史
						SearchActivity.searchHistory.add(tag);
						
						mSp.edit()
								.putStringSet("search_list", new HashSet<String>(SearchActivity.searchHistory))
								.commit();

						Intent intent = new Intent("receiver_search_activity");
						intent.putExtra("keyword", tag);
						getActivity().sendBroadcast(intent);

						// The history is redrawn after saving, so the new keyword shows at once.
						refreshSearchList();
						
						System.out.println("发送广播keyword："+tag);
					}

				});

			}

		}
	}
	
	
	private void setTagStyle(TextView textView,boolean isHistoty){
		// 设置显示风格
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		// Width is in pixels; the 60 px and the 20dp margin are removed before splitting into
		// columns.
		int screenWidth = mDisplayMetrics.widthPixels; // 屏幕宽度
		int size = 0;
		
		// History chips get a third of the remaining width and hot chips a half; on a 1080 px
		// screen at density 3, (1080 - 60 - 60) gives 320 px for history and 480 px for hot tags.
		if (isHistoty) {
			//每个标签的宽度
			size = (screenWidth - 60 - dip2px(mActivity, 20)) / 3;
		} else {
			//每个标签的宽度
			size = (screenWidth - 60 - dip2px(mActivity, 20)) / 2;
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixels, not dp, so they look smaller on denser screens.
		lp.setMargins(10, 20, 10, 0);

		textView.setPadding(0, 15, 0, 15);
		textView.setLayoutParams(lp);

		textView.setSingleLine();
		textView.setGravity(Gravity.CENTER);

		// The chip colors follow the static BaseActivity.mTheme when the chip is created; existing
		// chips are not restyled when the theme changes.
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			textView.setBackgroundResource(R.color.bg_subscibe_devide_black);
			textView.setTextColor(getResources().getColor(R.color.article_not_read));
		} else {
			textView.setBackgroundResource(R.drawable.bg_tag);
			textView.setTextColor(getResources().getColor(android.R.color.black));
		}
	}
	
	/**
	 * Converts dp to pixels, adding 0.5 so the cast rounds to nearest: 20dp at density 1.5 gives
	 * 30.5, which becomes 30.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
