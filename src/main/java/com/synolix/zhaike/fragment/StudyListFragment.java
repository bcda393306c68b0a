/*
 * Shows a paged list of articles for one study-tree child tag, fetched ten at a time from the
 * reader service. Pull-to-refresh reloads page 1, and stopping at the bottom of the list requests
 * the next page. getArticles adds each page to the shared articles list, then getLikeAndRead
 * fetches read and like counts for just that page's ids and writes them onto the matching articles
 * before the adapter is refreshed. mPage and canLoadMore are shared by the scroll listener and
 * both callbacks, and a load-more request blocks further requests until its response arrives.
 * Scroll direction also slides the list up or down by animating its translationY.
 */
package com.synolix.zhaike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.adapter.ArticleListAdapter;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.ArticleLikeAndRead;
import com.synolix.zhaike.net.pojo.RecommenditionArticleList;
import com.synolix.zhaike.util.StringUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class StudyListFragment extends BaseFragment {
	
	private ImageView ivBack;
	private TextView tvTitle;
	private PullToRefreshListView lvArticles;
	private ListView actualListView;
	private ArticleListAdapter articleListAdapter;
	private RelativeLayout rlytTitleBar;
	
	private String studyListNodeName;
	private String parentName;
	private String childName;
	private List<Article> articles;
	/**
	 * 1-based number of the page most recently requested; a later page that fails lowers it again
	 * so the next scroll retries the same page.
	 */
	private int mPage;
	
    private View moreView;
	/**
	 * Set true when a non-empty page arrives or a later page fails, and cleared while a load-more
	 * request is pending so repeated idle events at the bottom send only one request.
	 */
	private boolean canLoadMore;
	
	//记录第一个可见postition
	private int lastScrollFirstVisibleItem = 0;
	
	/**
	 * True while the list sits below the title bar; each slide flips it, so a direction animates
	 * once until scrolling reverses.
	 */
	private boolean showRoof = true;
	
	/**
	 * The argument keys set here are the ones onCreateView reads back.
	 */
	public static StudyListFragment newInstance(String nodeName,String parentName,String childName){
		StudyListFragment fragment = new StudyListFragment();
		Bundle args = new Bundle();
		args.putString("parentName", parentName);
		args.putString("studyListNodeName", nodeName);
		args.putString("childName", childName);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_list,null);
		SkinManager.getInstance().injectSkin(view);
		
		studyListNodeName = getArguments().getString("studyListNodeName");
		parentName = getArguments().getString("parentName");
		childName = getArguments().getString("childName");
		articles = new ArrayList<Article>();
		findViewsById(view);
		
		// Posting defers the slide until after layout, when rlytTitleBar has a real height; the
		// list animates from 0 down to just below the title bar.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				float[] translation = {0, rlytTitleBar.getHeight()};
				slidAction(translation);
			}
		});
		
		initViews();
		addEvents();
		
		//去请求数据
		lvArticles.setRefreshing(true);
		// Starting at page 1 makes the first successful response clear the list before filling it.
		mPage = 1;
		getArticles();
		
		return view;
	}
	
	private void findViewsById(View v){
		ivBack = (ImageView) v.findViewById(R.id.iv_study_list_back);
		tvTitle = (TextView) v.findViewById(R.id.tv_study_list_title);
		lvArticles = (PullToRefreshListView) v.findViewById(R.id.lv_study_articles);
		rlytTitleBar = (RelativeLayout) v.findViewById(R.id.rlyt_study_list_title_bar);
		actualListView = lvArticles.getRefreshableView();
	}
	
	private void initViews(){
		//设置Dark模式
		if(BaseActivity.mTheme == R.style.AppTheme_Black){
			// The dark theme swaps in a dark refresh animation for the pull header.
			lvArticles.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}
		
		articleListAdapter = new ArticleListAdapter(getActivity(), articles);
		actualListView.setAdapter(articleListAdapter);
		
		// Title is the node name and the child name joined by a dash, e.g. "A" and "B" give "A-B".
		StringBuffer title = new StringBuffer();
		title.append(studyListNodeName);
		title.append("-");
		title.append(childName);
		tvTitle.setText(title.toString());
	}
	
	private void addEvents(){
		//返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends a broadcast action to any receiver listening for it to return to the study
				// tree; this fragment does not navigate by itself.
				Intent backToTree = new Intent("receiver_study_tree_back");
				getActivity().sendBroadcast(backToTree);
			}
		});
		
		//设置下拉刷新
		lvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 makes onSuccess clear the old articles instead of appending.
				mPage = 1;
				getArticles();
			}
		});
		
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll whenever the last item is on screen, and read when scrolling stops.
			private boolean isLastRow=false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
					if(canLoadMore){
						// The footer count check keeps moreView from being added a second time
						// while it is already attached.
						if(actualListView.getFooterViewsCount() == 1){
							moreView = LayoutInflater.from(getActivity()).inflate(R.layout.view_more, null);
							actualListView.addFooterView(moreView);
						}
						mPage++;
						canLoadMore = false;
						getArticles();
					}
				}
				
				if(scrollState == SCROLL_STATE_IDLE){
					// Only the resting position is saved, so onScroll compares against where the
					// last scroll ended; e.g. stopped at 3, then seeing 5 slides the list up.
					lastScrollFirstVisibleItem = view.getFirstVisiblePosition();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is visible when first plus visible count reaches the total, e.g. 5
				// + 5 == 10; an empty list never counts.
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {  
                    isLastRow = true;  
                } else {
                    isLastRow = false;
                }
				if(lastScrollFirstVisibleItem < firstVisibleItem && showRoof == true){
					Log.d("Eva", "shang");
					// Moving down the list slides it from below the title bar to above the top by
					// the home tab bar height.
					float[] translation = {rlytTitleBar.getHeight(), -HomeActivity.homeRg.getHeight()};
					slidAction(translation);
					showRoof = false;
				}else if(lastScrollFirstVisibleItem > firstVisibleItem && showRoof == false){
					Log.d("Eva", "xia");
					float[] translation = {-HomeActivity.homeRg.getHeight(),rlytTitleBar.getHeight()};
					slidAction(translation);
					showRoof = true;
				}
			}
		});
		
		//跳转别的页面
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header row, so article index is position - 1;
				// positions past the articles, such as the footer, are ignored.
				if (position < 1 || position - 1 >= articles.size()) {
					return;
				}
				Article article = articles.get(position - 1);
				Intent intent = new Intent(getActivity(),ArticleDetailOfSlidingActivity.class);
				intent.putExtra("article_id", article.getArticleId()+"");
				ArrayList<String> mArticleNum = new ArrayList<String>();
				ArrayList<String> mArticleTitles = new ArrayList<String>();
				ArrayList<String> mArticleSite = new ArrayList<String>();
				ArrayList<String> mArticleTime = new ArrayList<String>();
				// Passes the tapped article and every article after it, so index 0 in the lists is
				// the tapped one; tapping position 3 of 10 articles sends indices 2 to 9, eight
				// entries.
				for (int x = position - 1; x < articles.size(); x++) {
					mArticleNum.add(articles.get(x).getArticleId()+"");
					mArticleTitles.add(articles.get(x).getTitle());
					mArticleSite.add(articles.get(x).getSite());
					mArticleTime.add(StringUtil.getTimeFormatText24(articles.get(x).getCreateTime()));
				}
				intent.putExtra("articlePosition", 0);
				intent.putStringArrayListExtra("mArticleNum", mArticleNum);
				intent.putStringArrayListExtra("mArticleTitles", mArticleTitles);
				intent.putStringArrayListExtra("mArticleSite", mArticleSite);
				intent.putStringArrayListExtra("mArticleTime", mArticleTime);
				getActivity().startActivity(intent);
				// Marks the article read and passes the clicked row view back to the adapter so
				// that row is bound again.
				articles.get(position - 1).setHaveReaded(true);
				articleListAdapter.getView(position-1, view, parent);
			}
		});
	}
	
	/*
	 * 获取文章数据
	 */
	private void getArticles(){
		StringBuffer stringBuffer = new StringBuffer();
		// Spaces are removed from the child name for the tag path, e.g. "Deep Learning" on page 2
		// gives tag-DeepLearning-wiki?page=2&size=10.
		stringBuffer.append("http://reader.example/htnewsroom/v2.0/articles/mobile/tags/tag-");
		stringBuffer.append(childName.replaceAll(" ", ""));
		stringBuffer.append("-wiki?page=");
		stringBuffer.append(mPage);
		stringBuffer.append("&size=10");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		// The requested page is captured because mPage may change before the response arrives.
		final int page = mPage;
		fh.get(stringBuffer.toString(),new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				BaseResult<RecommenditionArticleList> item = gson.fromJson(String.valueOf(t),
						new TypeToken<BaseResult<RecommenditionArticleList>>() {
				}.getType());
				if (item.isSuccess()) {
					if (item.getData().getArticleList().size() > 0){
						canLoadMore = true;
						// Page 1 replaces the list; later pages append.
						if(page == 1){
							articles.clear();
						}
						articles.addAll(item.getData().getArticleList());
						String articleIdsString = buildArticleIdsString(item.getData().getArticleList());
						// The refresh indicator is stopped by the counts request's callbacks in
						// this branch, not here.
						getLikeAndRead(articleIdsString);
					} else{
						// An empty page ends paging: further loads stop and the loading footer is
						// removed.
						canLoadMore = false;
						if(moreView != null){
							actualListView.removeFooterView(moreView);
							moreView = null;
						}
						showCenterToast("没有更多文章了");
						lvArticles.onRefreshComplete();
					}
				}else{
					// Rolls back only a later page that is still the latest request; e.g. page 3
					// failing while mPage is 3 sets it to 2, so the next scroll asks for 3 again.
					if(page > 1 && page == mPage){
						mPage--;
						canLoadMore = true;
					}
					showCenterToast("服务器正忙，请稍后重试");
					lvArticles.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(page > 1 && page == mPage){
					mPage--;
					canLoadMore = true;
				}
				showCenterToast("服务器维护，请稍后重试");
				lvArticles.onRefreshComplete();
			}
		});
	}
	
	/*
	 * 拼接文章id
	 */
	private String buildArticleIdsString(List<Article> list) {
		// Joins ids with commas and drops the trailing comma, e.g. 11, 12, 13 give "11,12,13"; an
		// empty list gives "".
		if (list.size() > 0){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i ++) {
				Article article = list.get(i);
				sb.append(article.getArticleId());
				sb.append(",");
			}
			return sb.toString().substring(0, sb.toString().length() - 1);
		}else 
			return "";
	}
	
	/**
	 * Requests read and like counts for the comma-separated ids and copies them onto the matching
	 * articles, then stops the refresh indicator whatever the outcome.
	 */
	private void getLikeAndRead(String ids) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("http://reader.example/htnewsroom/articles/readAndLikeCounts");
		requestBody.append("?articleIds=");
		requestBody.append(ids);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.get(requestBody.toString(),new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				BaseResult<List<ArticleLikeAndRead>> item = gson.fromJson(String.valueOf(t),
						new TypeToken<BaseResult<List<ArticleLikeAndRead>>>() {
				}.getType());
				if (item.isSuccess()) {
					// Finds where the first returned id sits in the list, so matching starts at
					// the page just added rather than the top.
					int positionInArticleList = 0;
					for(int i=0;i<articles.size();i++){
						if(articles.get(i).getArticleId() == item.getData().get(0).getArticleId()){
							positionInArticleList = i;
							break;
						}
					}
					//重新设置thumbUp和Readed
					for (ArticleLikeAndRead temp : item.getData()) {
						// The search resumes just past each match, so the counts are matched to
						// articles in list order starting from that point.
						for(int i=positionInArticleList;i<articles.size();i++){
							if(temp.getArticleId() == articles.get(i).getArticleId()){
								articles.get(i).setReaded(temp.getReadCount());
								articles.get(i).setThumbUp(temp.getLikeCount());
								positionInArticleList = i+1;
								break;
							}
						}
					}
					articleListAdapter.notifyDataSetChanged();
				} else{
					showCenterToast("服务器正忙，请稍后重试");
				}
				lvArticles.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissProgressDialog();
				showCenterToast("服务器维护，请稍后重试");
				lvArticles.onRefreshComplete();
			}
		});
		
	}
	
	/**
	 * Animates the list's translationY through the given values over 300 ms with ease-in-out.
	 */
	private void slidAction(float[] translation){
		ObjectAnimator animator = ObjectAnimator.ofFloat(lvArticles, "translationY", translation);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(300L);
		animator.start();
	}
}
