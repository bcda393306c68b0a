/*
 * Lists the user's bookmarked articles with pull-to-refresh, paging and a context-menu delete.
 * onCreate fills mMarkedArticles either from the local mMarkedArticleDao table, when the inherited
 * haveClickMark is true, or from the server starting at page 1. requestMarkedArticleList mirrors
 * each server page into that local table. A page-1 response clears both the list and the table
 * first. mPage and canLoadingMore together control paging when the last row becomes visible. A
 * cancelled bookmark is sent as an HTTP DELETE, after which GetDataTask reloads page 1. The
 * adapter wraps mMarkedArticles itself, so every change to that list needs notifyDataSetChanged.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.MarkArticleListAdapter;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.db.bean.MarkedArticleDao;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.RecommenditionArticleList;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * 收藏文章列表
 * 
 */
public class MarkedArticleListActivity extends SwipeBackActivity{
	
	@InjectView(R.id.lv_marked_articles)
	private PullToRefreshListView mPullRefreshListView;
	@InjectView(R.id.iv_mark_back)
	private ImageView ivBack;
	
	///被收藏的文章列表
	private List<Article> mMarkedArticles = new ArrayList<Article>();
	///适配器
	private MarkArticleListAdapter mMarkAdapter;
	///可刷新的ListView
	private ListView mActualListView;
	///底部"更多"
	private LinearLayout moreView;
	///当前页
	private int mPage = 1;
	
	/**
	 * Inflated in initView. It becomes the list's empty view only after the first successful
	 * server response.
	 */
	private RelativeLayout mRlEmpty;
	
	///是否可加载更多
	private boolean canLoadingMore = false;
	
	protected String TAG = "MarkedArticleListActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mark);
		// Paired with the unregister in onDestroy.
		SkinManager.getInstance().register(this);	
		///显示等待
		showProgressDialog(getString(R.string.text_null), getString(R.string.dialog_loading));
		initView();
		// The cached path builds the list from the local table with no request. canLoadingMore is
		// set false so reaching the end never asks for page 2. An empty table falls back to a
		// page-1 server request.
		if(haveClickMark){
			addToMarkedArticles();
			dismissProgressDialog();
			canLoadingMore = false;
			mMarkAdapter.notifyDataSetChanged();
			if(mMarkedArticles.size() == 0){
				requestMarkedArticleList(getConfig().getUserInfo().getUserId(),mPage);
			}
		}else{
			///收藏文章列表请求
			
			requestMarkedArticleList(getConfig().getUserInfo().getUserId(),mPage);
		}
		// Set after either path.
		haveClickMark = true;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().unregister(this);	
	}

	private void initView() {
		
		// 返回按钮
		this.ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		});
		
		///日夜间点切换
		if(BaseActivity.mTheme==R.style.AppTheme_Black){
			mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.anim.refresh_black));
		}
		
		// Stamps the current date and time as the last-updated label, then starts GetDataTask,
		// which reloads page 1.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
	    	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	            String label = DateUtils.formatDateTime(
	                    MarkedArticleListActivity.this, System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                            | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
	    	}
	    });
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {			
			@Override
			public void onLastItemVisible() {
				// The flag is cleared right after the request starts, so repeated end-of-list
				// callbacks before a reply do not ask for the same page twice. Only a successful
				// response with data sets it true again.
				if(canLoadingMore){
					//当前页加1加载跟多内容
					mPage = mPage + 1;
					requestMarkedArticleList(getConfig().getUserInfo().getUserId(),mPage);
					canLoadingMore = false;
				}
			}
		}); 
		//点击Item跳转到内容详情页面
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(MarkedArticleListActivity.this,ArticleDetailOfSlidingActivity.class);
				// Positions are shifted by one to match the header row that the pull-to-refresh
				// list puts at position 0.
				i.putExtra("article_id", "" + mMarkedArticles.get(position - 1).getArticleId());
				ArrayList<String> mArticleNum = new ArrayList<String>();
				ArrayList<String> mArticleTitles = new ArrayList<String>();
				ArrayList<String> mArticleSite = new ArrayList<String>();
				ArrayList<String> mArticleTime = new ArrayList<String>();
				// Sends the tapped article and every article after it, so the detail screen starts
				// at index 0. Tapping position 3, for example, sends items from index 2 to the
				// end. substring(0, 10) requires each markTime to have at least 10 characters.
				for(int x=position-1;x<mMarkedArticles.size();x++) {
					 mArticleNum.add(""+mMarkedArticles.get(x).getArticleId());
					 mArticleTitles.add(mMarkedArticles.get(x).getTitle());
					 mArticleSite.add(mMarkedArticles.get(x).getSite());
					 mArticleTime.add(mMarkedArticles.get(x).getMarkTime().substring(0, 10));
				}
				i.putExtra("articlePosition", 0);
				i.putStringArrayListExtra("mArticleNum", mArticleNum);
				i.putStringArrayListExtra("mArticleTitles", mArticleTitles);
				i.putStringArrayListExtra("mArticleSite", mArticleSite);
				i.putStringArrayListExtra("mArticleTime", mArticleTime);
				
				startActivity(i);
			}
		});
		mActualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(mActualListView);
		
		mRlEmpty = (RelativeLayout) View.inflate(this, R.layout.view_empty, null);
	
		if(mMarkedArticles == null){
			mMarkedArticles = new ArrayList<Article>();
		}
		// Passes the same list instance that the fetch and cache methods fill.
		mMarkAdapter = new MarkArticleListAdapter(this, mMarkedArticles,mTheme);
		mActualListView.setAdapter(mMarkAdapter);
		registerForContextMenu(mActualListView);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getResources().getText(R.string.text_mark_operation));
		// Item id 1 matches case 1 in onContextItemSelected.
		menu.add(0, 1, 1, getResources().getText(R.string.text_mark_delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		// Uses the same one-row header offset as the item click.
		final Article article = mMarkAdapter.getItem(menuInfo.position - 1);
		switch (item.getItemId()) {
		case 1:
			postMarkCancel(getConfig().getUserInfo().getUserId(), article.getArticleId());
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 收藏文章list请求
	 * @param userId
	 * @param page
	 */
	private void requestMarkedArticleList(int userId,int page) {
		// Builds "user-{id}/mark/?page={page}&size=10". User 7, page 2 gives
		// ".../articles/user-7/mark/?page=2&size=10". The size 10 matches the short-page check
		// below.
		StringBuffer buffer = new StringBuffer();
		buffer.append("user-");buffer.append(userId);
		buffer.append("/");
		buffer.append("mark");
		buffer.append("/");
		buffer.append("?");
		buffer.append("page=" + page);
		buffer.append("&");
		buffer.append("size=");buffer.append(10);
		String articleUrl = "http://reader.example/htnewsroom/articles/" + buffer.toString();
		FinalHttp fh = new FinalHttp();
		System.out.println(articleUrl);
		fh.get(articleUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					BaseResult<RecommenditionArticleList> item = 
							gson.fromJson(String.valueOf(obj), 
									new TypeToken<BaseResult<RecommenditionArticleList>>(){}.getType());
					//隐藏等待动画
					dismissProgressDialog();
					if(item.isSuccess()){
						mActualListView.setEmptyView(mRlEmpty);
						if(item.getData() != null){
							// On page 1 the in-memory list and the whole local table are emptied,
							// so both end up holding only this response. Later pages append to
							// both.
							if(1 == page){
								mMarkedArticles.clear();
								//清空收藏表
								mMarkedArticleDao.delete(mMarkedArticleDao.queryForAll());
							}
							// Each article is written to the local table and the list. This is
							// what the cached path in onCreate reads back later.
							for (Article article : item.getData().getArticleList()) {
								///添加article到mMarkedArticles
								addToMarkedArticleDB(article);
								mMarkedArticles.add(article);
							}
							//可以加载跟多标志
							canLoadingMore = true;
							///"更多"
							moreView();
							mMarkAdapter.notifyDataSetChanged();
						}else{
							// A null data field removes the "more" footer if it is attached. The
							// footer is found by its "more" tag.
							if(mActualListView.findViewWithTag("more") != null){
								mActualListView.removeFooterView(moreView);
							}
						}
						//无新数据
						if(item.getData() != null && 10 > item.getData().getArticleList().size()){
							if(moreView != null && mActualListView.findViewWithTag("more") != null){
								mActualListView.removeFooterView(moreView);
							}
						}					
					}else{
						// ERROR_ACCESS_ERROR is not shown to the user. Every other error code
						// shows the server message.
						if(!UrlConstant.ERROR_ACCESS_ERROR.equals(item.getErrorCode())){
							//错误码
							showTipsDialog(getString(R.string.dialog_tips),
									item.getMsg());
						}					
					}
				} catch (JsonSyntaxException e) {
					//显示服务器错误
					showCenterToast(R.string.toast_server_error);
					//隐藏等待动画
					dismissProgressDialog();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
			}
		});
	}
	
	/**
	 * Clears the list first, so repeated calls do not duplicate rows. Each table row is then
	 * copied field by field into a new Article.
	 */
	private void addToMarkedArticles(){
		mMarkedArticles.clear();
		for (MarkedArticleDao dao : mMarkedArticleDao.queryForAll()) {
			Article article = new Article();
			article.setArticleId(dao.getArticleId());
			article.setUrl(dao.getUrl());
			article.setTitle(dao.getTitle());
			article.setWriter(dao.getWriter());
			article.setCategory(dao.getCategory());
			article.setKeywords(dao.getKeywords());
			article.setDescription(dao.getDescription());
			article.setThumbUp(dao.getThumbUp());
			article.setThumbDown(dao.getThumbDown());
			article.setContent(dao.getContent());
			article.setTag(dao.getTag());
			article.setCreateTime(dao.getCreateTime());
			article.setSource(dao.getSource());
			article.setSite(dao.getSite());
			article.setReaded(dao.getReaded());
			article.setComment(dao.getComment());
			article.setApplaud(dao.getApplaud());
			article.setImgSrc(dao.getImgSrc());
			article.setMarkTime(dao.getMarkTime());
			article.setScore(dao.getScore());
			article.setCategoryScore(dao.getCategoryScore());
			mMarkedArticles.add(article);
		}
	}
	
	/**
	 * 添加"更多"
	 */
	private void moreView(){
		// Adds the footer only while moreView is still null and exactly one footer is already
		// attached. Once inflated, this method never adds it again.
		if(moreView == null && 1 == mActualListView.getFooterViewsCount()){
			moreView = (LinearLayout) View.inflate(MarkedArticleListActivity.this, R.layout.view_more, null);
			moreView.setTag("more");
			mActualListView.addFooterView(moreView);
		}
	}
		
	/**
	 * 取消收藏请求
	 */
	public void postMarkCancel(int userId,int articleId) {		
        //显示加载中
        showProgressDialog(R.string.text_null,R.string.dialog_loading);
        
		// Builds ".../articles/user-{userId}/article-{articleId}/markCancel", which is sent below
		// as an HTTP DELETE.
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://reader.example/htnewsroom/articles/");
		buffer.append("user-");buffer.append(userId);
		buffer.append("/");
		buffer.append("article-");buffer.append(articleId);
		buffer.append("/");
		buffer.append("mark");
		buffer.append("Cancel");
		
		String markCancelUrl = buffer.toString();
		
		FinalHttp fh = new FinalHttp(); 
		fh.delete(markCancelUrl,new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					BaseResult<Integer> obj = gson.fromJson(String.valueOf(t),
							new TypeToken<BaseResult<Integer>>(){}.getType());
					//若服务器返回成功
					if(obj.isSuccess() && obj.getData() != null){
						Log.d(TAG, "post--markCancel--result:" + String.valueOf(obj.getData()));
						///刷新列表
						new GetDataTask().execute();
					} else {
						showCenterToast(R.string.toast_server_error);
						dismissProgressDialog();
					}
				} catch (JsonSyntaxException e) {
					//显示服务器错误
					showCenterToast(R.string.toast_server_error);
					//隐藏等待动画
					dismissProgressDialog();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissProgressDialog();
				showConnectErrorDialog(errorNo);
				Log.d(TAG, "post--markCancel--errorNo:" + errorNo);
			}
		});
	}
	
	/**
	 * Waits about three seconds off the main thread. On the main thread it then resets mPage to 1
	 * and requests page 1 again. onRefreshComplete runs as soon as that request starts, not when
	 * its reply arrives.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Article>> {
		
		@Override
		protected List<Article> doInBackground(Void... params) {
			try {
				// An interrupt is ignored and only shortens the wait.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				
			}
			return mMarkedArticles;
		}
		
		@Override
		protected void onPostExecute(List<Article> result) {
			mPage = 1;
			requestMarkedArticleList(getConfig().getUserInfo().getUserId(),mPage);
			mPullRefreshListView.onRefreshComplete();
			
			super.onPostExecute(result);
		}
    }
}
