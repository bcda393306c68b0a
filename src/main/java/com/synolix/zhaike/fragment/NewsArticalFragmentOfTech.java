/*
 * Shows one news category as a pull-to-refresh list of articles. Each page of articles comes from
 * the server, a second request adds read and like counts, and the list is cached in a local table
 * keyed by relationId. onCreate reads the category from the arguments, and onCreateView builds the
 * views and calls setArticleList. setArticleList either refreshes from the network or loads the
 * cache. A network load runs requestArticlesForTech, then requestArticlesLikeAndRead, then writes
 * the cache. mArticleList backs the adapter, while mPage, canLoadingMore and
 * currentListFirstArticleId steer paging between these calls.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.ArticleDetailOfSlidingActivity;
import com.synolix.zhaike.activity.BaseActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SearchActivity;
import com.synolix.zhaike.adapter.TechArticleListAdapter;
import com.synolix.zhaike.application.MyApplication;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.InfoCategoryDao;
import com.synolix.zhaike.db.bean.TechArticleDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.ArticleLikeAndRead;
import com.synolix.zhaike.net.pojo.Article_Tech;
import com.synolix.zhaike.net.pojo.CategoryItem;
import com.synolix.zhaike.util.StringUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 新闻资讯Fragment
 * 
 */
public final class NewsArticalFragmentOfTech extends BaseFragment {
	private View rootView;
	/**
	 * Shows how many articles a refresh brought in; it is hidden again two seconds after its
	 * slide-in animation ends.
	 */
	private TextView mTvTipRefresh;
	private Animation animTipRefresh;
	private RelativeLayout mRlytSearch;
	/**
	 * Moved up by the search bar's height while the user scrolls down, and back to zero when they
	 * scroll up.
	 */
	private LinearLayout mLlytWhole;
	/** PullToRefreshListView **/
	private PullToRefreshListView mPullRefreshListView;
	/** ListView控件 **/
	private ListView mActualListView;
	/** 加载更多 **/
	private LinearLayout moreView;
	/** 文章列表 **/
	private List<Article_Tech> mArticleList;
	/** 能否加载更多 **/
	private boolean canLoadingMore = false;
	/** 栏目项标识 **/
	private String itemType = "recommendation";// 默认精选专栏类型为recommendation
	/**
	 * Kept only when the fragment has no arguments; onCreate overwrites it with the category name.
	 */
	private String itemName = "精选";// 默认精选专栏名称为精选
	/** 资讯专栏标识ID **/
	private int relationId = -1;
	/**指定动态专栏Id**/
	private int itemId = 43 ;
	/** 网络请求参数-全局变量 **/
	private int mPage = 1;
	private CategoryItem categoryItem;
	/**
	 * newInstance sets this directly so getmContent works before onCreate runs; onCreate sets it
	 * again from the arguments.
	 */
	private String mContent ="";
	/** ListView的适配器 **/
	private TechArticleListAdapter mAdapter = null;
	/**
	 * Last clicked article; onResume uses it to copy back updated read and like counts.
	 */
	private Article_Tech article;
	/**
	 * Id of the first article, sent as firstId on a page-1 request; -1 means no firstId parameter
	 * is added.
	 */
	private int currentListFirstArticleId = -1;

	/** 记录搜索框是否显示 **/
	private boolean isShowSearchBar = true;
	/** 记录上次有滑动到某个位置的 **/
	private int lastScrollFirstVisibleItem = 0;
	/** 被选中查看详情的文章位置 **/
	private int selectArticlePosition = -1;

	/**
	 * Stores the category under "categoryItem" so onCreate can restore it after the system
	 * recreates the fragment; categoryItems must not be null because getItemName is called on it.
	 */
	public static NewsArticalFragmentOfTech newInstance(CategoryItem categoryItems) {
		Bundle args = new Bundle();
		NewsArticalFragmentOfTech fragment = new NewsArticalFragmentOfTech();
		args.putSerializable("categoryItem",categoryItems);
		fragment.mContent = categoryItems.getItemName();
		fragment.setArguments(args);
		return fragment;
	}

	public String getmContent() {
		return mContent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments the defaults stay in force: itemType "recommendation", itemId 43,
		// relationId -1.
		if(args!=null){
			categoryItem = (CategoryItem) args.getSerializable("categoryItem");
			mContent = categoryItem.getItemName();
			itemType = categoryItem.getItemType();
			relationId = categoryItem.getRelationId();
			itemName=mContent;
			itemId = categoryItem.getItemId();
		}

		/** 文章有无更新的显示提示动画 **/
		animTipRefresh = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.articallist_refresh_tip_in);// 动画
		animTipRefresh.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation callbacks arrive on the UI thread, so this Handler posts the hide back
				// to that thread after 2000 ms. A tip that was already hidden is left alone.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mTvTipRefresh.getVisibility() == View.VISIBLE) {
							mTvTipRefresh.setVisibility(View.GONE);
						}
					}
				}, 2 * 1000); // 2 seconds
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_newsartical, null);
		/** 设置皮肤 **/
		SkinManager.getInstance().injectSkin(rootView);
		// 如果rootView已经有parent，需要先从parent删除
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		mLlytWhole = (LinearLayout) rootView.findViewById(R.id.llyt_fragment_whole);
		mTvTipRefresh = (TextView) rootView
				.findViewById(R.id.tv_newsartical_tip_refresh);
		mRlytSearch = (RelativeLayout) rootView.findViewById(R.id.rlyt_article_search);
		mRlytSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}

		});

		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_info);
		// In the black theme the pull-down indicator uses the night drawable.
		if (BaseActivity.mTheme == R.style.AppTheme_Black) {
			// 下拉刷新控件背景（夜晚模式）
			mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 无网络时先显示本地缓存的文章
						if (!isNetworkConnected()) {
							Toast.makeText(mActivity, "网络未连接...", Toast.LENGTH_SHORT)
									.show();
							// Offline, the cached rows for this category are shown at once.
							// GetDataTask still runs afterwards, and its failure callback ends the
							// refresh animation.
							getTechArticlesDB(relationId);
							mAdapter.notifyDataSetChanged();
						}

						// Do work to refresh the list here.
						GetDataTask();
					}

				});
		mActualListView = mPullRefreshListView.getRefreshableView();
		// ListView的适配器
		if (mArticleList == null) {
			mArticleList = new ArrayList<Article_Tech>();
		}
		// The adapter holds mArticleList itself, so every change to the list needs
		// notifyDataSetChanged to appear.
		mAdapter = new TechArticleListAdapter(getActivity(), mArticleList, getConfig().getTheme());
		mActualListView.setAdapter(mAdapter);
		mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll when the last row is visible, and consumed here once scrolling
			// stops, so a load-more fires only when the list comes to rest at the bottom.
			private boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/*
				 * 判断此列表是否已滚动到最后一行。
				 */
				if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
					if (!isNetworkConnected()) {
						Toast.makeText(mActivity, "网络未连接...", Toast.LENGTH_SHORT)
								.show();
					} else {
						// canLoadingMore is cleared here and set again only after a page arrives
						// with data, so at most one next-page request runs at a time.
						if (canLoadingMore) {
							mPage++;
							moreView();// 显示更多
							// Next pages are requested without firstId (-1); only page 1 sends it.
							requestArticlesForTech(itemId,getConfig().getUserInfo().getUserId(), mPage,-1);
							canLoadingMore = false;// 仅进入一次listview，防止请求超时内多次加载
						}
					}
					isLastRow = false;
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Log.d("eva", "FirstVisiblePosition"
							+ view.getFirstVisiblePosition());
					// Saved at rest so onScroll can compare positions and tell the scroll
					// direction.
					lastScrollFirstVisibleItem = view.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5 plus 6 visible rows equals a total of 11, so the last
				// row is on screen.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 0) {
					isLastRow = true;
				}

				// 隐藏搜索栏，控制listview
				if (lastScrollFirstVisibleItem < firstVisibleItem
						&& isShowSearchBar) {
					// The whole layout slides up by the search bar height over 300 ms.
					// isShowSearchBar keeps the animation from restarting on every scroll
					// callback.
					float[] f = { 0, -mRlytSearch.getHeight() };
					ObjectAnimator animator = ObjectAnimator.ofFloat(
							mLlytWhole, "translationY", f);
					animator
							.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.setDuration(300);
					animator.start();
					isShowSearchBar = false;
				}

				// 显示搜索栏，控制listview
				else if (lastScrollFirstVisibleItem > firstVisibleItem && !isShowSearchBar) {
					// The reverse animation, from minus the bar height back to 0.
					float[] f = { -mRlytSearch.getHeight(),0 };
					ObjectAnimator animator = ObjectAnimator.ofFloat(
							mLlytWhole, "translationY", f);
					animator.setDuration(300);
					animator
							.setInterpolator(new AccelerateDecelerateInterpolator());
					animator.start();
					isShowSearchBar = true;
				}
			}
		});

		// ListView的点击事件
		mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are one ahead of mArticleList indices, so position 0 and
						// anything past the list end are ignored.
						if (position < 1 || position - 1 >= mArticleList.size()) {
							return;
						}
						article = mArticleList.get(position - 1);
						selectArticlePosition = position - 1;
						// Broadcasts the opened article's id and list index so receivers can mark
						// it as read.
						Intent intentHaveReaded = new Intent(
								"receiver_article_list");
						intentHaveReaded.putExtra("article_id",
								article.getArticleId());
						intentHaveReaded.putExtra("position", position - 1);
						intentHaveReaded.putExtra("isTechArticle", true);
						getActivity().sendBroadcast(intentHaveReaded);
						Intent intent = new Intent(getActivity(),
								ArticleDetailOfSlidingActivity.class);
						intent.putExtra("article_id",
								article.getArticleId());
						// Builds parallel lists from the clicked article to the end of the list,
						// so articlePosition 0 is always the clicked one. Example: a click at
						// position 3 with 10 articles copies indices 2 to 9, which is 8 entries.
						ArrayList<String> mArticleNum = new ArrayList<String>();
						ArrayList<String> mArticleTitles = new ArrayList<String>();
						ArrayList<String> mArticleSite = new ArrayList<String>();
						ArrayList<String> mArticleTime = new ArrayList<String>();
						for (int x = position - 1; x < mArticleList.size(); x++) {
							mArticleNum.add(mArticleList.get(x).getArticleId());
							mArticleTitles.add(mArticleList.get(x).getArticleTitle());
							mArticleSite.add(mArticleList.get(x).getSourceSiteName());
							mArticleTime.add(StringUtil.TechData(mArticleList.get(x).getCreateTime()));
						}
						intent.putExtra("articlePosition",0);
						intent.putStringArrayListExtra("mArticleNum", mArticleNum);
						intent.putStringArrayListExtra("mArticleTitles",mArticleTitles);
						intent.putStringArrayListExtra("mArticleSite",mArticleSite);
						intent.putStringArrayListExtra("mArticleTime",mArticleTime);

						getActivity().startActivity(intent);
						// Marks the item read and rebinds its row at once, passing the clicked
						// view as the convertView.
						mArticleList.get(position - 1).setHaveReaded(true);
						mAdapter.getView(position - 1, view, parent);

					}
				});
		// Fills the list from the cache or the network before the view is returned.
		setArticleList();
		return rootView;
	}

	/**
	 * 异步更新文章列表
	 */
	private void GetDataTask() {
		// A refresh always restarts at page 1. If the cache is empty, currentListFirstArticleId
		// keeps its earlier value, which is -1 on a first load. Article ids must be numeric or
		// Integer.valueOf throws.
		mPage = 1;
		List<TechArticleDao> techArticleList = new ArrayList<TechArticleDao>();
		techArticleList.addAll(mTechArticleDao.queryForEq("relationId", relationId));
		if (techArticleList.size()>0) {
			currentListFirstArticleId = Integer.valueOf(techArticleList.get(0).getArticleId());
		}
		requestArticlesForTech(itemId,getConfig().getUserInfo().getUserId(), mPage,currentListFirstArticleId);
	}
	/**
	 * 拼接文章ID
	 * 
	 * @param list
	 * @return
	 */
	private String buildArticleIdsString(List<Article_Tech> list) {
		// Joins ids with commas and strips the trailing one. Example: ids 7, 9, 12 build
		// "7,9,12,", which becomes "7,9,12". An empty list gives "".
		if (list.size() > 0) {
			StringBuilder sBuilder = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				Article_Tech article = list.get(i);
				sBuilder.append(article.getArticleId()).append(",");
			}
			return sBuilder.toString().substring(0,
					sBuilder.toString().length() - 1);

		} else {
			return "";
		}
	}
	/**
	 * 获取文章的点赞阅读
	 */
	private void requestArticlesLikeAndRead(String ids, final List<Article_Tech> newAddItems, final int updateIndex) {
		// The ids go into one articleIds query parameter, and the request times out after 5
		// seconds.
		StringBuffer requestBody = new StringBuffer();
		requestBody.append("?");

		requestBody.append("articleIds=");
		requestBody.append(ids);

		String url = "http://news.example/htnewsroom/articles/readAndLikeCounts"
				+ requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);// 超时时长
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				BaseResult<List<ArticleLikeAndRead>> item = gson.fromJson(
						String.valueOf(t),
						new TypeToken<BaseResult<List<ArticleLikeAndRead>>>() {
						}.getType());
				if (item.isSuccess()) {
					dismissProgressDialog();
					// add新更新文章数量提示
					if (updateIndex != -1) {
						if (updateIndex == 0) {
							mTvTipRefresh.setText("没有更多的文章");
						} else {
							mTvTipRefresh.setText("更新" + updateIndex + "篇文章");
						}
						mTvTipRefresh.startAnimation(animTipRefresh);
						mTvTipRefresh.setVisibility(View.VISIBLE);
					}
					// Matching starts at the list index of the first returned id. Each later
					// result is searched only after the previous match, so results must come in
					// list order. Example: list ids [5,8,3] with results [8,3] gives startIndex 1,
					// 8 matches at 1, and 3 is then found from 2. A result out of that order is
					// not matched.
					int startIndex = 0;
					if (!item.getData().isEmpty()) {
						for (int i = 0; i < mArticleList.size(); i++) {
							if(mArticleList.get(i).getArticleId().equals(item.getData().get(0).getArticleId()+"")){
								startIndex = i;
								break;
							}
						}
					}
					for (ArticleLikeAndRead temp : item.getData()) { // 精确查找
						for (int i = startIndex; i < mArticleList.size(); i++) {
							if (mArticleList.get(i).getArticleId()
									.equals(""
											+ temp.getArticleId())) {
								mArticleList.get(i).setReadCount(
										"" + temp.getReadCount());
								mArticleList.get(i).setLikeCount(
										"" + temp.getLikeCount());
								startIndex = i + 1;
								break;
							}
						}
					}
					
					// 10分钟内访问过点赞阅读接口的文章，使用本地缓存数据
					Date currentTime;
					Date lastTime;
					for (Article_Tech article : mArticleList) {
						String articleId = ""+article.getArticleId();
						if (MyApplication.visitArticleReadInterfaceTimeMap.containsKey(articleId)) { // 有点赞阅读接口访问记录
							currentTime = new Date();
							lastTime = MyApplication.visitArticleReadInterfaceTimeMap
									.get(articleId);
							if ((currentTime.getTime() - lastTime.getTime()) / (1000 * 60) < 10) {
								if (MyApplication.articleReadMap
										.containsKey(articleId)) {
									article.setReadCount( ""+ String.valueOf(MyApplication.articleReadMap.get(articleId)));
								}
								if (MyApplication.articleLikeMap
										.containsKey(articleId)) {
									article.setLikeCount( ""+ String.valueOf(MyApplication.articleLikeMap.get(articleId)));
								}

							}
						}
					}
					

					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					// Page 1 replaces this category's cache with a copy of the whole list, so the
					// worker thread does not iterate the list the UI keeps changing. Later pages
					// only append their new items in the background.
					if (1 == mPage) {
						deleteToTechArticles(relationId,new ArrayList<Article_Tech>(mArticleList));
					} else {
						new Thread() {
							@Override
							public void run() {
								addToTechArticleDB(newAddItems, relationId);
							}
						}.start();
					}
				} else {
					// A response that parses but is not a success shows a maintenance dialog and
					// leaves the list unchanged.
					showTipsDialog(getString(R.string.dialog_tips),
							"服务器正在维护中，请稍后访问");
					dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissProgressDialog();
				Toast.makeText(getActivity(), "返回错误信息",
						Toast.LENGTH_SHORT).show();
				// Ends the pull-down animation so the list does not stay stuck in the refreshing
				// state.
				mPullRefreshListView.onRefreshComplete();
			}
		});

	}
	/**
	 * 获取文章
	 */
	private void requestArticlesForTech(int itemId,int userId, final int mPage, final int firstId) {
		// Builds a path of the form user-{userId}/itemId-{itemId}?page={page}[&firstId={firstId}].
		// Example: user 12, item 43, page 1, firstId 900 gives
		// user-12/itemId-43?page=1&firstId=900. The mPage parameter shadows the field.
		StringBuffer requestBody = new StringBuffer();
		// 添加请求参数
		requestBody.append(userId);
		requestBody.append("/");
		requestBody.append("itemId-" + itemId);
		requestBody.append("?");
		requestBody.append("page=" + mPage);

		if (firstId != -1) {
			requestBody.append("&");
			requestBody.append("firstId=" + firstId);
		}
		String url = "http://news.example/htnewsroom/v2.0/tech/user-" + requestBody.toString();
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);// 超时时长
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<List<Article_Tech>> item = gson.fromJson(String.valueOf(obj),
							new TypeToken<BaseResult<List<Article_Tech>>>() {}.getType());
					dismissProgressDialog();
					if (item.isSuccess()) {
						// A successful reply clears the shared congestion flag that setArticleList
						// checks.
						HomeActivity.isNetWorkCongestion = false;
						String articleIdsString = null;
						int updateIndex = -1;
						if (item.getData() != null) {
							// Page 1 replaces the list with the server data, then tops it up from
							// the cache to at most 30 entries. Example: 10 new and 25 cached
							// appends 20, giving 30. updateIndex becomes the server count only
							// when a cache exists; otherwise it stays -1 and no tip is shown.
							if (1 == mPage) {
								List<TechArticleDao> techArticle = new ArrayList<TechArticleDao>();
								techArticle.addAll(mTechArticleDao.queryForEq("relationId", relationId));
								mArticleList.clear();
								mArticleList.addAll(item.getData());
								if (techArticle.size() > 0) {
									updateIndex = item.getData().size();
									int diffenceTech = techArticle.size();
									if (diffenceTech > 30
											- item.getData().size()) {
										diffenceTech = 30 - item.getData().size();
									}
									for (int num = 0; num < diffenceTech; num++) {
										TechArticleDao article = techArticle.get(num);
										Article_Tech atricleTech = new Article_Tech();
										atricleTech.setArticleId(article.getArticleId());
										atricleTech.setArticleTitle(article.getArticleTitle());
										atricleTech.setSourceSiteName(article.getSourceSiteName());
										atricleTech.setCreateTime(article.getCreateTime());
										atricleTech.setCrawlerTime(article.getCrawlerTime());
										atricleTech.setIntro(article.getIntro());
										atricleTech.setKeywords(article.getKeywords());
										atricleTech.setTag(article.getTag());
										atricleTech.setProperty(article.getProperty());
										atricleTech.setLikeCount(article.getLikeCount());
										atricleTech.setReadCount(article.getReadCount());
										atricleTech.setCommentCount(article.getCommentCount());
										atricleTech.setHaveReaded(article.isHaveReaded());
										mArticleList.add(atricleTech);
									}
								}

								if (mArticleList.size() > 0) {
									currentListFirstArticleId = Integer.valueOf(mArticleList.get(0).getArticleId());
								}
								// Page 1 asks for counts on the whole list; later pages ask only
								// for their own items.
								articleIdsString = buildArticleIdsString(mArticleList);
							} else {
								mArticleList.addAll(item.getData());
								articleIdsString = buildArticleIdsString(item.getData());
							}

							canLoadingMore = true;
						} else {
							// Null data marks the end of the list: the footer is removed, the
							// refresh stops, and canLoadingMore stays false, so no further pages
							// are requested.
							if (mActualListView.findViewWithTag("more") != null) {
								mActualListView.removeFooterView(moreView);
							}
							dismissProgressDialog();
							mPullRefreshListView.onRefreshComplete();
							return;
						}
						// Counts are fetched only after the list has been updated, so the index
						// matching there sees the new items.
						requestArticlesLikeAndRead(articleIdsString, item.getData(), updateIndex);
					} else {
						// The ERROR_ACCESS_ERROR code fails without a dialog; any other error code
						// shows the maintenance dialog.
						if(!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())){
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
				dismissProgressDialog();
				mPullRefreshListView.onRefreshComplete();
			}

		});
	}

	/**
	 * 更新差分文章(刷新)
	 */
	private void addToTechArticleDB(List<Article_Tech> techArticles, int relationId) {

		// Copies every field, together with this category's relationId, into a row and writes it
		// with createOrUpdate. It runs on the caller's thread, and both callers use a worker
		// thread.
		for (Article_Tech techArticle : techArticles) {
			TechArticleDao techarticleDao = new TechArticleDao();
			techarticleDao.setRelationId(relationId);
			techarticleDao.setArticleId(techArticle.getArticleId());
			techarticleDao.setArticleTitle(techArticle.getArticleTitle());
			techarticleDao.setSourceSiteName(techArticle.getSourceSiteName());
			techarticleDao.setCreateTime(techArticle.getCreateTime());
			techarticleDao.setCrawlerTime(techArticle.getCrawlerTime());
			techarticleDao.setIntro(techArticle.getIntro());
			techarticleDao.setKeywords(techArticle.getKeywords());
			techarticleDao.setTag(techArticle.getTag());
			techarticleDao.setProperty(techArticle.getProperty());
			techarticleDao.setLikeCount(techArticle.getLikeCount());
			techarticleDao.setReadCount(techArticle.getReadCount());
			techarticleDao.setCommentCount(techArticle.getCommentCount());
			techarticleDao.setHaveReaded(techArticle.getHaveReaded());
			mTechArticleDao.createOrUpdate(techarticleDao);
		}
	}
	/**
	 * 删除到差分文章(刷新)
	 */
	private void deleteToTechArticles(final int relationId,
			final List<Article_Tech> techArticles) {
		// On a worker thread, deletes every cached row for the category, then writes the given
		// list, so the cache mirrors the list shown after a page-1 load.
		new Thread() {
			@Override
			public void run() {
				List<TechArticleDao> list = mTechArticleDao.queryForEq("relationId",
						relationId);
				if (list.size() != 0) {
					// 删除所有差分文章
					List<TechArticleDao> deleteList = mTechArticleDao.queryForEq(
							"relationId", relationId);
					mTechArticleDao.delete(deleteList);
				}
				addToTechArticleDB(techArticles, relationId);
			}

		}.start();

	}
	
	/**
	 * 加载前显示"更多"
	 */
	private void moreView() {
		// Adds the "more" footer only once. It is added only when none exists yet and the list has
		// exactly one footer. The tag lets findViewWithTag check for it before removal.
		if (moreView == null && 1==mActualListView.getFooterViewsCount()) {
			moreView = (LinearLayout) View.inflate(getActivity(), R.layout.view_more,
					null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}

	/*
	 * 得到文章列表
	 */
	private void setArticleList() {
		// When the network is not marked congested and isRefreshArticleList accepts the category's
		// stored time, the list refreshes from the server. Otherwise it loads the cache and falls
		// back to the server only when the cache is empty.
		if (!HomeActivity.isNetWorkCongestion) {
			if (StringUtil.isRefreshArticleList(getCreateTime(relationId))) {
				mPullRefreshListView.setRefreshing(true);
				GetDataTask();
			} else {
				mPage = 1;
				getTechArticlesDB(relationId);
				if (moreView != null) {
					mActualListView.removeFooterView(moreView);
					moreView = null;
				}

				// An empty cache forces a network refresh, so the list never stays blank without a
				// request.
				if (mArticleList.size() == 0) {
					mPullRefreshListView.setRefreshing(true);
					GetDataTask();
				} else {
					moreView();
					mAdapter.notifyDataSetChanged();
					dismissProgressDialog();
					canLoadingMore = true;
					//根据数据判断是否显示更多
					if (null != mArticleList && 9 > mArticleList.size() && moreView!=null) {
						if (mActualListView.findViewWithTag("more") != null) {
							mActualListView.removeFooterView(moreView);
						}
					}
				}
			}
		} else {
			mPage = 1;
			getTechArticlesDB(relationId);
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
				//根据数据判断是否显示更多
				if (null != mArticleList && 9 > mArticleList.size() && moreView!=null) {
					if (mActualListView.findViewWithTag("more") != null) {
						mActualListView.removeFooterView(moreView);
					}
				}
			}
		}
		// Stamps the category with the current time after the load is chosen. onResume then
		// compares against this fresh time.
		refreshInfoCategoryDB();
	}

	/**
	 * <p>
	 * 刷新(添加)推荐文章
	 */
	private void refreshInfoCategoryDB() {
		long createTime = new Date().getTime();
		createOrUpdateInfoCategoryDB(relationId, itemType, itemName, createTime);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes again when the stored category time says it is due.
		if (StringUtil.isRefreshArticleList(getCreateTime(relationId))) {
			mPullRefreshListView.setRefreshing(true);
			GetDataTask();
		}

		// 查看文章结束回来更新阅读量点赞量
		if (null != article && selectArticlePosition != -1) {
			if (MyApplication.articleReadMap.containsKey(""
					+ article.getArticleId())) {
				mArticleList
						.get(selectArticlePosition)
						.setReadCount(
								""
										+ String.valueOf(MyApplication.articleReadMap
												.get(article.getArticleId())));
			}
			if (MyApplication.articleLikeMap.containsKey(""
					+ article.getArticleId())) {
				mArticleList
						.get(selectArticlePosition)
						.setLikeCount(
								""
										+ String.valueOf(MyApplication.articleLikeMap
												.get(article.getArticleId())));
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 更新(添加)动态资讯列表具体信息
	 */
	private void createOrUpdateInfoCategoryDB(int relationId, String itemType,
			String itemName, long createTime) {
		InfoCategoryDao dao;
		List<InfoCategoryDao> list = mInfoCatrgoryDao.queryForEq("relationId",
				relationId);
		// An existing row only gets its time updated; type and name are written only when the row
		// is first created.
		if (list.size() != 0) {
			dao = list.get(0);
			dao.setCreateTime(createTime);
			mInfoCatrgoryDao.createOrUpdate(dao);
		} else {
			dao = new InfoCategoryDao();
			dao.setRelationId(relationId);
			dao.setItemType(itemType);
			dao.setItemName(itemName);
			dao.setCreateTime(createTime);
			mInfoCatrgoryDao.createOrUpdate(dao);
		}
	}

	/**
	 * 获取资讯条目添加时间
	 * 
	 * @return
	 */
	private long getCreateTime(int relationId) {
		List<InfoCategoryDao> list = mInfoCatrgoryDao.queryForEq("relationId",
				relationId);
		// Returns 0 when the category has no row yet.
		if (list.size() != 0) {
			return list.get(0).getCreateTime();
		} else {
			return 0;
		}
	}
	
	/**
	 * 从本地数据库获取差分文章列表
	 */
	private void getTechArticlesDB(int relationId) {
		List<TechArticleDao> techArticle = mTechArticleDao.queryForEq("relationId", relationId);
		// Loads at most 29 cached rows into the list and records the first id. When the cache is
		// empty, the list is left as it was.
		if (null != techArticle && 0 != techArticle.size()) {
			mArticleList.clear();
			int diffenceTech = techArticle.size();
			mArticleList.clear();
			if (diffenceTech > 29) {
				diffenceTech = 29;
			}
			for (int num = 0; num < diffenceTech; num++) {
				TechArticleDao article = techArticle.get(num);
				Article_Tech atricleTech = new Article_Tech();
				atricleTech.setArticleId(article.getArticleId());
				atricleTech.setArticleTitle(article.getArticleTitle());
				atricleTech.setSourceSiteName(article.getSourceSiteName());
				atricleTech.setCreateTime(article.getCreateTime());
				atricleTech.setCrawlerTime(article.getCrawlerTime());
				atricleTech.setIntro(article.getIntro());
				atricleTech.setKeywords(article.getKeywords());
				atricleTech.setTag(article.getTag());
				atricleTech.setProperty(article.getProperty());
				atricleTech.setLikeCount(article.getLikeCount());
				atricleTech.setReadCount(article.getReadCount());
				atricleTech.setCommentCount(article.getCommentCount());
				atricleTech.setHaveReaded(article.isHaveReaded());
				mArticleList.add(atricleTech);
			}
			currentListFirstArticleId = Integer.valueOf(mArticleList.get(0).getArticleId());
		}

	}

	/**
	 * Adds nothing to the saved state. The category comes back from the arguments in onCreate, but
	 * the list and paging fields are not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
