/*
 * Shows one news category's articles in a pull-to-refresh ListView and keeps them cached in local
 * tables keyed by relationId; only the "推荐" category gets an image carousel header. When the view
 * is built, setArticleList either shows the cache or calls GetDataTask, which fetches page 1
 * through requestArticles. That request chains into requestArticlesLikeAndRead, which merges read
 * and like counts into mArticleList, refreshes the adapter, and then saves rows on mExecPool
 * between acquire and release of mSemaphorePool. Reaching the bottom at rest loads the next page,
 * and the scroll direction slides the search bar out or back in. mArticleList and mHeadArticleList
 * are shared by the network callbacks, the cache loaders and the list adapter.
 */
package com.synolix.zhaike.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SearchActivity;
import com.synolix.zhaike.adapter.ArticleListAdapter;
import com.synolix.zhaike.application.MyApplication;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.ArticleDao;
import com.synolix.zhaike.db.bean.InfoCategoryDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.ArticleLikeAndRead;
import com.synolix.zhaike.net.pojo.CategoryItem;
import com.synolix.zhaike.net.pojo.RecommenditionArticleList;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.ImageCycleView;
import com.synolix.zhaike.widget.WarnDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements AnimationListener so that the end of the refresh-tip animation can schedule hiding
 * the tip.
 */
public final class NewsArticalFragment extends BaseFragment implements Animation.AnimationListener {

	/**
	 * Carousel in the list header; it is only added to the list in the "推荐" category but is always
	 * inflated and referenced.
	 */
	private ImageCycleView mImageCycleView;
	private PullToRefreshListView mPullRefreshListView;
	private View rootView;

	/**
	 * Whole content layout; the scroll listener translates it vertically to hide or reveal the
	 * search bar at its top.
	 */
	private LinearLayout mLlytWhole;
	private RelativeLayout mRlytSearch;
	private LinearLayout moreView;
	private TextView mTvTipRefresh;
	private Animation animTipRefresh;

	private ListView mActualListView;
	private Article article;
	private CategoryItem categoryItem;
	private WarnDialog dialog;

	/**
	 * Gate for load-more: set true when a page or the cache is shown, and set false as soon as a
	 * next-page request is fired, so reaching the bottom again before the response arrives sends
	 * no second request.
	 */
	private boolean canLoadingMore = false;

	// title 变量

	private String itemType = "recommendation";
	/**
	 * Default name, replaced from the arguments in onCreate; it is sent to the server and also
	 * compared with "推荐" to decide on the carousel header and the click offset.
	 */
	private String itemName = "精选";
	/**
	 * Key of this category in both the article cache and the category timestamp table; it stays -1
	 * if the fragment has no arguments.
	 */
	private int relationId = -1;

	private int itemId = 43;

	// 文章相关变量
	private int mPage = 1;
	/**
	 * Carousel articles: at most four from the server, or every cached row flagged as head.
	 */
	private List<Article> mHeadArticleList;
	/**
	 * The same instance is handed to ArticleListAdapter, so it is only ever mutated in place
	 * (clear, addAll, add) and never reassigned after creation.
	 */
	private List<Article> mArticleList;
	private List<String> mImageList = new ArrayList<String>();

	// 文章Adapter
	private ArticleListAdapter mAdapter = null;
	/**
	 * Version number last stored in preferences; a mismatch with BaseActivity.mVersionNo shows the
	 * push dialog once and stores the new value.
	 */
	private String mVer = "";

	/**
	 * Id of the first non-head article, sent as the firstId query parameter on page-1 requests; -1
	 * leaves the parameter out.
	 */
	private int currentListFirstArticleId=-1;

	/**
	 * Tracks whether the search bar is visible, so each scroll direction starts its slide
	 * animation only once until the direction reverses.
	 */
	private boolean isShowSearchbar=true;

	/**
	 * Index in mArticleList of the last tapped article, used by onResume to copy back counts; -1
	 * until the first tap.
	 */
	private int selectArticlePosition=-1;


	/**
	 * Puts the category in the arguments Bundle so onCreate can read it back; mContent is also set
	 * directly so getmContent works before onCreate runs.
	 */
	public static NewsArticalFragment newInstance(CategoryItem categoryItems) {
		Bundle bundle = new Bundle();
		NewsArticalFragment articalFragment = new NewsArticalFragment();
		bundle.putSerializable("categoryItem", categoryItems);
		articalFragment.mContent = categoryItems.getItemName();
		articalFragment.setArguments(bundle);
		return articalFragment;
	}

	/**
	 * Category name returned by getmContent; onCreate sets it again from the arguments.
	 */
	private String mContent = "";

	public String getmContent() {
		return mContent;
	}

	/**
	 * Copies type, name, relation id and item id from the arguments; without arguments the field
	 * defaults stay. The tip animation is loaded once here and reused for every refresh tip.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			categoryItem = (CategoryItem) args.getSerializable("categoryItem");
			mContent = categoryItem.getItemName();
			itemType = categoryItem.getItemType();
			relationId = categoryItem.getRelationId();
			itemName = mContent;
			itemId = categoryItem.getItemId();
		}

		animTipRefresh = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.articallist_refresh_tip_in);
		animTipRefresh.setAnimationListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the container is attached by the fragment machinery; the
		// parent check below detaches the view if it already belongs to one.
		rootView =inflater. inflate(R.layout.fragment_newsartical, null);
		// Applies the current skin to the newly inflated view tree before any child views are
		// looked up.
		SkinManager.getInstance().injectSkin(rootView);
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}

		mLlytWhole=(LinearLayout) rootView.findViewById(R.id.llyt_fragment_whole);

		mRlytSearch=(RelativeLayout) rootView.findViewById(R.id.rlyt_article_search);
		mRlytSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});

		mTvTipRefresh=(TextView) rootView.findViewById(R.id.tv_newsartical_tip_refresh);

		// 初始化PullToRefreshListView控件
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_info);

		// 获取轮播图组件
		View view = inflater.inflate(R.layout.lunbo, mPullRefreshListView, false);

		// 获取轮播图的实例
		mImageCycleView = (ImageCycleView) view.findViewById(R.id.ic_lunbo);

		// 设置轮播图点击事件
		mImageCycleView.setOnItemClickListener(new ImageCycleView.OnItemClickListener() {
			@Override
			public void click(View v, Article mArticle) {
				// The carousel passes the tapped Article; its numeric id travels as a String
				// extra.
				Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
				intent.putExtra("article_id", mArticle.getArticleId() + "");
				getActivity().startActivity(intent);
			}
		});

		// 夜间主题下刷新提示使用夜间样式
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}

		// When offline, the cached articles and carousel are shown first; GetDataTask still runs
		// in both cases.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isNetworkConnected()) {
					Toast.makeText(mActivity, "网络未连接...", Toast.LENGTH_SHORT).show();
					getArticlesDB(relationId);
					mAdapter.notifyDataSetChanged();
					if (mHeadArticleList.size() > 0) {
						mImageCycleView.setHeadArticleList(mHeadArticleList);
					}
				}
				GetDataTask();
			}
		});

		// Header rows must carry AbsListView.LayoutParams: full width, height wrapping the
		// carousel.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

		// The inner ListView; headers, footers, adapter and listeners all attach to it and not to
		// the pull-to-refresh wrapper.
		mActualListView = mPullRefreshListView.getRefreshableView();

		view.setLayoutParams(layoutParams);
		// The carousel header exists only for "推荐". It adds one row above the articles, which the
		// click offset headerRows accounts for.
		if ("推荐".equals(itemName)) {
			mActualListView.addHeaderView(view);
		}

		// Lists are created only when null, so a view rebuilt for the same fragment instance keeps
		// its data.
		if (mHeadArticleList == null) {
			mHeadArticleList = new ArrayList<Article>();
		}
		if (mArticleList == null) {
			mArticleList = new ArrayList<Article>();
		}

		mAdapter = new ArticleListAdapter(getActivity(), mArticleList);
		mActualListView.setAdapter(mAdapter);

		mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set by onScroll when the last row is visible and consumed once the scroll settles,
			// so load-more fires only after the user stops at the bottom.
			boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!isNetworkConnected()) {
						Toast.makeText(mActivity, "网络未连接...", Toast.LENGTH_SHORT).show();
					} else if (canLoadingMore) {
						moreView();
						mPage++;
						// The page is incremented before the request; -1 as firstId drops that
						// parameter for later pages.
						requestArticles(itemType, itemName, itemId, getConfig().getUserInfo().getUserId(), mPage, 20, -1);
						canLoadingMore = false;
					}

					// Reset whether or not a request was sent, so another load needs the bottom to
					// be reached again.
					isLastRow = false;

				}

				// Records the resting first visible position; onScroll compares against it to tell
				// scrolling down from scrolling up.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.d("eva","FirstVisiblePosition" + view.getFirstVisiblePosition());
					lastScrollFirstVisibleItem = view.getFirstVisiblePosition();                  
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

				// Example: firstVisibleItem 15, visibleItemCount 5, totalItemCount 20 gives 15 + 5
				// == 20, so the last row is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
				
				

				// Moving past the recorded position while the bar shows slides the whole layout up
				// by the search bar height, e.g. from 0 to -120 for a 120 px bar, over 300 ms.
				if(lastScrollFirstVisibleItem<firstVisibleItem&&isShowSearchbar){
					float f[]=new float[2];
					f[0]=0;
					f[1]=(float) -mRlytSearch.getHeight();
				ObjectAnimator animator = ObjectAnimator.ofFloat(mLlytWhole, "translationY", f);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.setDuration(300);
				animator.start();
				isShowSearchbar=false;
				}else if(lastScrollFirstVisibleItem>firstVisibleItem&&!isShowSearchbar){
					float f[]=new float[2];
					f[0]=-(float) mRlytSearch.getHeight();
					f[1]=0;
					ObjectAnimator animator = ObjectAnimator.ofFloat(mLlytWhole, "translationY", f);
					animator.setDuration(300);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.start();
					isShowSearchbar=true;
				}
			}

		});

		mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// headerRows counts the rows above the first article: the pull-to-refresh header (1), plus
				// the carousel header in the "推荐" category (2). For example, tapping pos 3 in "推荐"
				// opens mArticleList index 1.
				int headerRows;
				if (!("推荐".equals(itemName))) {
					headerRows = 1;
				} else {
					headerRows = 2;
				}
				
				// Taps on header rows, or beyond the last article (such as the load-more footer),
				// are ignored. Example outside "推荐" with 10 articles: pos 11 gives index 10, which
				// is not below 10, so it returns.
				if (pos < headerRows || pos - headerRows >= mArticleList.size()) {
					return;
				}
				
				article = mArticleList.get(pos - headerRows);
				selectArticlePosition=pos-headerRows;
				
				//发送广播，通知当前文章列表，更新已读未读状态。选中的文章已读
				Intent intentHaveReaded=new Intent("receiver_article_list");
				intentHaveReaded.putExtra("article_id", article.getArticleId() + "");
				// The extra holds the mArticleList index, not the ListView position.
				intentHaveReaded.putExtra("position",pos-headerRows);
				getActivity().sendBroadcast(intentHaveReaded);
				
				Intent intent = new Intent(getActivity(), ArticleDetailOfSlidingActivity.class);
				intent.putExtra("article_id", article.getArticleId() + "");
				
				// Only the tapped article and those after it are passed, so index 0 in the detail
				// screen is the tapped one, which is why articlePosition is 0. Tapping index 3 of
				// 10 passes 7 entries in each list.
				List<String> mArticleNum=new ArrayList<String>();
				List<String> mArticleTitles=new ArrayList<String>();
				List<String> mArticleSite=new ArrayList<String>();
				List<String> mArticleTime=new ArrayList<String>();
				
				for(int x=pos-headerRows;x<mArticleList.size();x++){
					mArticleNum.add(mArticleList.get(x).getArticleId()+"");
					mArticleTitles.add(mArticleList.get(x).getTitle());
					mArticleSite.add(mArticleList.get(x).getSite());
					mArticleTime.add(StringUtil.getTimeFormatText24(mArticleList.get(x).getCreateTime()));
				}
				intent.putExtra("articlePosition",0);
				intent.putStringArrayListExtra("mArticleNum", (ArrayList<String>) mArticleNum);
				intent.putStringArrayListExtra("mArticleTitles", (ArrayList<String>) mArticleTitles);
				intent.putStringArrayListExtra("mArticleSite", (ArrayList<String>) mArticleSite);
				intent.putStringArrayListExtra("mArticleTime", (ArrayList<String>) mArticleTime);

				getActivity().startActivity(intent);
				// Marked read after the detail screen is started; getView is handed the tapped row
				// as its convertView for that same index.
				mArticleList.get(pos - headerRows).setHaveReaded(true);
				mAdapter.getView(pos-headerRows, view, parent);
			}
		});

		// Decides between cache and network for the first display.
		setArticleList();

		return rootView;
	}

	/**
	 * Restarts from page 1 and sends the id of the first non-head cached row, in the order the
	 * query returns the rows. The cache query runs on the calling thread.
	 */
	private void GetDataTask() {

		mPage = 1;
		
		List<ArticleDao> articles=new ArrayList<ArticleDao>();
		articles.addAll(mArticleDao.queryForEq("relationId", relationId));
		if(articles.size()>0){
			for(ArticleDao articleDao:articles){
				if(!articleDao.isHead()){
					currentListFirstArticleId=articleDao.getArticleId();
					break;
				}
			}
		}
		
		// Page size is fixed at 20 here and in load-more.
		requestArticles(itemType, itemName, itemId, getConfig().getUserInfo().getUserId(), mPage, 20, currentListFirstArticleId);

		// Carousel data is only requested for "推荐", matching the header added in onCreateView.
		if ("推荐".equals(itemName)) {
			requestHeadImage();
		}

	}

	/**
	 * Visibility is set after the animation starts; onAnimationEnd hides the tip again two seconds
	 * after the animation ends.
	 */
	private void showTheRefreshTip() {
		mTvTipRefresh.startAnimation(animTipRefresh);
		mTvTipRefresh.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Joins ids with commas and cuts the trailing comma: ids 5, 9 and 12 give "5,9,12". An empty
	 * list gives an empty string without building anything.
	 */
	private String buildArticleIdsString(List<Article> list){
		
		if(list.size()>0){
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<list.size();i++){
				Article article=list.get(i);
				sb.append(article.getArticleId());
				sb.append(",");
					
			}
			return sb.toString().substring(0,sb.toString().length()-1);
		}
		return "";
	}

	/**
	 * updateIndex controls the tip: -1 (later pages) shows nothing, 0 shows the no-more text, n
	 * shows the count. newAddItems are the page's articles, saved to the cache only for pages
	 * after the first.
	 */
	private void requestArticlesLikeAndRead(String ids, final List<Article> newAddItems, final int updateIndex) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("?");
		requestBody.append("articleIds=");
		requestBody.append(ids);

		String url = "http://api.example/htnewsroom/articles/readAndLikeCounts" + requestBody.toString();

		FinalHttp fh = new FinalHttp();
		// Timeout is 5000 ms, as in the other requests.
		fh.configTimeout(5000);
		fh.get(url, new AjaxCallBack<Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object t) {
				BaseResult<List<ArticleLikeAndRead>> item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<List<ArticleLikeAndRead>>>() {
				}.getType());

				if (item.isSuccess()) {
					dismissProgressDialog();

					if (updateIndex != -1) {
						if (updateIndex == 0) {
							mTvTipRefresh.setText("没有更多的文章");
						} else {
							mTvTipRefresh.setText("更新" + updateIndex + "篇文章");
						}
						showTheRefreshTip();
					}

					// Matching starts at the first returned id's position in mArticleList, and
					// each match moves the start past it, so the scan expects the response in list
					// order. Example: list ids [7,8,9,10] and response [9,10]: start 2, 9 matches
					// at 2, then 10 is searched from 3.
					int insertIndex = 0;
					if (!item.getData().isEmpty()) {
						for (int i = 0; i < mArticleList.size(); i++) {
							if (mArticleList.get(i).getArticleId() == item.getData().get(0).getArticleId()) {
								insertIndex = i;
								break;
							}
						}
					}

					for (ArticleLikeAndRead temp : item.getData()) {
						for (int i = insertIndex; i < mArticleList.size(); i++) {
							if (temp.getArticleId() == mArticleList.get(i).getArticleId()) {
								mArticleList.get(i).setReaded(temp.getReadCount());
								mArticleList.get(i).setThumbUp(temp.getLikeCount());
								insertIndex = i + 1;
								break;
							}
						}
					}
					
					
					//再次用本地记录更新文章的阅读数和喜欢数
					for(Article article:mArticleList){
						String articleId=article.getArticleId()+"";
						//如果访问过该文章的阅读接口
						if(MyApplication.visitArticleReadInterfaceTimeMap.containsKey(articleId)){
							Date currentTime=new Date();
							Date lastTime=MyApplication.visitArticleReadInterfaceTimeMap.get(articleId);
							//如果与上一次时间小于10分钟，就使用本地的
							if((currentTime.getTime()-lastTime.getTime())/(1000*60)<10){
								if(MyApplication.articleReadMap.containsKey(articleId)){
									article.setReaded(MyApplication.articleReadMap.get(articleId));
								}
								if(MyApplication.articleLikeMap.containsKey(articleId)){
									article.setThumbUp(MyApplication.articleLikeMap.get(articleId));
								}
							}
						}
					}
					
					// The adapter is refreshed before the pull indicator is closed, so the counts
					// are in place when the list settles.
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					
					// Page 1 replaces every cached non-head row with a snapshot of the current
					// list; later pages only add their new items.
					if (1 == mPage) {
						deleteArticles(relationId, new ArrayList<Article>(mArticleList));
					} else {
						// The cache write runs off the UI thread between acquire and release of
						// the semaphore shared by the other cache tasks in this class.
						mExecPool.execute(new Runnable() {
							@Override
							public void run() {
								try {
									mSemaphorePool.acquire();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								addToArticleDB(newAddItems, relationId, false);
								mSemaphorePool.release();
							}
						});
					}

				} else {
					// isSuccess false: a maintenance dialog is shown and the progress dialog is
					// closed, but the pull indicator is not.
					showTipsDialog(getString(R.string.dialog_tips), "服务器正在维护中，请稍后访问");
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On transport failure the indicator is closed and the current list stays as it
				// was.
				dismissProgressDialog();
				Toast.makeText(getActivity(), "返回错误信息", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Fetches carousel articles, keeps at most the first four (6 returned gives 4, 3 gives 3),
	 * shows them, then replaces the cached head rows.
	 */
	private void requestHeadImage() {

		StringBuffer requestBody = new StringBuffer();
		requestBody.append("http://api.example/htnewsroom/v2.0/articles/");
		requestBody.append(UrlConstant.PARAME_ARTICLESFROMH);

		String url = requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.get(url, new AjaxCallBack<Object>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				BaseResult<List<Article>> item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<List<Article>>>() {
				}.getType());
				if (item.isSuccess()) {
					// A successful answer clears the congestion flag that setArticleList checks.
					HomeActivity.isNetWorkCongestion = false;
					if (item.getData() != null) {
						mHeadArticleList.clear();
						int i;
						if (item.getData().size() > 4) {
							i = 4;
						} else {
							i = item.getData().size();
						}
						for (int x = 0; x < i; x++) {
							mHeadArticleList.add(item.getData().get(x));
						}

						if (mHeadArticleList.size() > 0) {
							mImageCycleView.setHeadArticleList(mHeadArticleList);
						}

						// Old head rows of this category are deleted before the new ones are saved
						// with the head flag, so head rows reflect only the latest fetch.
						mExecPool.execute(new Runnable() {
							@Override
							public void run() {
								try {
									mSemaphorePool.acquire();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								List<ArticleDao> articleList = mArticleDao.queryForEq("relationId", relationId);
								if (articleList != null && articleList.size() > 0) {
									for (ArticleDao articleDao : articleList) {
										if (articleDao.isHead()) {
											mArticleDao.delete(articleDao);
										}
									}
								}
								addToArticleDB(mHeadArticleList, relationId, true);
								mSemaphorePool.release();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}

	/**
	 * Builds "user-{userId}/categories/..." with type, encoded name, item id, page and size as
	 * query values. The page parameter is final and shadows the field, so the callback sees the
	 * page that was requested.
	 */
	private void requestArticles(String itemType, String itemName, int itemId, int userId, final int mPage, final int size, int firstId) {
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("categories");
		requestBody.append("/");
		requestBody.append(UrlConstant.PARAME_ARTICLES);
		requestBody.append("?");
		requestBody.append(UrlConstant.PARAME_ITEM_TYPE + itemType);
		requestBody.append("&");
		requestBody.append(UrlConstant.PARAME_ITEM_NAME + StringUtil.encodeTwo(itemName));
		requestBody.append("&");
		requestBody.append(UrlConstant.PARAME_ITEM_ID + itemId);
		requestBody.append("&");
		requestBody.append("page=" + mPage);
		requestBody.append("&");
		requestBody.append("size=" + size);
		
		// firstId is only sent when a real id is known.
		if(firstId!=-1){
			requestBody.append("&");
			requestBody.append("firstId=" + firstId);
		}
		
		String url = "http://api.example/htnewsroom/v2.0/mobileapp/user-" + requestBody.toString();
		Log.d("NewsArtical",url+"-----------------");

		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object object) {
				super.onSuccess(object);

				// updateIndex stays -1 for later pages and for a first load with an empty cache,
				// so no tip is shown then.
				int updateIndex=-1;
				String ids=null;
				try {
					BaseResult<RecommenditionArticleList> item = gson.fromJson(String.valueOf(object), new TypeToken<BaseResult<RecommenditionArticleList>>() {
					}.getType());

					if (item.isSuccess()) {
						HomeActivity.isNetWorkCongestion = false;
						if (item.getData() != null) {
							canLoadingMore=true;
							// Page 1: the server articles replace the list, then cached non-head
							// rows are appended. The size check comes before each add, so with
							// enough cached rows the list stops at 21 (added at 20, break at 21).
							if (1 == mPage) {
								
								List<ArticleDao> oldArticleList=new ArrayList<ArticleDao>();
								oldArticleList.addAll(mArticleDao.queryForEq("relationId", relationId));
								
								mArticleList.clear();
								mArticleList.addAll(item.getData().getArticleList());
								
								if(oldArticleList.size()>0){
									
									// The tip count is the number of articles the server returned.
									updateIndex=item.getData().getArticleList().size();
									
									for(int num=0;num<oldArticleList.size();num++){
										ArticleDao articleDao=oldArticleList.get(num);
										if (mArticleList.size()>20) {
											break;
										}
										if(!articleDao.isHead()){
											Article article=new Article();
											article.setArticleId(articleDao.getArticleId());
											article.setUrl(articleDao.getUrl());
											article.setTitle(articleDao.getTitle());
											article.setWriter(articleDao.getWriter());
											article.setCategory(articleDao.getCategory());
											article.setKeywords(articleDao.getKeywords());
											article.setDescription(articleDao.getDescription());
											article.setThumbUp(articleDao.getThumbUp());
											article.setThumbDown(articleDao.getThumbDown());
											article.setContent(articleDao.getContent());
											article.setTag(articleDao.getTag());
											article.setCreateTime(articleDao.getCreateTime());
											article.setSource(articleDao.getSource());
											article.setSite(articleDao.getSite());
											article.setReaded(articleDao.getReaded());
											article.setHaveReaded(articleDao.isHaveReaded());
											article.setComment(articleDao.getComment());
											article.setApplaud(articleDao.getApplaud());
											article.setImgSrc(articleDao.getImgSrc());
											article.setMarkTime(articleDao.getMarkTime());
											article.setScore(articleDao.getScore());
											article.setCategoryScore(articleDao.getCategoryScore());
											mArticleList.add(article);
										}
									}
								}
								
								// The first id is remembered for the next refresh's firstId.
								if(mArticleList.size()>0){
									currentListFirstArticleId=mArticleList.get(0).getArticleId();
								}

								ids=buildArticleIdsString(mArticleList);

							} else {
								// Later pages append, and only the new items' ids are sent for
								// counts.
								mArticleList.addAll(item.getData().getArticleList());

								ids=buildArticleIdsString(item.getData().getArticleList());
							}

						} else {

							// No data: page 1 still re-enables loading; the footer is removed only
							// if it is attached (found by its "more" tag).
							if (mPage == 1) {
								canLoadingMore = true;
							}

							if (mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
								Toast.makeText(getActivity(), "没有更多新闻了哦~", Toast.LENGTH_SHORT).show();
							}
							dismissProgressDialog();
							mPullRefreshListView.onRefreshComplete();
							return;
						}

						// Lists and the adapter are only refreshed after the counts request
						// succeeds.
						requestArticlesLikeAndRead(ids, item.getData().getArticleList(), updateIndex);
					} else {
						// ERROR_ACCESS_ERROR suppresses the maintenance dialog; any other error
						// code shows it.
						if (!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())) {
							showTipsDialog(getString(R.string.dialog_tips), "服务器正在维护中，请稍后访问");
						}
						dismissProgressDialog();
					}
				} catch (Exception e) {
					// Any exception while parsing or handling the response ends here with a toast;
					// the pull indicator is left as it is.
					showCenterToast(R.string.toast_server_error);
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				// Any request failure is reported as "not connected".
				Toast.makeText(getActivity(), "网络未连接...", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
			}

		});

	}

	/**
	 * This upserts by articleId within the category: an existing row of this relationId is
	 * reused, so the same article is never stored twice in one category. The head flag is
	 * overwritten, so the row takes the role it was last saved with.
	 */
	private void addToArticleDB(List<Article> articleList, int relationId, boolean isHead) {
		// Called from executor tasks; each article costs one query by articleId plus one write.
		for (Article article : articleList) {
			ArticleDao articleDaoInDB = null;
			List<ArticleDao> storedRows = mArticleDao.queryForEq("articleId", article.getArticleId());
			// If several rows share the id and relationId, the last one in the result is reused.
			for (ArticleDao row : storedRows) {
				if (row.getRelationId() == relationId) {
					articleDaoInDB = row;
				}
			}

			if (articleDaoInDB == null) {
				articleDaoInDB = new ArticleDao();
			}

			articleDaoInDB.setRelationId(relationId);
			articleDaoInDB.setHead(isHead);

			articleDaoInDB.setArticleId(article.getArticleId());
			articleDaoInDB.setUrl(article.getUrl());
			articleDaoInDB.setTitle(article.getTitle());
			articleDaoInDB.setWriter(article.getWriter());
			articleDaoInDB.setCategory(article.getCategory());
			articleDaoInDB.setKeywords(article.getKeywords());
			articleDaoInDB.setDescription(article.getDescription());
			articleDaoInDB.setThumbUp(article.getThumbUp());
			articleDaoInDB.setThumbDown(article.getThumbDown());
			articleDaoInDB.setContent(article.getContent());
			articleDaoInDB.setTag(article.getTag());
			articleDaoInDB.setCreateTime(article.getCreateTime());
			articleDaoInDB.setSource(article.getSource());
			articleDaoInDB.setSite(article.getSite());
			articleDaoInDB.setReaded(article.getReaded());
			articleDaoInDB.setHaveReaded(article.isHaveReaded());
			articleDaoInDB.setComment(article.getComment());
			articleDaoInDB.setApplaud(article.getApplaud());
			articleDaoInDB.setImgSrc(article.getImgSrc());
			articleDaoInDB.setMarkTime(article.getMarkTime());
			articleDaoInDB.setScore(article.getScore());
			articleDaoInDB.setCategoryScore(article.getCategoryScore());

			// Writes the row reused from the query above, or a new one if none was found for this
			// category.
			mArticleDao.createOrUpdate(articleDaoInDB);
		}
	}

	// 删除该分类下的非头条文章，再保存这些文章
	private void deleteArticles(final int relationId, final List<Article> mArticleList) {

		// The delete and re-add happen between one acquire and release, so other cache tasks using
		// the semaphore run before or after them, not in between.
		mExecPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mSemaphorePool.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Head rows are kept; only this category's non-head rows are removed before the
				// list is saved.
				List<ArticleDao> articles = mArticleDao.queryForEq("relationId", relationId);
				if (articles.size() != 0) {
					for (ArticleDao articleDao : articles) {
						if (!articleDao.isHead()) {
							mArticleDao.delete(articleDao);
						}
					}
				}

				addToArticleDB(mArticleList, relationId, false);
				mSemaphorePool.release();
			}

		});

	}

	/**
	 * Adds the load-more footer only if none has been created yet and exactly one footer is
	 * already present, so repeated calls add it once.
	 */
	private void moreView() {
		if (null == moreView && 1 == mActualListView.getFooterViewsCount()) {
			moreView = (LinearLayout) View.inflate(getActivity(), R.layout.view_more, null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}

	/**
	 * Not congested and stale by category time: fetch. Otherwise show the cache; an empty cache
	 * also fetches. With cached articles the footer is recreated and load-more is enabled, and
	 * fewer than 10 articles drop the footer again. The congested branch skips the stale check and
	 * the carousel.
	 */
	private void setArticleList() {
		if (!HomeActivity.isNetWorkCongestion) {
			if (StringUtil.isRefreshArticleList(getCreateTime(relationId))) {
				mPullRefreshListView.setRefreshing(true);
				GetDataTask();
			} else {
				mPage = 1;
				getArticlesDB(relationId);
				// The old footer is dropped and nulled so moreView can create a fresh one.
				if (moreView != null) {
					mActualListView.removeFooterView(moreView);
					moreView = null;
				}
				if (mArticleList.size() == 0) {
					mPullRefreshListView.setRefreshing(true);
					GetDataTask();
				} else {
					moreView();
					mAdapter.notifyDataSetChanged();
					if (mHeadArticleList.size() > 0) {
						mImageCycleView.setHeadArticleList(mHeadArticleList);
					}
					dismissProgressDialog();
					canLoadingMore = true;
					// Fewer than 10 cached articles (e.g. 7) remove the footer while
					// canLoadingMore stays true.
					if (mArticleList != null && 10 > mArticleList.size() && moreView != null) {
						if (mActualListView.findViewWithTag("more") != null) {
							mActualListView.removeFooterView(moreView);
						}
					}
				}
			}
		} else {
			mPage = 1;
			getArticlesDB(relationId);
			if (moreView != null) {
				mActualListView.removeFooterView(moreView);
				moreView = null;
			}
			if (mArticleList.size() == 0) {
				mPullRefreshListView.setRefreshing(true);
				GetDataTask();
			} else {
				moreView();
				mAdapter.notifyDataSetChanged();
				dismissProgressDialog();
				canLoadingMore = true;
				if (mArticleList != null && 10 > mArticleList.size() && moreView != null) {
					if (mActualListView.findViewWithTag("more") != null) {
						mActualListView.removeFooterView(moreView);
					}
				}
			}
		}

		// Stamps the category with the current time on every call, so the staleness check measures
		// from this point.
		refreshInfoCategoryDB();

		// commit writes synchronously; the calling thread then pauses 500 ms before the dialog
		// appears.
		mVer = mSharedPreferences.getString("versionNo", "");
		if (!mVer.equals(BaseActivity.mVersionNo)) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("versionNo", BaseActivity.mVersionNo);
			editor.commit();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showWarnDialog();
		}
	}

	/**
	 * Cancel stops push only if it is running; confirm resumes it only if stopped. Both buttons
	 * close the dialog.
	 */
	private void showWarnDialog() {
		dialog = new WarnDialog(getActivity(), getResources().getString(R.string.dialog_openpush), new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btn_warn_cancel:
					if (!JPushInterface.isPushStopped(getActivity().getApplicationContext())) {
						JPushInterface.stopPush(getActivity().getApplicationContext());
						Toast.makeText(getActivity(), "关闭推送", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();

					break;

				case R.id.btn_warn_confirm:
					if (JPushInterface.isPushStopped(getActivity().getApplicationContext())) {
						JPushInterface.resumePush(getActivity().getApplicationContext());
						Toast.makeText(getActivity(), "开启推送", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
					break;
				}
			}
		});

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	private void refreshInfoCategoryDB() {
		Date date = new Date();
		long currentTime = date.getTime();
		createOrUpdateInfoCategoryDB(relationId, itemType, itemName, currentTime);
	}

	
	/**
	 * Resting first visible position, updated when scrolling stops and read by onScroll.
	 */
	private int lastScrollFirstVisibleItem=0;
	
	
	@Override
	public void onResume() {
		super.onResume();

		// Refreshes on return when the category time counts as stale for
		// StringUtil.isRefreshArticleList.
		if (StringUtil.isRefreshArticleList(getCreateTime(relationId))) {
			mPullRefreshListView.setRefreshing(true);
			GetDataTask();
		}
		
		// Copies the read and like counts from the app maps into the last tapped article, found by
		// its stored index.
		if(article!=null&&selectArticlePosition!=-1){
			if(MyApplication.articleReadMap.containsKey(article.getArticleId()+"")){
				mArticleList.get(selectArticlePosition).setReaded(MyApplication.articleReadMap.get(article.getArticleId()+""));
			}
			if(MyApplication.articleLikeMap.containsKey(article.getArticleId()+"")){
				mArticleList.get(selectArticlePosition).setThumbUp(MyApplication.articleLikeMap.get(article.getArticleId()+""));;
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * An existing row only gets a new time; type and name are written only when the row is
	 * created.
	 */
	private void createOrUpdateInfoCategoryDB(int relationId, String itemType, String itemName, long createTime) {

		List<InfoCategoryDao> infoCategoryDao = mInfoCatrgoryDao.queryForEq("relationId", relationId);

		if (infoCategoryDao.size() != 0) {
			InfoCategoryDao infoCategoryDaoItem = infoCategoryDao.get(0);
			infoCategoryDaoItem.setCreateTime(createTime);
			mInfoCatrgoryDao.createOrUpdate(infoCategoryDaoItem);
		} else {

			InfoCategoryDao infoCategoryDaoItem = new InfoCategoryDao();

			infoCategoryDaoItem.setRelationId(relationId);
			infoCategoryDaoItem.setItemType(itemType);
			infoCategoryDaoItem.setItemName(itemName);
			infoCategoryDaoItem.setCreateTime(createTime);
			mInfoCatrgoryDao.createOrUpdate(infoCategoryDaoItem);
		}
	}

	/**
	 * Returns the stored time in milliseconds, or 0 when this category has no row yet.
	 */
	private long getCreateTime(int relationId) {
		List<InfoCategoryDao> infoCategoryDao = mInfoCatrgoryDao.queryForEq("relationId", relationId);
		if (infoCategoryDao.size() != 0) {
			return infoCategoryDao.get(0).getCreateTime();
		}

		return 0;
	}

	/**
	 * An empty cache returns early and leaves both lists untouched. Otherwise the rows are split
	 * by head flag; non-head rows are skipped once more than 20 are held, giving at most 21, while
	 * head rows have no cap.
	 */
	private void getArticlesDB(int relationId) {
		List<ArticleDao> articles = mArticleDao.queryForEq("relationId", relationId);
		if (null == articles || articles.size() == 0) {
			return;
		}
		mArticleList.clear();
		mHeadArticleList.clear();
		for (int num = 0; num < articles.size(); num++) {
			ArticleDao articleDao = articles.get(num);
			if (!articleDao.isHead()) {
				if (mArticleList.size() > 20) {
					continue;
				}
				Article article = new Article();
				article.setArticleId(articleDao.getArticleId());
				article.setUrl(articleDao.getUrl());
				article.setTitle(articleDao.getTitle());
				article.setWriter(articleDao.getWriter());
				article.setCategory(articleDao.getCategory());
				article.setKeywords(articleDao.getKeywords());
				article.setDescription(articleDao.getDescription());
				article.setThumbUp(articleDao.getThumbUp());
				article.setThumbDown(articleDao.getThumbDown());
				article.setContent(articleDao.getContent());
				article.setTag(articleDao.getTag());
				article.setCreateTime(articleDao.getCreateTime());
				article.setSource(articleDao.getSource());
				article.setSite(articleDao.getSite());
				article.setReaded(articleDao.getReaded());
				article.setHaveReaded(articleDao.isHaveReaded());
				article.setComment(articleDao.getComment());
				article.setApplaud(articleDao.getApplaud());
				article.setImgSrc(articleDao.getImgSrc());
				article.setMarkTime(articleDao.getMarkTime());
				article.setScore(articleDao.getScore());
				article.setCategoryScore(articleDao.getCategoryScore());

				mArticleList.add(article);
			} else {
				Article article = new Article();

				article.setArticleId(articleDao.getArticleId());
				article.setUrl(articleDao.getUrl());
				article.setTitle(articleDao.getTitle());
				article.setWriter(articleDao.getWriter());
				article.setCategory(articleDao.getCategory());
				article.setKeywords(articleDao.getKeywords());
				article.setDescription(articleDao.getDescription());
				article.setThumbUp(articleDao.getThumbUp());
				article.setThumbDown(articleDao.getThumbDown());
				article.setContent(articleDao.getContent());
				article.setTag(articleDao.getTag());
				article.setCreateTime(articleDao.getCreateTime());
				article.setSource(articleDao.getSource());
				article.setSite(articleDao.getSite());
				article.setReaded(articleDao.getReaded());
				article.setHaveReaded(articleDao.isHaveReaded());
				article.setComment(articleDao.getComment());
				article.setApplaud(articleDao.getApplaud());
				article.setImgSrc(articleDao.getImgSrc());
				article.setMarkTime(articleDao.getMarkTime());
				article.setScore(articleDao.getScore());
				article.setCategoryScore(articleDao.getCategoryScore());

				mHeadArticleList.add(article);
			}
		}
		
		// Keeps firstId in step with the cached list.
		if(mArticleList.size()>0){
			currentListFirstArticleId=mArticleList.get(0).getArticleId();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the tip 2000 ms after the animation ends, only if it is still visible.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mTvTipRefresh.getVisibility() == View.VISIBLE) {
					mTvTipRefresh.setVisibility(View.GONE);
				}
			}
		}, 2000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
