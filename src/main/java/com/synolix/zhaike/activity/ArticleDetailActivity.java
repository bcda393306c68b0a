/*
 * Shows one article in a WebView and wires up the controls around it: likes, bookmarks, comments,
 * sharing, related articles, text size and day/night theme. onCreate reads article_id from the
 * Intent and starts three independent requests. requestArticle fills the page and then chains
 * requestStatus, share setup and setRelatedComment; requestCommentNum and requestReadAndLike run
 * alongside it. The like count depends on shared state: mThumbUp comes from requestReadAndLike and
 * isLike from requestStatus, and each callback reruns setThumbUp because the replies can arrive in
 * either order. Comment entry swaps a bottom tab bar (mLlTab) for an input box (mLlSent), and a
 * keyboard-driven resize, the back key or a successful post swaps it back.
 */
package com.synolix.zhaike.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.adapter.RelatedArticlesAdapter;
import com.synolix.zhaike.application.MyApplication;
import com.synolix.zhaike.constant.StringConstant;
import com.synolix.zhaike.constant.UrlConstant;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.Article;
import com.synolix.zhaike.net.pojo.ArticleLikeAndRead;
import com.synolix.zhaike.net.pojo.Configure;
import com.synolix.zhaike.net.pojo.HitsInside;
import com.synolix.zhaike.net.pojo.Source;
import com.synolix.zhaike.net.pojo.Status;
import com.synolix.zhaike.util.StringUtil;
import com.synolix.zhaike.widget.ChangeTxtSizeDayNightPopupWindow;
import com.synolix.zhaike.widget.FlowLayout;
import com.synolix.zhaike.widget.MyListView;
import com.synolix.zhaike.widget.ResizeLayout;
import com.synolix.zhaike.widget.SharePopupWindow;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import roboguice.inject.InjectView;

/**
 * 文章详情页
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetailActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Log tag built from the class's simple name, so log lines stay grouped if the class is
     * renamed.
     */
    public static final String TAG = ArticleDetailActivity.class.getSimpleName();

    private Drawable drawable = null;
    //----------所有控件--------------
    @InjectView(R.id.iv_article_detail_title_back)
    private ImageView mIvBack;
    @InjectView(R.id.tv_article_detail_title_reading)
    private TextView mTvReadingNum;
    @InjectView(R.id.iv_article_detail_change_txt_size)
    private ImageView mIvChangeTxtSize;
    @InjectView(R.id.iv_article_detail_share)
    private ImageView mIvShare;
    @InjectView(R.id.tv_article_body_title)
    TextView mTvTitle;
    @InjectView(R.id.tv_article_body_content)
    WebView mTvContent;
    @InjectView(R.id.tv_article_detail_from)
    TextView mTvSite;
    @InjectView(R.id.tv_article_detail_time)
    TextView mTvCreateTime;
    @InjectView(R.id.tv_article_detail_look_original)
    TextView mTvOriginal;
    @InjectView(R.id.flyt_article_body)
    FlowLayout mFlowLayout;
    @InjectView(R.id.tv_article_detail_great)
    TextView mTvZan;
    @InjectView(R.id.tv_article_detail_share_weixin)
    TextView mTvShareWeixin;
    @InjectView(R.id.tv_article_detail_share_friends)
    TextView mTvShareFriends;
    @InjectView(R.id.tv_article_detail_comment_num)
    TextView mTvArticleComments;
    @InjectView(R.id.tv_article_detail_sofa)
    TextView mLlSofa;
    @InjectView(R.id.llyt_article_detial_sth)
    private LinearLayout llytSth;
    @InjectView(R.id.llyt_related_recommend)
    LinearLayout mLlytRelatedRecommend;
    @InjectView(R.id.lv_related_recommend)
    MyListView mListView;

    //----------评论框布局---------
    @InjectView(R.id.ll_comment_sent)
    LinearLayout mLlSent;
    @InjectView(R.id.et_comment_content)
    private EditText mEtContent;
    @InjectView(R.id.btn_comment_send)
    private Button mBtnSend;
    //-----------评论tab----------------
    @InjectView(R.id.ll_comment_tab)
    LinearLayout mLlTab;
    @InjectView(R.id.iv_article_tab_mark)
    ImageView mIvTabMark;
    @InjectView(R.id.tv_article_tab_write_comments)
    TextView mTvWriteComments;
    @InjectView(R.id.iv_article_tab_great)
    ImageView mIvTabZan;
    @InjectView(R.id.scroll)
    ScrollView mScrollView;

    //-------消息Handler------------
    private InputHandler mHandler = new InputHandler();
    /**
     * MSG_RESIZE is the only message InputHandler acts on; BIGGER or SMALLER travels in arg1 to
     * say whether the root layout grew or shrank.
     */
    private static final int MSG_RESIZE = 1;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;

    //------变量部分----------------
    private int pageSize = 3;
    private int pageFrom = 1;
    /**
     * mThumbUp holds the server like count. mThumbUpAdd and mThumbUpCancel are the two values
     * handleZan can display; setThumbUp computes them in advance, so a tap only picks one.
     */
    private int mThumbUp = 0;
    private int mThumbUpAdd = 0;
    private int mThumbUpCancel = 0;

    /**
     * Arms the pull-to-comments gesture: the first finger release at the bottom of the scroll view
     * sets it, and the second release there consumes it and opens the comment list.
     */
    private boolean isTransform = false;
    /**
     * Mirrors the last count from requestCommentNum and is 0 when the count is null or not yet
     * known. It decides whether comment taps open the list or the input box.
     */
    private int commentNum = 0;
    private List<Source> mSourceList;
    private RelatedArticlesAdapter mAdapter;

    //-----string变量--------------
    private String articleId;

    //-----自定义控件-----------
    private ChangeTxtSizeDayNightPopupWindow mChangeTxtSizeDayNightWindow;
    private SharePopupWindow mShareWindow;
    /**
     * screenWidth is the display width less 20dp of margin and caps image width in the article
     * HTML; screenHeight is only used to place toasts.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        // 注册皮肤主题
        SkinManager.getInstance().register(this);
        View sentView = LayoutInflater.from(this).inflate(R.layout.view_sent, null);
        SkinManager.getInstance().injectSkin(sentView);
        View tabView = LayoutInflater.from(this).inflate(R.layout.view_tab, null);
        SkinManager.getInstance().injectSkin(tabView);

        // The dialog stays up until a requestArticle callback dismisses it, or until the offline
        // branch below dismisses it.
        showProgressDialogOfWindowManager();
        ResizeLayout layout = (ResizeLayout) findViewById(R.id.root_layout);
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Example: the keyboard opens and the height drops from 1800 to 1100, so h < oldh
                // gives SMALLER; when it closes, 1100 to 1800 gives BIGGER. Equal heights also
                // count as BIGGER.
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                // The event goes through mHandler, so the visibility changes run on a later turn
                // of the main message loop instead of inside the resize callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        WindowManager wm = this.getWindowManager();
        // dip2px converts the 20dp margin to pixels for this display before it is subtracted from
        // the raw width.
        screenWidth = wm.getDefaultDisplay().getWidth() - dip2px(mContext, 20.0F);
        screenHeight = wm.getDefaultDisplay().getHeight();
        articleId = getIntent().getStringExtra("article_id");
        initView();

        // The three requests finish in any order. Only requestArticle's reply closes the progress
        // dialog on success, and only it chains the status, share and related-article steps.
        if (isNetworkConnected()) {
            requestArticle(articleId);
            requestCommentNum(articleId, mLlSofa, false);
            requestReadAndLike(articleId);
        } else {
            // Offline, nothing is requested; the dialog is closed so the screen does not stay
            // blocked.
            dismissProgressDialogOfWindowManager();
        }
    }

    /**
     * Binds every click target, prepares the WebView for the injected scripts and applies the
     * saved text size. onCreate calls it before any request, so the callbacks find the views
     * ready.
     */
    public void initView() {
        // ----------控件部分-------------
        mIvBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvChangeTxtSize.setOnClickListener(this);
        mTvOriginal.setOnClickListener(this);
        mTvZan.setOnClickListener(this);
        mTvShareWeixin.setOnClickListener(this);
        mTvShareFriends.setOnClickListener(this);
        mTvArticleComments.setOnClickListener(this);
        mIvTabMark.setOnClickListener(this);
        mTvWriteComments.setOnClickListener(this);
        mIvTabZan.setOnClickListener(this);
        // The touch listener returns false, so the ScrollView still scrolls normally while the
        // listener watches for releases at the bottom.
        mScrollView.setOnTouchListener(ScollerOnTouchListener);
        mBtnSend.setOnClickListener(this);
        // A fully transparent background lets the themed layout behind the WebView show through.
        mTvContent.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // JavaScript must be on for addImageClickListner's script and for the color scripts in
        // dayNightListener.
        mTvContent.getSettings().setJavaScriptEnabled(true);
        mTvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The interface name must match the window.imagelistner object that addImageClickListner's
        // script calls.
        mTvContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        mTvContent.setWebViewClient(new MyWebViewClient());

        // 设置字体
        float titleSize = this.getSharedPreferences("zhaike.xml", Context.MODE_PRIVATE).getFloat("user_article_title_size",
                20.0F);
        if (titleSize == 18.0f) {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mTvContent.getSettings().setDefaultFontSize(14);
        } else if (titleSize == 20f) {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mTvContent.getSettings().setDefaultFontSize(16);
        } else {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            mTvContent.getSettings().setDefaultFontSize(20);
        }
    }

    /**
     * Attaches an onclick to every img element that passes the image's src to
     * JavascriptInterface.openImage. It only finds images already in the DOM, so MyWebViewClient
     * calls it after each page load finishes.
     */
    private void addImageClickListner() {
        mTvContent
                .loadUrl("javascript:(function(){"
                        + "var objs = document.getElementsByTagName(\"img\"); "
                        + "for(var i=0;i<objs.length;i++)  "
                        + "{"
                        + "    objs[i].onclick=function()  "
                        + "    {  "
                        + "        window.imagelistner.openImage(this.src);  "
                        + "    }  "
                        + "}" + "})()");
    }

    private void handleZan() {
        int userId;
        // Without a login the user id equals defaultUserId, so the like is posted under the stored
        // IdentidyUser id, which falls back to 0 if absent.
        if (getConfig().getUserInfo().getUserId() == defaultUserId) {
            userId = mSharedPreferences.getInt("IdentidyUser", 0);
        } else {
            userId = getConfig().getUserInfo().getUserId();
        }
        // The branch follows the current isLike. The number shown comes from the pair setThumbUp
        // prepared, not from the count on screen.
        if (isLike) {//如果点赞了,点击点赞时就变为未点赞（取消赞）
            mTvZan.setText(String.valueOf(mThumbUpCancel));
            // Writing to articleLikeMap keeps requestReadAndLike's ten-minute cache in step with
            // this tap, so reopening the article soon after shows the tapped count.
            MyApplication.articleLikeMap.put(articleId, mThumbUpCancel);
            setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
            mIvTabZan.setImageResource(R.drawable.ic_article_tab_great_normal);
            Toast toast = Toast.makeText(getApplicationContext(), "取消点赞", Toast.LENGTH_SHORT);
            // The toast sits a quarter of the screen height above the bottom edge; on a 1920 px
            // tall display that is 480 px.
            toast.setGravity(Gravity.BOTTOM, 0, 1 * screenHeight / 4);
            toast.show();
            // The two calls take their arguments in opposite order: postLikeCancel(userId,
            // articleId) but postLike(articleId, userId).
            postLikeCancel(userId, articleId);
        } else {
            mTvZan.setText(String.valueOf(mThumbUpAdd));
            MyApplication.articleLikeMap.put(articleId, mThumbUpAdd);
            setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
            mIvTabZan.setImageResource(R.drawable.ic_article_tab_great_checked);
            Toast toast = Toast.makeText(getApplicationContext(), "点赞+1", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 1 * screenHeight / 4);
            toast.show();
            postLike(articleId, userId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_article_detail_title_back:
                finish();
                // Plays the slide-right exit animation instead of the default transition.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.iv_article_detail_change_txt_size:
                // A new popup is built on each tap and receives both the theme and the text-size
                // listener defined below.
                mChangeTxtSizeDayNightWindow = new ChangeTxtSizeDayNightPopupWindow(this, dayNightListener, txtSizeListener);
                mChangeTxtSizeDayNightWindow.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_article_detail_look_original:
                // article stays null until requestArticle succeeds, so taps before then do
                // nothing. Exceptions from parsing or starting the viewer, such as when no app can
                // open the URL, are caught and only printed.
                if (article != null) {
                    try {
                        Uri uri = Uri.parse(article.getUrl());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_article_detail_great://点赞
                handleZan();
                break;
            case R.id.tv_article_detail_share_weixin:
                mController.postShare(this, SHARE_MEDIA.WEIXIN, snsPostListener);
                break;
            case R.id.tv_article_detail_share_friends:
                mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                break;
            case R.id.tv_article_detail_comment_num:
                // With comments present, the tap opens the comment list. With none, a logged-in
                // user gets the input box and everyone else is sent to login.
                if (commentNum != 0) {
                    Intent intent = new Intent(mContext, CommentReadActivity.class);
                    intent.putExtra("article_id", articleId);
                    intent.putExtra("comment_num", commentNum);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    if (defaultUserId == getConfig().getUserInfo().getUserId()) {
                        // Clears the home screen's tab selection (check(-1)) before opening login;
                        // the same pattern repeats wherever login is required.
                        RadioGroup radioGroup = HomeActivity.homeRg;
                        radioGroup.check(-1);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        openSentAndDismissTab(mLlSent, mLlTab, mEtContent);

                    }

                }
                break;
            case R.id.iv_article_detail_share:
                mShareWindow = new SharePopupWindow(this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before sharing starts, so it is gone whichever
                        // platform is picked.
                        mShareWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.tv_pop_share_weibo:
                                mController.postShare(ArticleDetailActivity.this, SHARE_MEDIA.SINA, snsPostListener);
                                break;
                            case R.id.tv_pop_share_weixin:
                                mController.postShare(ArticleDetailActivity.this, SHARE_MEDIA.WEIXIN, snsPostListener);
                                break;
                            case R.id.tv_pop_share_circle:
                                mController.postShare(ArticleDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                                break;
                            case R.id.tv_pop_share_qq:
                                mController.postShare(ArticleDetailActivity.this, SHARE_MEDIA.QQ, snsPostListener);
                                break;
                            case R.id.tv_pop_share_qzone:
                                mController.postShare(ArticleDetailActivity.this, SHARE_MEDIA.QZONE, snsPostListener);
                                break;
                            default:
                                break;
                        }
                    }
                });
                mShareWindow.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_comment_send:// 评论发送按钮
                // The input is trimmed, so whitespace-only text is never posted, but the box is
                // cleared either way.
                String comment = mEtContent.getText().toString().trim();
                if (!StringUtil.isEmpty(comment)) {
                    postComment(getConfig().getUserInfo().getUserId(), 0, comment, articleId, mLlSent, mLlTab, mLlSofa);
                }
                mEtContent.setText("");

                break;
            case R.id.iv_article_tab_mark:// 收藏
                // Bookmarking needs a real login. For a logged-in user the tap flips the bookmark
                // using isMark and updates the local database and the server together.
                if (getConfig().getUserInfo().getUserId() == defaultUserId) {
                    RadioGroup radioGroup = HomeActivity.homeRg;
                    radioGroup.check(-1);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (isMark) {// 如果已收藏
                        // The icon only changes for the two known themes; under any other theme it
                        // keeps its old image.
                        if (R.style.AppTheme_Black == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal_black);
                        } else if (R.style.AppTheme_White == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal);
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 1 * screenHeight / 4);
                        toast.show();
                        // The local record is removed and the toast shown before the server
                        // replies, so the UI does not wait on the network.
                        deleteMarkArticleDB(articleId);
                        postMarkCancel(getConfig().getUserInfo().getUserId(), articleId);
                    } else {
                        if (R.style.AppTheme_Black == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked_black);
                        } else if (R.style.AppTheme_White == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked);
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 1 * screenHeight / 4);
                        toast.show();
                        // The bookmark time is taken now and stored with the article in the local
                        // database.
                        String markTime = StringUtil.currentDate();
                        addToMarkedArticleDB(article, markTime);
                        postMark(getConfig().getUserInfo().getUserId(), articleId);
                    }
                }
                break;
            case R.id.tv_article_tab_write_comments:
                if (defaultUserId == getConfig().getUserInfo().getUserId()) {
                    RadioGroup radioGroup = HomeActivity.homeRg;
                    radioGroup.check(-1);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    openSentAndDismissTab(mLlSent, mLlTab, mEtContent);

                }
                break;
            case R.id.iv_article_tab_great:// 点赞
                handleZan();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // When the comment box is open, back closes it and restores the tab bar instead of leaving
        // the screen.
        if (mLlSent.isShown()) {
            dismissSentAndOpenTab(mLlSent, mLlTab);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (drawable != null) {// 释放掉不需要使用的资源
            drawable = null;
        }
        // The skin registration is dropped after the base teardown and balances the register call
        // in onCreate.
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces what getIntent returns, so reload and later reads see the new extras
        // rather than the ones from the first launch.
        this.setIntent(intent);
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 已登录时，刷新收藏和点赞状态
        if (defaultUserId != getConfig().getUserInfo().getUserId()) {
            if (!isLike) {
                setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
            } else {
                setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
            }
            setStatus(isMark, isLike, mIvTabMark, mIvTabZan);
        }
        // The comment count is fetched on every resume, so returning from the comment list or
        // login shows the current total.
        requestCommentNum(articleId, mLlSofa, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** SSO授权回调 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 设置tags样式
     *
     * @param textView
     */
    @SuppressLint("NewApi")
    private void setTagStyle(TextView textView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins and the padding below are raw pixels, not dp, so tags look smaller on
        // denser screens.
        lp.setMargins(30, 10, 0, 10);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setTextColor(getResources().getColor(R.color.greenish_black));
        textView.setBackgroundResource(R.drawable.bg_tv_article_detail_tags);
        textView.setPadding(5, 2, 5, 2);
    }

    /**
     * 添加标签
     *
     * @param tags
     */
    private void addTags(String[] tags) {
        // A null or empty array adds nothing, so the flow layout keeps whatever it already holds.
        if (tags != null && tags.length != 0) {
            for (int i = 0; i < tags.length; i++) {
                final TextView textView = new TextView(this);
                String tagName = tags[i];
                textView.setText(tagName);
                // The view's tag stores the tag name, and the click handler reads it back to open
                // that tag's article list.
                textView.setTag(tagName);
                setTagStyle(textView);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // tag是这个textView的标签
                        Intent intent = new Intent(mContext,
                                TagArticleListActivity.class);
                        intent.putExtra("tag", textView.getTag().toString());
                        mContext.startActivity(intent);

                    }
                });
                mFlowLayout.addView(textView);
            }
        }
    }

    // 设置相关推荐文章
    private void setRelatedComment(String title, int pageSize, int pageFrom) {
        // The related-articles query uses only the formatted title; the reply is a list of hits,
        // each wrapping a Source.
        StringBuffer requestBody = new StringBuffer();

        // 请求头
        requestBody
                .append("http://api.example/htnewsroom/articles/relevant?title=");
        // 请求参数
        requestBody.append(StringUtil.formatTitle(title));

        String url = requestBody.toString();
        FinalHttp fh = new FinalHttp();
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                try {
                    BaseResult<List<HitsInside>> item = gson.fromJson(
                            String.valueOf(obj), new TypeToken<BaseResult<List<HitsInside>>>() {
                            }.getType());
                    if (item.isSuccess()) {
                        // The list is rebuilt on every call, so a second call replaces the earlier
                        // adapter instead of adding to it.
                        mSourceList = new ArrayList<Source>();
                        List<HitsInside> hitsInsides = item.getData();
                        if (hitsInsides.size() > 0) {
                            // At most three hits are shown: 5 hits give 3 rows and 2 hits give 2.
                            // An empty list hides the section instead.
                            int size = 3;
                            if (hitsInsides.size() <= 3) {
                                size = hitsInsides.size();
                            }
                            for (int i = 0; i < size; i++) {
                                HitsInside hitsInside = hitsInsides.get(i);
                                Source relatedSource = hitsInside.getSource();
                                mSourceList.add(relatedSource);
                            }
                            mAdapter = new RelatedArticlesAdapter(mContext,
                                    mSourceList, R.layout.item_article_detail_related_articles);
                            // Lets the adapter close this screen through its callback.
                            mAdapter.setListener(new RelatedArticlesAdapter.FinishContextListener() {
                                @Override
                                public void finishActivity() {
                                    finish();
                                }
                            });
                            mListView.setAdapter(mAdapter);

                            // Posted so it runs after the list has laid out; filling the list can
                            // move the scroll position, and this puts the article back at the top.
                            mScrollView.post(new Runnable() {
                                public void run() {
                                    mScrollView.scrollTo(0, 0);
                                }
                            });
                        } else {

                            mLlytRelatedRecommend.setVisibility(View.GONE);
                        }
                    } else {

                        mLlytRelatedRecommend.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {

                }
            }

            // On network failure nothing changes; the related section stays as laid out.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

    }

    /*********************************************************************************************
     * ************************************ 请求服务器
     *******************************************************************************************/
    /**
     * 请求文章数据
     *
     * @param articleId 文章Id
     */
    public void requestArticle(String articleId) {
        // The URL is the articles path plus "article-" and the id, so id 42 ends in
        // articles/article-42.
        showProgressDialogOfWindowManager();
        StringBuffer requestBody = new StringBuffer();
        // 请求参数
        requestBody.append("article-");
        requestBody.append(articleId);
        String url = "http://api.example/htnewsroom/articles/" + requestBody.toString();
        FinalHttp fh = new FinalHttp();
        System.out.println(url);
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    BaseResult<Article> item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<Article>>() {
                    }.getType());
                    // The dialog is closed as soon as the reply parses, so it also goes away when
                    // the reply reports failure or has no data.
                    dismissProgressDialogOfWindowManager();
                    // Only a successful reply with data fills the page and starts the follow-up
                    // requests; otherwise the screen stays as it is.
                    if (item.isSuccess() && item.getData() != null) {
                        article = item.getData();
                        mTvTitle.setText(article.getTitle());
                        mTvSite.setText(article.getSite());
                        mTvCreateTime.setText(StringUtil.getTimeFormate(article.getCreateTime()));

                        // 获得文章数据
                        String zw = article.getContent().toString();

                        String txt_title = "p";
                        // Every occurrence of the text h1 to h4 becomes p, which turns heading
                        // tags into paragraph tags; the same text inside attributes or body text
                        // is replaced too.
                        zw = zw.replaceAll("h1", txt_title).replaceAll("h2", txt_title)
                                .replaceAll("h3", txt_title).replaceAll("h4", txt_title);

                        int padding = 20;
                        // Image max-width in the style block uses the screen width less 20 more
                        // pixels, converted back to dp with px2dip because CSS px in the WebView
                        // are scaled like dp.
                        int contentWidth = px2dip(ArticleDetailActivity.this, screenWidth - padding);

                        String style = "";
                        // The night theme sets light grey body text and the other themes set
                        // black. Both style blocks give pre.one a bordered, wrapping look and cap
                        // images at contentWidth.
                        if (mTheme == R.style.AppTheme_Black) {
                            style = "<style type=\"text/css\">" +
                                    "pre.one{border-style: solid;" +
                                    "border-top-width: 1px;" +
                                    "border-right-width: 1px;" +
                                    "        border-bottom-width: 1px;" +
                                    "border-left-width: 1px;" +
                                    "border-radius:4px;" +
                                    "padding: 2px;" +
                                    "white-space: pre-wrap;" +
                                    "word-wrap: break-word;" +
                                    "        font-family: monospace, serif;" +
                                    "font-size: 0.9em;" +
                                    "word-wrap: break-word;" +
                                    "word-break: break-all;" +
                                    "display: block;" +
                                    "line-height: 1.42857143;" +
                                    "    color: #333;" +
                                    "background-color: #f5f5f5;" +
                                    "}" +
                                    "img{height:auto;max-width:"
                                    + contentWidth
                                    + "px;}" + "body{color: #cacaca;text-align: justify;line-height:25px;}" + "</style>";
                        } else {
                            style = "<style type=\"text/css\">" +
                                    "pre.one{border-style: solid;" +
                                    "border-top-width: 1px;" +
                                    "border-right-width: 1px;" +
                                    "        border-bottom-width: 1px;" +
                                    "border-left-width: 1px;" +
                                    "border-radius:4px;" +
                                    "padding: 2px;" +
                                    "white-space: pre-wrap;" +
                                    "word-wrap: break-word;" +
                                    "        font-family: monospace, serif;" +
                                    "font-size: 0.9em;" +
                                    "word-wrap: break-word;" +
                                    "word-break: break-all;" +
                                    "display: block;" +
                                    "line-height: 1.42857143;" +
                                    "    color: #333;" +
                                    "background-color: #f5f5f5;" +
                                    "}" +
                                    "img{height:auto;max-width:"
                                    + contentWidth
                                    + "px;}"
                                    + "body{color:#000000;text-align: justify;line-height:25px;"
                                    + "}</style>";
                        }

                        mTvContent.setVisibility(View.VISIBLE);

                        //替换标签中得换行符
                        Pattern p = Pattern.compile("<pre>([\\s\\S]*)</pre>");

                        String content = zw;
                        Matcher m = p.matcher(content);
                        StringBuilder sb = new StringBuilder(content);

                        while (m.find()) {
                            String str = "" + m.group();
                            // Inside the preformatted block each newline becomes the character
                            // reference &#10, so the line breaks survive loading into the WebView.
                            String val = str.replaceAll("\n", "&#10");
                            // 替换标签内容
                            sb = sb.replace(m.start(), m.end(), val);
                        }

                        // The style block is prepended and no base URL is set. Each <pre> gains
                        // class "one" so the pre.one rules apply, and the long td fragment is
                        // removed only where it matches the text exactly.
                        mTvContent.loadDataWithBaseURL(null, style + sb.toString()
                                .replaceAll("<pre>", "<pre class=\"one\">")
                                .replace("<td width=\"596\" valign=\"top\" style=\"padding:0cm 5.4pt;border:1pt solid silver;border-image:none;width:447.3pt;background-color:transparent;mso-border-alt:solid silver .5pt;\">  <p>&nbsp; </p> <p>&nbsp; </p> <p>&nbsp; </p> <p>&nbsp; </p>", "")
                                , "text/html; charset=UTF-8", "UTF-8", null);

                        // 给文章添加标签

                        String[] tags = null;
                        // 标签拆分
                        if (article.getTag() != null
                                && !article.getTag().equals("")) {
                            // The first character is dropped before splitting on |, so "|A|foo"
                            // gives ["A","foo"] and "|x|y" gives ["x","y"].
                            tags = article.getTag().substring(1).split("\\|");
                        }
                        // 如果是英文文章，不添加标签
                        if (tags != null && tags[0].equals("A")) {// 如果是英文文章
                            mFlowLayout.setVisibility(View.GONE);
                        } else {
                            addTags(tags);
                        }
                        int userId = getConfig().getUserInfo().getUserId();
                        // Status is requested with the same fallback as handleZan: the stored
                        // IdentidyUser id when not logged in.
                        requestStatus(userId == defaultUserId ? mSharedPreferences.getInt("IdentidyUser", 0) : userId, articleId); // 设置是收藏和点赞
                        Log.d(TAG, "get--article--result:" + item.getData());
                        // Both share steps need the loaded article, so they run only here, after a
                        // successful load.
                        configPlatforms(article);
                        // 设置分享内容
                        setShareContent(article);
                        setRelatedComment(StringUtil.format(article.getTitle()), pageSize, pageFrom);
                        // The lower section becomes visible only after an article has loaded.
                        llytSth.setVisibility(View.VISIBLE);
                    }
                } catch (JsonSyntaxException e) {
                    // A reply that is not JSON shows the server-error toast and closes the dialog.
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialogOfWindowManager();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                // A network failure closes the dialog and shows the connection error for this
                // error number.
                showConnectErrorDialog(errorNo);
                Log.d(TAG, "get--article--errorNo:" + errorNo);
            }
        });
    }

    /**
     * 请求用户阅读文章的状态
     *
     * @param userId
     * @param articleId
     */
    public void requestStatus(int userId, final String articleId) {
        // For user 7 and article 42 the path is users/user-7/article-42/status.
        StringBuffer requestBody = new StringBuffer();
        // 请求参数
        requestBody.append("http://api.example/htnewsroom/users");
        requestBody.append("/");
        requestBody.append("user-");
        requestBody.append(userId);
        requestBody.append("/");
        requestBody.append("article-");
        requestBody.append(articleId);
        requestBody.append("/");
        requestBody.append("status");
        String url = requestBody.toString();
        System.out.println(url);
        FinalHttp fh = new FinalHttp();
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    BaseResult<Status> item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<Status>>() {
                    }.getType());
                    if (item.isSuccess() && item.getData() != null) {
                        Status status = item.getData();
                        // The server's mark and like flags replace the current ones, so the icons
                        // and the like pair follow the server state.
                        isMark = status.getMark();
                        isLike = status.getLike();
                        setStatus(isMark, isLike, mIvTabMark, mIvTabZan);
                        // Rerun because requestReadAndLike may already have set mThumbUp;
                        // whichever reply arrives last leaves the pair consistent.
                        setThumbUp();
                    }
                } catch (JsonSyntaxException e) {
                    dismissProgressDialogOfWindowManager();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);
            }
        });
    }


    /**
     * Prepares both counts from mThumbUp and isLike. With mThumbUp 10 and isLike true, add is 10
     * and cancel is 9; with isLike false, add is 11 and cancel is 10. Either way cancel is one
     * below add.
     */
    private void setThumbUp() {
        if (isLike) {
            mThumbUpAdd = mThumbUp;
            mThumbUpCancel = mThumbUp - 1;
        } else {
            mThumbUpAdd = mThumbUp + 1;
            mThumbUpCancel = mThumbUp;
        }
    }

    /**
     * 请求评论数量
     *
     * @param articleId 文章Id
     */
    public void requestCommentNum(final String articleId, final TextView mLlSofa, final boolean gotoCommentActivity) {
        // The count URL ends in comment/article-<id>/count.
        StringBuffer requestBody = new StringBuffer();
        // 请求参数
        requestBody.append(articleId);
        requestBody.append("/");
        requestBody.append("count");
        String url = "http://api.example/htnewsroom/comment/article-" + requestBody.toString();
        System.out.println(url);
        FinalHttp fh = new FinalHttp();
        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    BaseResult<Integer> item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<Integer>>() {
                    }.getType());
                    if (item.isSuccess()) {
                        // A null count is stored as 0, which the tap handlers treat as having no
                        // comments.
                        commentNum = item.getData() != null ? item.getData() : 0;
                        if (item.getData() != null && item.getData() != 0) {
                            mTvArticleComments.setText("评论( " + String.valueOf(item.getData()) + " )");
                            mLlSofa.setVisibility(View.GONE);
                            // Only postComment passes true, so a successful post ends in the
                            // comment list once the count is non-zero.
                            if (gotoCommentActivity) {
                                Intent intent = new Intent(mContext, CommentReadActivity.class);
                                intent.putExtra("article_id", articleId);
                                intent.putExtra("comment_num", commentNum);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                            }
                        } else {
                            mTvArticleComments.setText("评论( 0 )");
                            mLlSofa.setVisibility(View.VISIBLE);
                            // With no comments the sofa prompt is shown and opens the input box,
                            // or login for a user who is not logged in.
                            mLlSofa.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (defaultUserId == getConfig().getUserInfo().getUserId()) {
                                        RadioGroup radioGroup = HomeActivity.homeRg;
                                        radioGroup.check(-1);
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        startActivity(intent);
                                    } else {
                                        openSentAndDismissTab(mLlSent, mLlTab, mEtContent);
                                    }
                                }
                            });
                        }
                    }
                } catch (JsonSyntaxException e) {
                    dismissProgressDialogOfWindowManager();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);
            }
        });
    }

    /**
     * 提交评论
     *
     * @param userId   用户Id
     * @param reply    是否有回复
     * @param comment  评论
     * @param articleId 文章Id
     * @param sent      评论软件盘
     * @param tab       评论tab
     * @param mLlSofa   沙发
     */
    public void postComment(int userId, int reply, final String comment, final String articleId, final LinearLayout sent,
                            final LinearLayout tab, final TextView mLlSofa) {
        // Path: comment/user-<id>/article-<id>/add, with comment and the reply flag as query
        // parameters.
        StringBuffer requestBody = new StringBuffer();
        // 请求参数
        requestBody.append(userId);
        requestBody.append("/");
        requestBody.append("article-");
        requestBody.append(articleId);
        requestBody.append("/");
        requestBody.append("add");
        requestBody.append("?");
        requestBody.append("comment=");
        // The comment is formatted and then encoded before it goes into the query string, since
        // the request carries everything in the URL.
        requestBody.append(StringUtil.encodeTwo(StringUtil.formatComment(comment)));
        requestBody.append("&");
        requestBody.append(UrlConstant.PARAME_REPLY);
        requestBody.append(reply);
        String url = "http://api.example/htnewsroom/comment/user-" + requestBody.toString();
        System.out.println(url);
        FinalHttp fh = new FinalHttp();
        fh.post(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                try {
                    BaseResult<Integer> item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>() {
                    }.getType());
                    if (item.isSuccess()) {
                        // The count is refetched with gotoCommentActivity true, the input box
                        // closes and the tab bar returns.
                        requestCommentNum(articleId, mLlSofa, true);
                        dismissSentAndOpenTab(sent, tab);
                        showCenterToast(R.string.text_comment_success);
                    } else {
                        // 弹出框，显示评论敏感词汇
                        showTipsDialog(getString(R.string.dialog_tips),
                                item.getMsg(), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dismissTipsDialog();
                                    }
                                });
                    }
                } catch (JsonSyntaxException e) {// 返回数据不是Json，服务器失败处理
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialogOfWindowManager();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);

            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at the start and end of each load, before the image
            // script runs.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

            // html加载完成之后，添加监听图片的点击js函数
            addImageClickListner();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    // js通信接口
    public class JavascriptInterface {
        /**
         * Keeps the Context it was built with and uses it to start the image viewer.
         */
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods with this annotation can be called from page script; openImage receives the
         * src of the tapped image.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            Intent imageIntent = new Intent(context, ShowImgActivity.class);
            imageIntent.putExtra(StringConstant.PARAME_IMG_URL, img);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work whatever kind of Context was passed
            // in.
            imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(imageIntent);
        }
    }

    /**
     * 根据手势滑动控制评论界面的显示
     */
    private View.OnTouchListener ScollerOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_UP:
                    // 表示组件可以显示部分的高度(手机屏幕的高度)，但是不包括上下滑动出屏幕的高度
                    int mScrollViewMeasuredHeight = v.getHeight();
                    int scrollViewY = v.getScrollY();
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    // At bottom means offset plus visible height equals content height: viewport
                    // 1000, content 2500 and scrollY 1500 give 2500, a match.
                    if ((scrollViewY + mScrollViewMeasuredHeight) == scrollViewMeasuredHeight) {
                        // The first release at the bottom with comments present only arms the
                        // gesture; the second opens the list and disarms it. With no comments it
                        // is never armed.
                        if (isTransform && commentNum != 0) {
                            isTransform = false;
                            Intent intent = new Intent(mContext, CommentReadActivity.class);
                            intent.putExtra("article_id", articleId);
                            intent.putExtra("comment_num", commentNum);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        } else if (commentNum != 0) {
                            isTransform = true;
                        } else {
                            isTransform = false;
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the ScrollView, so normal scrolling is
            // unaffected.
            return false;
        }
    };

    /**
     * 监听软件盘弹出，消失事件
     */
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    // Only a grown layout, which the keyboard closing produces, hides an open
                    // input box and brings back the tab bar; SMALLER is ignored.
                    if (msg.arg1 == BIGGER && mLlSent != null && mLlSent.isShown()) {
                        mLlSent.setVisibility(View.GONE);
                        if (mLlTab != null && !mLlTab.isShown()) {
                            mLlTab.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            // Delegates to Handler after the switch; the base implementation does nothing here.
            super.handleMessage(msg);
        }
    }

    // 日夜间切换
    private CompoundButton.OnCheckedChangeListener dayNightListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means night. The choice is saved in the config, mTheme is updated for later
            // icon choices, and the skin and icons are swapped in place.
            if (isChecked) {// 如果夜间
                Configure config = getConfig();
                config.setTheme(R.style.AppTheme_Black);
                saveConfig(config);
                mTheme = R.style.AppTheme_Black;
                setTheme(R.style.AppTheme_Black);
                SkinManager.getInstance().changeSkin("black");

                mIvBack.setImageResource(R.drawable.ic_back_white);
                mIvChangeTxtSize.setImageResource(R.drawable.iv_article_detail_change_txt_size_black);
                // 设置内容的字体颜色
                mTvContent.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
                mTvZan.setBackgroundResource(R.drawable.bg_article_detail_button_black);
                mTvShareWeixin.setBackgroundResource(R.drawable.bg_article_detail_button_black);
                mTvShareFriends.setBackgroundResource(R.drawable.bg_article_detail_button_black);
            } else {
                Configure config = getConfig();
                config.setTheme(R.style.AppTheme_White);
                saveConfig(config);
                mTheme = R.style.AppTheme_White;
                setTheme(R.style.AppTheme_White);
                SkinManager.getInstance().changeSkin("white");
                mIvBack.setImageResource(R.drawable.ic_back_black);
                mIvChangeTxtSize.setImageResource(R.drawable.iv_article_detail_change_txt_size_white);
                // 设置内容的字体颜色
                mTvContent.loadUrl("javascript:document.body.style.setProperty(\"color\", \"grey\");");
                mTvZan.setBackgroundResource(R.drawable.bg_article_detail_button_white);
                mTvShareWeixin.setBackgroundResource(R.drawable.bg_article_detail_button_white);
                mTvShareFriends.setBackgroundResource(R.drawable.bg_article_detail_button_white);
            }
            // Broadcasts the theme change so other screens listening for it can restyle.
            Intent intentUpdateNewsIndicator = new Intent("receiver_change_day_night");
            sendBroadcast(intentUpdateNewsIndicator);
        }
    };


    private RadioGroup.OnCheckedChangeListener txtSizeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The same three presets as initView: 18/14, 20/16 and 23/20 for title and body.
            Configure configTxtSize = getConfig();
            WebSettings txtSetting = mTvContent.getSettings();
            if (checkedId == R.id.rbtn_pop_change_txtsize_small) {
                // 小
                configTxtSize.setTitleSize(18);
                txtSetting.setDefaultFontSize(14);
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (checkedId == R.id.rbtn_pop_change_txtsize_normal) {
                // 中
                configTxtSize.setTitleSize(20);
                txtSetting.setDefaultFontSize(16);
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else if (checkedId == R.id.rbtn_pop_change_txtsize_big) {
                // 大
                configTxtSize.setTitleSize(23);
                txtSetting.setDefaultFontSize(20);
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            }
            // The config is saved even when no known button matched, with its title size
            // unchanged.
            saveConfig(configTxtSize);
        }
    };

    // -----------------------------------------------------
    // 分享回调
    SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            // Only status 200 shows the success toast; other codes pass without feedback.
            if (stCode == 200) {
                Toast.makeText(ArticleDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 请求阅读数和点赞数，10分钟内使用缓存的数值
     *
     * @param articleId 文章Id
     */
    private void requestReadAndLike(final String articleId) {
        StringBuffer requestBody = new StringBuffer();
        // 请求参数
        requestBody.append("?");
        requestBody.append("articleIds");
        requestBody.append("=");
        requestBody.append(articleId);
        String url = "http://api.example/htnewsroom/articles/readAndLikeCounts" + requestBody.toString();
        FinalHttp fh = new FinalHttp();
        // Five-second timeout for this request only.
        fh.configTimeout(5000); // 5s超时
        fh.get(url,

                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        try {
                        BaseResult<List<ArticleLikeAndRead>> item = gson.fromJson(String.valueOf(t), new TypeToken<BaseResult<List<ArticleLikeAndRead>>>() {
                        }.getType());
                        if (item.isSuccess()) {
                            int read = 0, like = 0;
                            // The server reply is requested every time; the cache decides which
                            // numbers are shown.
                            if (MyApplication.visitArticleReadInterfaceTimeMap.containsKey(articleId)) {
                                Date currentTime = new Date();
                                Date lastTime = MyApplication.visitArticleReadInterfaceTimeMap.get(articleId);
                                // Whole minutes rounded down: 599,999 ms gives 9, so the cache
                                // still applies; 600,000 ms gives 10 and the server values are
                                // used.
                                long lastMinute = (currentTime.getTime() - lastTime.getTime()) / (1000 * 60);
                                if (lastMinute < 10) {
                                    if (MyApplication.articleReadMap.containsKey(articleId)) {
                                        read = MyApplication.articleReadMap.get(articleId);
                                    }
                                    if (MyApplication.articleLikeMap.containsKey(articleId)) {
                                        like = MyApplication.articleLikeMap.get(articleId);
                                    }
                                } else {
                                    MyApplication.visitArticleReadInterfaceTimeMap.put(articleId, currentTime);
                                    // One is added so the count includes this visit, and the
                                    // result is cached for reopening within ten minutes.
                                    read = item.getData().get(0).getReadCount() + 1;
                                    MyApplication.articleReadMap.put(articleId, read);
                                    like = item.getData().get(0).getLikeCount();
                                    MyApplication.articleLikeMap.put(articleId, like);
                                }
                            } else {
                                MyApplication.visitArticleReadInterfaceTimeMap.put(articleId, new Date());
                                read = item.getData().get(0).getReadCount() + 1;
                                MyApplication.articleReadMap.put(articleId, read);
                                like = item.getData().get(0).getLikeCount();
                                MyApplication.articleLikeMap.put(articleId, like);
                            }
                            mTvReadingNum.setText("阅读 " + read);
                            // Rerun because requestStatus may already have set isLike; whichever
                            // reply arrives last leaves the pair consistent.
                            mThumbUp = like;
                            setThumbUp();
                            mTvZan.setText(like + "");
                        }
                        } catch (Exception e) {
                            showCenterToast(R.string.toast_server_error);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        showConnectErrorDialog(errorNo);
                    }
                });
    }
}
