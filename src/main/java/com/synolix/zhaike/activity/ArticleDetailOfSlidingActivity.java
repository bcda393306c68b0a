/*
 * Shows one article picked by position from parallel lists passed in the Intent, inside a
 * swipe-back container that is handed the same lists. onCreate fills the header from those lists,
 * reports the read, and when online requests the article body, comment count and read/like counts;
 * a successful article response then requests mark/like status and related articles and sets up
 * sharing. The network callbacks store shared state (isMark, isLike, mThumbUp, commentNum) that
 * the click and touch handlers read later. Theme and text size are applied in initView, again in
 * onResume, and by the two listeners given to the text-size/day-night popup.
 */
package com.synolix.zhaike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * JavaScript is enabled on the article WebView in initView so the injected image-click script can
 * reach the "imagelistner" bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetailOfSlidingActivity extends SwipeBackOfArticleActivity implements View.OnClickListener {
    /**
     * Tag for the Log.d calls made when the article request succeeds or fails.
     */
    public static final String TAG = "ArticleDetailActivity";

    /**
     * Root view whose size changes are turned into MSG_RESIZE messages for mHandler; also the
     * anchor for both popups.
     */
    private ResizeLayout layout;

    /**
     * Full display height in pixels, used to lift toasts a quarter of the screen above the bottom
     * edge.
     */
    private int screenHeight;

    /**
     * Display width minus a 20dp margin; requestArticle converts it again to get the image width
     * cap in the page CSS.
     */
    private int screenWidth;

    /**
     * Image max-width in dp written into the injected CSS, computed from screenWidth less 20 more
     * pixels.
     */
    private int mScreenWidth;

    /**
     * Holds at most three related sources taken from the relevant-articles response.
     */
    private List<Source> mSourceList;

    private Drawable drawable = null;

    private int pageSize = 3;

    private int pageFrom = 1;

    /**
     * CSS style block put in front of the article HTML; rebuilt on each article load according to
     * the current theme.
     */
    private String head = "";

    /**
     * Receives resize messages from the root layout listener and swaps the comment input bar back
     * to the tab bar.
     */
    private InputHandler mHandler = new InputHandler();
    @InjectView(R.id.iv_article_tab_mark)
    ImageView mIvTabMark;
    @InjectView(R.id.iv_article_tab_great)
    ImageView mIvTabZan;
    @InjectView(R.id.tv_article_body_title)
    TextView mTvTitle;
    @InjectView(R.id.tv_article_detail_from)
    TextView mTvSite;
    @InjectView(R.id.tv_article_detail_time)
    TextView mTvCreateTime;
    @InjectView(R.id.tv_article_detail_great)
    TextView mTvZan;
    @InjectView(R.id.tv_article_detail_share_weixin)
    TextView mTvShareWeixin;
    @InjectView(R.id.tv_article_detail_share_friends)
    TextView mTvShareFriends;
    /**
     * Sends the typed comment; empty or whitespace-only text is not posted.
     */
    @InjectView(R.id.btn_comment_send)
    private Button mBtnSend;
    @InjectView(R.id.et_comment_content)
    private EditText mEtContent;
    @InjectView(R.id.tv_article_detail_comment_num)
    TextView mTvArticleComments;
    /**
     * Comment input bar; it and mLlTab are swapped by openSentAndDismissTab and
     * dismissSentAndOpenTab so only one is meant to be visible.
     */
    @InjectView(R.id.ll_comment_sent)
    LinearLayout mLlSent;
    /**
     * Bottom tab bar with write-comment, mark and like actions.
     */
    @InjectView(R.id.ll_comment_tab)
    LinearLayout mLlTab;
    /** TAB */
    @InjectView(R.id.tv_article_tab_write_comments)
    TextView mTvWriteComments;
    /**
     * Prompt shown only when the comment count is zero; its click listener is set in
     * requestCommentNum.
     */
    @InjectView(R.id.tv_article_detail_sofa)
    TextView mLlSofa;
    /**
     * Outer scroll view; its touch listener detects releases at the very bottom to open the
     * comment list.
     */
    @InjectView(R.id.scroll)
    ScrollView mScrollView;
    /**
     * Like count from the read/like response; setThumbUp derives the two display values below from
     * it and isLike.
     */
    private int mThumbUp = 0;
    /**
     * Count to show after a like tap; equals mThumbUp when already liked, else mThumbUp + 1.
     */
    private int mThumbUpAdd = 0;
    /**
     * Count to show after an unlike tap; equals mThumbUp - 1 when already liked, else mThumbUp.
     */
    private int mThumbUpCancel = 0;
    /**
     * Container that receives one styled TextView per article tag.
     */
    @InjectView(R.id.flyt_article_body)
    FlowLayout mFlowLayout;
    @InjectView(R.id.lv_related_recommend)
    MyListView mListView;
    @InjectView(R.id.llyt_related_recommend)
    LinearLayout mLlytRelatedRecommend;
    /**
     * Rebuilt on each successful related-articles response.
     */
    private RelatedArticlesAdapter mAdapter;
    @InjectView(R.id.tv_article_detail_look_original)
    TextView mTvOriginal;

    /**
     * Set by the first release at the bottom of the scroll view while comments exist; the next
     * release at the bottom opens the comment list and clears it.
     */
    private boolean isTransform = false;

    /**
     * Latest comment count; 0 until requestCommentNum succeeds, and null data is stored as 0.
     */
    private int commentNum = 0;
    @InjectView(R.id.tv_article_detail_title_reading)
    private TextView mTvTitleReading;
    @InjectView(R.id.iv_article_detail_title_back)
    private ImageView mIvTitleBack;
    @InjectView(R.id.iv_article_detail_share)
    private ImageView mIvTitleShare;
    /**
     * WebView that renders the article HTML despite its name.
     */
    @InjectView(R.id.tv_article_body_content)
    WebView mTvContent;
    @InjectView(R.id.iv_article_detail_change_txt_size)
    private ImageView mIvTitleChangeTxtSize;
    /**
     * Section kept hidden until an article response succeeds.
     */
    @InjectView(R.id.llyt_article_detial_sth)
    private LinearLayout llytSth;

    /**
     * Kept as a field so the popup's own click listener can dismiss it before sharing.
     */
    private SharePopupWindow mShareWindow;
    /**
     * BIGGER and SMALLER travel in Message.arg1 to say whether the root layout grew or shrank.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    /**
     * Message code handled by InputHandler.
     */
    private static final int MSG_RESIZE = 1;
    /**
     * Id used for status, comments, likes, marks and tags; the article body itself is fetched with
     * mArticleNum at articlePosition.
     */
    private String articleId;
    /** 第几篇文章 */
    private int articlePosition;
    // 来自Intent的数据
    private ArrayList<String> mArticleNum;
    /**
     * mArticleNum, mArticleTitles, mArticleSite and mArticleTime are parallel lists indexed by
     * articlePosition and also given to swipeBackLayout.
     */
    private ArrayList<String> mArticleTitles;
    private ArrayList<String> mArticleSite;
    private ArrayList<String> mArticleTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // Registering lets SkinManager restyle this activity on changeSkin; onDestroy unregisters
        // it.
        SkinManager.getInstance().register(this);
        View vsent = LayoutInflater.from(this).inflate(R.layout.view_sent, null);
        SkinManager.getInstance().injectSkin(vsent);
        View vtab = LayoutInflater.from(this).inflate(R.layout.view_tab, null);
        SkinManager.getInstance().injectSkin(vtab);
        // Dismissed when the article response arrives, fails, or right away when offline.
        showProgressDialogOfWindowManager();
        layout = (ResizeLayout) findViewById(R.id.root_layout);
        // Any resize where the height did not shrink, equal heights included, counts as BIGGER;
        // only BIGGER is acted on by InputHandler.
        layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                // The change is posted to mHandler, whose Handler was created with this activity,
                // instead of touching views inside the resize callback.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        WindowManager wm = this.getWindowManager();
        // Width less a 20dp margin converted to pixels by dip2px; height is kept raw for toast
        // offsets.
        screenWidth = wm.getDefaultDisplay().getWidth() - dip2px(mContext, 20);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Intent intent = getIntent();
        articleId = intent.getStringExtra("article_id");
        articlePosition = intent.getIntExtra("articlePosition", 0);
        mArticleNum = intent.getStringArrayListExtra("mArticleNum");
        mArticleTitles = intent.getStringArrayListExtra("mArticleTitles");
        mArticleSite = intent.getStringArrayListExtra("mArticleSite");
        mArticleTime = intent.getStringArrayListExtra("mArticleTime");
        // These lookups need all four lists present and articlePosition within each list's size,
        // or onCreate throws before any request is made.
        mTvTitle.setText(mArticleTitles.get(articlePosition));
        mTvSite.setText(mArticleSite.get(articlePosition));
        mTvCreateTime.setText(mArticleTime.get(articlePosition));
        // The swipe container gets the same lists and position so it can move between neighbouring
        // articles.
        swipeBackLayout.setArticleData(articleId, articlePosition, mArticleNum, mArticleTitles, mArticleSite, mArticleTime);
        // When the configured id equals defaultUserId, the id stored under "IdentidyUser" is used
        // instead, 0 if missing; the same fallback appears in handleZan and requestArticle.
        int userId = getConfig().getUserInfo().getUserId();
        if (userId == defaultUserId) {
            userId = mSharedPreferences.getInt("IdentidyUser", 0);
        }
        // Reported before the network check, so it runs offline too.
        postHasRead(userId, articleId);
        initTitle();
        initView();
        // Offline, the header stays filled from the intent lists and only the progress dialog is
        // closed.
        if (isNetworkConnected()) {
            // The three requests run in parallel; the article response triggers the status and
            // related requests.
            requestArticle(mArticleNum.get(articlePosition));
            requestCommentNum(articleId, mLlSofa, false);
            requestReadAndLike(articleId);
        } else {
            dismissProgressDialogOfWindowManager();
        }
    }


    private void initTitle() {
        mIvTitleBack.setOnClickListener(this);
        mIvTitleShare.setOnClickListener(this);
        mIvTitleChangeTxtSize.setOnClickListener(this);
    }

    public void initView() {
        mTvOriginal.setOnClickListener(this);
        mTvZan.setOnClickListener(this);
        mTvShareWeixin.setOnClickListener(this);
        mTvShareFriends.setOnClickListener(this);
        mTvArticleComments.setOnClickListener(this);
        mTvWriteComments.setOnClickListener(this);
        mIvTabMark.setOnClickListener(this);
        mIvTabZan.setOnClickListener(this);
        // Touch listener that watches for releases at the bottom of the content.
        mScrollView.setOnTouchListener(ScollerOnTouchListener);
        mBtnSend.setOnClickListener(this);
        // Transparent background lets the themed layout show behind the page in both themes.
        mTvContent.setBackgroundColor(Color.argb(0, 0, 0, 0));
        WebSettings mSetting = mTvContent.getSettings();
        mSetting.setJavaScriptEnabled(true);
        mSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mSetting.setBlockNetworkImage(false);
        // Exposes openImage to page scripts under the name the injected image-click script calls.
        mTvContent.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        mTvContent.setWebViewClient(new MyWebViewClient());
        // Local preferences object that shadows the field of the same name, read only for the
        // stored title size.
        SharedPreferences mSharedPreferences = getSharedPreferences("zhaike.xml", Activity.MODE_PRIVATE);
        // Stored title size picks title sp and WebView default font: 18 gives 20sp/15, 20 (the
        // default when unset) gives 23sp/17, any other value gives 25sp/19.
        float titleSize = mSharedPreferences.getFloat("user_article_title_size", 20); // 标题大小(默认中等)
        if (titleSize == 18) {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mSetting.setDefaultFontSize(15);
        } else if (titleSize == 20){
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            mSetting.setDefaultFontSize(17);
        } else {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            mSetting.setDefaultFontSize(19);
        }
    }

    /**
     * Attaches an onclick to every img currently in the page that passes its src to openImage;
     * images must already be in the DOM, so it is run from onPageFinished.
     */
    private void addImageClickListner() {
        mTvContent.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  {"
                + "    objs[i].onclick=function()" + "      {"
                + "          window.imagelistner.openImage(this.src);"
                + "      }" + "  }" + "})()");
    }

    /**
     * Dispatches every click listener registered in initTitle and initView by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_article_detail_title_back:
                finish();
                // Plays the slide-out animation in place of the default exit transition.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
            case R.id.iv_article_detail_change_txt_size:
                // The popup receives the day/night and text-size listeners defined below, which
                // persist the choice through saveConfig.
                ChangeTxtSizeDayNightPopupWindow window = new ChangeTxtSizeDayNightPopupWindow(this,
                        dayNightListener, txtSizeListener);
                window.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_article_detail_look_original:
                // article stays null until requestArticle succeeds, so tapping here before that
                // does nothing; a missing URL or no handling activity is caught and printed.
                if(article!=null){
                    try {
                        //使用浏览器打开网页
                        Uri uri = Uri.parse(article.getUrl());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case R.id.tv_article_detail_great:
                handleZan();
                break;
            case R.id.tv_article_detail_share_weixin:
                // Sharing relies on content configured by configPlatforms and setShareContent once
                // the article has loaded.
                mController.postShare(this, SHARE_MEDIA.WEIXIN, snsPostListener);
                break;
            case R.id.tv_article_detail_share_friends:
                mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                break;
            case R.id.tv_article_detail_comment_num:
                // With comments, opens the comment list; with none, the default user id is sent to
                // login and a logged-in user gets the input bar.
                if (commentNum != 0) {
                    Intent intent = new Intent(mContext, CommentReadActivity.class);
                    intent.putExtra("article_id", articleId);
                    intent.putExtra("comment_num", commentNum);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                } else {
                    if (defaultUserId == getConfig().getUserInfo().getUserId()) {
                        // Clears the home radio group's checked item before starting
                        // LoginActivity; the same step precedes each login redirect here.
                        HomeActivity.homeRg.check(-1);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    } else {
                        openSentAndDismissTab(mLlSent, mLlTab, mEtContent);
                    }
                }
                break;
            case R.id.iv_article_detail_share:
                // The inner listener dismisses the popup first, then shares to the platform
                // matching the tapped item; unknown ids only dismiss.
                mShareWindow = new SharePopupWindow(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShareWindow.dismiss();
                        switch (v.getId()) {
                            case R.id.tv_pop_share_weibo:
                                mController.postShare(ArticleDetailOfSlidingActivity.this, SHARE_MEDIA.SINA,
                                        snsPostListener);
                                break;
                            case R.id.tv_pop_share_weixin:
                                mController.postShare(ArticleDetailOfSlidingActivity.this, SHARE_MEDIA.WEIXIN,
                                        snsPostListener);
                                break;
                            case R.id.tv_pop_share_circle:
                                mController.postShare(ArticleDetailOfSlidingActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
                                        snsPostListener);
                                break;
                            case R.id.tv_pop_share_qq:
                                mController.postShare(ArticleDetailOfSlidingActivity.this, SHARE_MEDIA.QQ,
                                        snsPostListener);
                                break;
                            case R.id.tv_pop_share_qzone:
                                mController.postShare(ArticleDetailOfSlidingActivity.this, SHARE_MEDIA.QZONE,
                                        snsPostListener);
                                break;
                        }
                    }
                });
                mShareWindow.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_comment_send:
                // Trimmed text is posted with reply 0 only if non-empty; the field is cleared
                // either way.
                String comment = mEtContent.getText().toString().trim();
                if (!StringUtil.isEmpty(comment)) {
                    postComment(getConfig().getUserInfo().getUserId(), 0, comment, articleId, mLlSent, mLlTab, mLlSofa);
                }
                mEtContent.setText("");
                break;
            // The default user id is sent to login; otherwise the current isMark chooses between
            // unmarking and marking, each updating icon, toast, local database and server.
            case R.id.iv_article_tab_mark:
                if (getConfig().getUserInfo().getUserId() == defaultUserId) {
                    HomeActivity.homeRg.check(-1);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    if (isMark) {
                        // Icons are set only for the black and white themes; any other mTheme
                        // leaves the icon unchanged.
                        if (R.style.AppTheme_Black == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal_black);
                        } else if (R.style.AppTheme_White == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal);
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT);
                        // Toast lifted by a quarter of screen height, e.g. 1920 px tall gives 480
                        // px above the bottom.
                        toast.setGravity(Gravity.BOTTOM, 0, screenHeight * 1 / 4);
                        toast.show();
                        deleteMarkArticleDB(articleId);
                        postMarkCancel(getConfig().getUserInfo().getUserId(), articleId);
                    } else {
                        if (R.style.AppTheme_Black == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked_black);
                        } else if (R.style.AppTheme_White == mTheme) {
                            mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked);
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, screenHeight * 1 / 4);
                        toast.show();
                        // Timestamp from StringUtil.currentDate is saved with the article in the
                        // local mark database.
                        String markTime = StringUtil.currentDate();
                        addToMarkedArticleDB(article, markTime);
                        postMark(getConfig().getUserInfo().getUserId(), articleId);
                    }
                }
                break;
            case R.id.tv_article_tab_write_comments:
                if (defaultUserId == getConfig().getUserInfo().getUserId()) {
                    HomeActivity.homeRg.check(-1);
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    openSentAndDismissTab(mLlSent, mLlTab, mEtContent);
                }
                break;
            case R.id.iv_article_tab_great:
                handleZan();
                break;
            default:
                break;
        }
    }
    /**
     * Updates the count and icons at once from the precomputed mThumbUpAdd or mThumbUpCancel, then
     * tells the server; for the default user id the stored "IdentidyUser" id is sent.
     */
    private void handleZan() {
        int userId = 0;
        if (getConfig().getUserInfo().getUserId() == defaultUserId) {
            userId = mSharedPreferences.getInt("IdentidyUser", 0);
        } else {
            userId = getConfig().getUserInfo().getUserId();
        }
        if (isLike) {
            mTvZan.setText(mThumbUpCancel + "");
            // Writing the shown count into the application-wide like map lets requestReadAndLike
            // show it again within its 10-minute window.
            MyApplication.articleLikeMap.put(articleId, mThumbUpCancel);
            setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
            mIvTabZan.setImageResource(R.drawable.ic_article_tab_great_normal);
            Toast toast = Toast.makeText(getApplicationContext(), "取消点赞", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, screenHeight * 1 / 4);
            toast.show();
            // postLikeCancel receives the user id first, while postLike below receives the article
            // id first.
            postLikeCancel(userId, articleId);
        } else {
            mTvZan.setText(mThumbUpAdd + "");
            MyApplication.articleLikeMap.put(articleId, mThumbUpAdd);
            setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
            mIvTabZan.setImageResource(R.drawable.ic_article_tab_great_checked);
            Toast toast = Toast.makeText(getApplicationContext(), "点赞+1", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, screenHeight * 1 / 4);
            toast.show();
            postLike(articleId, userId);
        }
    }

    /**
     * Back closes the comment input bar if shown; only otherwise does it finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (mLlSent.isShown()) {
            dismissSentAndOpenTab(mLlSent, mLlTab);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // 此行代码为释放Drawable占用的内存空间
        if (drawable != null) {
            drawable = null;
        }
        super.onDestroy();
        // 反注册（必要）
        SkinManager.getInstance().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        reload();
    }

    /**
     * Reapplies theme icons, button backgrounds and page text colour, refreshes status icons and
     * the comment count, and reapplies text size, so changes made on other screens show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The like drawable is the same in both branches; only back, text-size icons, page colour
        // and button backgrounds differ by theme.
        if (mTheme == R.style.AppTheme_Black) {
            if (!isLike) {
                setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
            } else {
                setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
            }
            mIvTitleBack.setImageResource(R.drawable.ic_back_white);
            mIvTitleChangeTxtSize.setImageResource(R.drawable.iv_article_detail_change_txt_size_black);
            mTvContent.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
            mTvZan.setBackgroundResource(R.drawable.bg_article_detail_button_black);
            mTvShareWeixin.setBackgroundResource(R.drawable.bg_article_detail_button_black);
            mTvShareFriends.setBackgroundResource(R.drawable.bg_article_detail_button_black);
        } else {
            if (!isLike) {
                setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
            } else {
                setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
            }
            mIvTitleBack.setImageResource(R.drawable.ic_back_black);
            mIvTitleChangeTxtSize.setImageResource(R.drawable.iv_article_detail_change_txt_size_white);
            mTvContent.loadUrl("javascript:document.body.style.setProperty(\"color\", \"grey\");");
            mTvZan.setBackgroundResource(R.drawable.bg_article_detail_button_white);
            mTvShareWeixin.setBackgroundResource(R.drawable.bg_article_detail_button_white);
            mTvShareFriends.setBackgroundResource(R.drawable.bg_article_detail_button_white);
        }

        // Uses isMark and isLike as last set by requestStatus or the toggles.
        setStatus(isMark, isLike, mIvTabMark, mIvTabZan);

        // Refreshed on every resume, so returning from the comment list shows a new count.
        requestCommentNum(articleId, mLlSofa, false);
        Configure configTxtSize = getConfig();
        WebSettings txtSetting = mTvContent.getSettings();
        // Same size mapping as initView but read from the config; a stored size other than 18, 20
        // or 23 leaves the current sizes, and only 23 also sets line height 1.5 in the page.
        if (configTxtSize.getTitleSize() == 18) {
            txtSetting.setDefaultFontSize(15);
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else if (configTxtSize.getTitleSize() == 20){
            txtSetting.setDefaultFontSize(17);
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        } else if (configTxtSize.getTitleSize() == 23) {
            txtSetting.setDefaultFontSize(19);
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            mTvContent.loadUrl("JavaScript:document.body.style.lineHeight = 1.5");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the social SDK handler for the request code so single-sign-on share
        // logins can complete.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /** 日/夜间模式切换监听 */
    private CompoundButton.OnCheckedChangeListener dayNightListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Configure config = getConfig();
                config.setTheme(R.style.AppTheme_Black);
                saveConfig(config);
                mTheme = R.style.AppTheme_Black;
                setTheme(R.style.AppTheme_Black);
                SkinManager.getInstance().changeSkin("black");
                mIvTitleBack.setImageResource(R.drawable.ic_back_white);
                mIvTitleChangeTxtSize.setImageResource(R.drawable.iv_article_detail_change_txt_size_black);
                mTvContent.loadUrl("javascript:document.body.style.setProperty(\"color\", \"white\");");
                mTvZan.setBackgroundResource(R.drawable.bg_article_detail_button_black);
                mTvShareWeixin.setBackgroundResource(R.drawable.bg_article_detail_button_black);
                mTvShareFriends.setBackgroundResource(R.drawable.bg_article_detail_button_black);
                // Mark icon follows isMark in the new theme's variant.
                if (!isMark) {
                    mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal_black);
                } else {
                    mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked_black);
                }
            } else {
                Configure config = getConfig();
                config.setTheme(R.style.AppTheme_White);
                saveConfig(config);
                mTheme = R.style.AppTheme_White;
                setTheme(R.style.AppTheme_White);
                SkinManager.getInstance().changeSkin("white");
                mIvTitleBack.setImageResource(R.drawable.ic_back_black);
                mIvTitleChangeTxtSize.setImageResource(R.drawable.iv_article_detail_change_txt_size_white);
                mTvContent.loadUrl("javascript:document.body.style.setProperty(\"color\", \"grey\");");
                mTvZan.setBackgroundResource(R.drawable.bg_article_detail_button_white);
                mTvShareWeixin.setBackgroundResource(R.drawable.bg_article_detail_button_white);
                mTvShareFriends.setBackgroundResource(R.drawable.bg_article_detail_button_white);
                if (!isMark) {
                    mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_normal);
                } else {
                    mIvTabMark.setImageResource(R.drawable.ic_article_tab_mark_checked);
                }
            }
            // Receivers registered for "receiver_change_day_night" are told of the switch.
            Intent intentUpdateNewsIndicator = new Intent("receiver_change_day_night");
            sendBroadcast(intentUpdateNewsIndicator);
        }
    };
    /** 页面中字体调整监听 */
    private RadioGroup.OnCheckedChangeListener txtSizeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Configure configTxtSize = getConfig();
            WebSettings txtSetting = mTvContent.getSettings();
            if (checkedId == R.id.rbtn_pop_change_txtsize_small) {
                configTxtSize.setTitleSize(18.0F);
                txtSetting.setDefaultFontSize(15);
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else if (checkedId == R.id.rbtn_pop_change_txtsize_normal) {
                configTxtSize.setTitleSize(20.0F);
                txtSetting.setDefaultFontSize(17);
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            } else if (checkedId == R.id.rbtn_pop_change_txtsize_big) {
                configTxtSize.setTitleSize(23.0F);
                txtSetting.setDefaultFontSize(19);
                mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                mTvContent.loadUrl("JavaScript:document.body.style.lineHeight = 1.5");
            }
            saveConfig(configTxtSize);
        }
    };

    // 分享成功回调
    SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            // Only status code 200 shows the success toast; other codes are ignored.
            if (stCode == 200) {
                Toast.makeText(ArticleDetailOfSlidingActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * On each finger release, checks whether the scroll view is at its very bottom and drives the
     * two-step open of the comment list through isTransform.
     */
    private View.OnTouchListener ScollerOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                    // At bottom when offset plus visible height equals content height, e.g. 2000 +
                    // 1000 == 3000; a release anywhere else leaves isTransform unchanged.
                    if (scrollY + height == scrollViewMeasuredHeight) {
                        // First bottom release with comments arms isTransform, the second opens
                        // the comment list; with no comments it stays cleared.
                        if (isTransform && commentNum != 0) {
                            // 再次松开后进入评论页
                            isTransform = false;
                            Intent intent = new Intent(mContext, CommentReadActivity.class);
                            intent.putExtra("article_id", articleId);
                            intent.putExtra("comment_num", commentNum);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                        } else if (commentNum != 0) {
                            // 滑动到底标记为TrUE
                            isTransform = true;
                        } else {
                            isTransform = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the ScrollView still handle the touch and scroll normally.
            return false;
        }
    };

    /**
     * Styles a tag chip; margins and padding are raw pixels, not dp.
     */
    @SuppressLint("NewApi")
    private void setTagStyle(TextView textView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 10, 0, 10);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setTextColor(getResources().getColor(R.color.greenish_black));
        textView.setBackgroundResource(R.drawable.bg_tv_article_detail_tags);
        textView.setPadding(5, 2, 5, 2);
    }

    /**
     * Adds one clickable chip per tag; null or empty arrays add nothing.
     */
    private void addTags(String[] tags) {
        if (tags != null && tags.length != 0) {
            for (int i = 0; i < tags.length; i++) {
                final TextView textView = new TextView(this);
                String tagName = tags[i];
                textView.setText(tagName);
                // The tag text is kept on the view and read back in the click handler to open the
                // tag's article list.
                textView.setTag(tagName);
                setTagStyle(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TagArticleListActivity.class);
                        intent.putExtra("tag", textView.getTag().toString());
                        intent.putExtra("article_id", articleId);
                        mContext.startActivity(intent);
                    }
                });
                mFlowLayout.addView(textView);
            }
        }
    }

    /**
     * Fetches articles related by title and shows up to three; an unsuccessful response, empty
     * list or bad JSON hides the section, while a network failure leaves it as is.
     */
    private void setRelatedComment(String title, int pageSize, int pageFrom) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append("http://api.example/htnewsroom/articles/");
        requestBody.append("relevant");
        requestBody.append("?");
        requestBody.append("title=");
        // The title goes into the query string after StringUtil.formatTitle.
        requestBody.append(StringUtil.formatTitle(title));
        String url = requestBody.toString();
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                BaseResult<List<HitsInside>> item = null;
                try {
                    item = gson.fromJson(String.valueOf(obj), new TypeToken<BaseResult<List<HitsInside>>>() {
                    }.getType());
                    if (item.isSuccess()) {
                        mSourceList = new ArrayList<Source>();
                        List<HitsInside> hitsInsides = item.getData();
                        if (hitsInsides.size() > 0) {
                            // Caps the list at three entries, e.g. 5 hits give 3 and 2 hits give
                            // 2.
                            int size = 3;
                            if (hitsInsides.size() <= 3) {
                                size = hitsInsides.size();
                            }
                            for (int i = 0; i < size; i++) {
                                HitsInside hitsInside = hitsInsides.get(i);
                                Source source = hitsInside.getSource();
                                mSourceList.add(source);
                            }
                            mAdapter = new RelatedArticlesAdapter(mContext, mSourceList,
                                    R.layout.item_article_detail_related_articles);
                            // Opening a related article from the adapter finishes this activity.
                            mAdapter.setListener(new RelatedArticlesAdapter.FinishContextListener() {
                                @Override
                                public void finishActivity() {
                                    ArticleDetailOfSlidingActivity.this.finish();
                                }
                            });
                            mListView.setAdapter(mAdapter);
                            // Posted so the jump to the top runs after the list has been laid out
                            // inside the scroll view.
                            mScrollView.post(new Runnable() {
                                @Override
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
                } catch (JsonSyntaxException e1) {
                    mLlytRelatedRecommend.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        };
        fh.get(url, ajaxCallBack);
    }

    /**
     * 请求文章
     *
     * @param articleId 文章id
     */
    public void requestArticle(String articleId) {
        showProgressDialogOfWindowManager();
        StringBuffer requestBody = new StringBuffer();
        requestBody.append("article-");
        requestBody.append(articleId);
        
        String url = "http://api.example/htnewsroom/articles/" + requestBody.toString();
        FinalHttp fh = new FinalHttp();
        System.out.println(url);
        AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                BaseResult<Article> item = null;
                try {
                    item = gson
                            .fromJson(String.valueOf(t),
                                    new TypeToken<BaseResult<Article>>() {
                                    }.getType());
                    // The dialog closes before the success check, so an unsuccessful response also
                    // clears it.
                    dismissProgressDialogOfWindowManager();
                    if (item.isSuccess() && item.getData() != null) {
                        article = item.getData();
                        mTvTitle.setText(article.getTitle());
                        mTvSite.setText(article.getSite());
                        mTvCreateTime.setText(StringUtil.getTimeFormate(article.getCreateTime()));
                        String html = article.getContent();
                        // Plain substring replacement turns h1 to h4 into p, so both opening and
                        // closing heading tags become paragraphs.
                        html = html.replaceAll("h1", "p");
                        html = html.replaceAll("h2", "p");
                        html = html.replaceAll("h3", "p");
                        html = html.replaceAll("h4", "p");
                        // Drops an empty br paragraph sitting between two paragraphs.
                        html = html.replaceAll("</p>\n<p><br /></p>\n<p>", "</p>\n<p>");
                        mScreenWidth = px2dip(ArticleDetailOfSlidingActivity.this, screenWidth - 20);
                        // Only body text colour differs by theme, #cacaca for black and #000000
                        // otherwise; the pre block and image width rules are shared.
                        if (mTheme == R.style.AppTheme_Black) {
                            head = "<style type=\"text/css\">"
                                    + "pre.one{border-style: solid;border-top-width: 1px;"
                                    + "border-right-width: 1px;        border-bottom-width: 1px;"
                                    + "border-left-width: 1px;"
                                    + "border-radius:4px;"
                                    + "white-space: pre-wrap;"
                                    + "word-wrap: break-word;        "
                                    + "font-family: monospace, serif;"
                                    + "font-size: 0.9em;"
                                    + "word-wrap: break-word;"
                                    + "word-break: break-all;"
                                    + "display: block;"
                                    + "line-height: 1.42857143;"
                                    + "    color: #333;"
                                    + "background-color: #f5f5f5;}"
                                    + "img{height:auto;max-width:" + mScreenWidth + "px;}" + "body{color: #cacaca;"
                                    + "text-align: justify;" + "line-height:1.5;}</style>";
                        } else {
                            head = "<style type=\"text/css\">"
                                    + "pre.one{border-style: solid;border-top-width: 1px;"
                                    + "border-right-width: 1px;        border-bottom-width: 1px;"
                                    + "border-left-width: 1px;"
                                    + "border-radius:4px;"
                                    + "white-space: pre-wrap;"
                                    + "word-wrap: break-word;        "
                                    + "font-family: monospace, serif;"
                                    + "font-size: 0.9em;"
                                    + "word-wrap: break-word;"
                                    + "word-break: break-all;"
                                    + "display: block;"
                                    + "line-height: 1.42857143;"
                                    + "    color: #333;"
                                    + "background-color: #f5f5f5;}"
                                    + "img{height:auto;max-width:" + mScreenWidth + "px;}" + "body{color: #000000;"
                                    + "text-align: justify;" + "line-height:1.5;}</style>";
                        }
                        mTvContent.setVisibility(View.VISIBLE);
                        // The greedy pattern matches from the first <pre> to the last </pre> as
                        // one block, so at most one replacement runs and its offsets stay valid.
                        Pattern pattern = Pattern.compile("<pre>([\\s\\S]*)</pre>");
                        Matcher matcher = pattern.matcher(html);
                        StringBuilder sb = new StringBuilder(html);
                        while (matcher.find()) {
                            String tmp = "" + matcher.group();
                            // Newlines inside the pre block become the character reference &#10 in
                            // the HTML.
                            tmp = tmp.replaceAll("\n", "&#10");
                            sb = sb.replace(matcher.start(), matcher.end(), tmp);
                        }
                        // pre blocks get the class styled in head, one exact empty table cell is
                        // removed, and every p gets word-break so long text wraps within the
                        // width.
                        mTvContent.loadDataWithBaseURL(null, (head + sb.toString().replaceAll("<pre>", "<pre class=\"one\">")
                                .replace(
                                        "<td width=\"596\" valign=\"top\" style=\"padding:0cm 5.4pt;border:1pt solid silver;border-image:none;width:447.3pt;background-color:transparent;mso-border-alt:solid silver .5pt;\">  <p>&nbsp; </p> <p>&nbsp; </p> <p>&nbsp; </p> <p>&nbsp; </p>",
                                        "").replace("<p>", "<p style=\"word-break:break-all\">")),
                                "text/html; charset=UTF-8", "UTF-8", null);
                        // The first character is dropped and the rest split on |, e.g.
                        // "|java|android" gives java and android; a first tag of A hides the tag
                        // area instead.
                        if (article.getTag() != null && !article.getTag().equals("")) {
                            String[] tags = article.getTag().substring(1).split("\\|");
                            if (tags[0].equals("A")) {
                                mFlowLayout.setVisibility(View.GONE);
                            } else {
                                addTags(tags);
                            }
                        }
                        // Status uses the same default-user fallback id as onCreate.
                        int userid = getConfig().getUserInfo().getUserId();
                        if (userid == defaultUserId) {
                            userid = mSharedPreferences.getInt("IdentidyUser", 0);
                        }
                        requestStatus(userid, articleId);
                        Log.d(TAG, "get--article--result:" + String.valueOf(item.getData()));
                        // Sharing is configured only after a successful load, so share buttons
                        // before that use no article content.
                        configPlatforms(article);
                        setShareContent(article);
                        setRelatedComment(StringUtil.format(article.getTitle()), pageSize,
                                pageFrom);
                        // The section below the article appears only after a successful response.
                        llytSth.setVisibility(View.VISIBLE);
                    }
                } catch (JsonSyntaxException e) {
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialogOfWindowManager();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);
                Log.d(TAG, "get--article--errorNo:" + errorNo);
            }
        };
        fh.get(url, ajaxCallBack);
    }

    /**
     * 请求用户是否收藏过此文章
     *
     * @param userId 用户id
     * @param articleId 文章id
     */
    public void requestStatus(int userId, String articleId) {
        StringBuffer requestBody = new StringBuffer();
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
        AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                BaseResult<Status> item = null;
                try {
                    item = gson
                            .fromJson(String.valueOf(t), new TypeToken<BaseResult<Status>>() {
                            }.getType());
                    if (item.isSuccess()) {
                        if (item.getData() != null) {
                            Status status = item.getData();
                            isMark = status.getMark();
                            isLike = status.getLike();
                            if (mTheme == R.style.AppTheme_Black) {
                                if (!isLike) {
                                    setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
                                } else {
                                    setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
                                }
                            } else {
                                if (!isLike) {
                                    setLeftDrawable(mTvZan, R.drawable.ic_article_detail_no_great_white);
                                } else {
                                    setLeftDrawable(mTvZan, R.drawable.ic_article_detail_great_white);
                                }
                            }
                            setStatus(isMark, isLike, mIvTabMark, mIvTabZan);
                            // requestReadAndLike also calls setThumbUp after setting mThumbUp, so
                            // whichever response arrives last gives the final pair.
                            setThumbUp();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    dismissProgressDialogOfWindowManager();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);
            }

        };
        fh.get(url, ajaxCallBack);
    }

    /**
     * With mThumbUp 10: liked gives add 10 and cancel 9; not liked gives add 11 and cancel 10.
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
     * 请求评论数(空则无评论数)
     *
     * @param articleId String型文章id
     * @param mLlSofa 评论数为0可见
     * @param gotoCommentActivity true:此方法为点击底部弹出框跳转到评论页面；false:普通的加载评论数 若value为true时跳转到评论页面
     */
    public void requestCommentNum(String articleId, final TextView mLlSofa, final boolean gotoCommentActivity) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append(articleId);
        requestBody.append("/");
        requestBody.append("count");
        String url = "http://api.example/htnewsroom/comment/" + "article-" + requestBody.toString();
        System.out.println(url);
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                BaseResult<Integer> item = null;
                try {
                    item = gson
                            .fromJson(String.valueOf(t), new TypeToken<BaseResult<Integer>>() {
                            }.getType());
                    if (item.isSuccess()) {
                        // Null data is stored as 0, which makes comment taps open the input bar
                        // instead of the list.
                        commentNum = item.getData() != null ? item.getData() : 0;
                        if (item.getData()!=null && item.getData() != 0) {
                            mTvArticleComments.setText("评论( " + String.valueOf(item.getData()) + " )");
                            mLlSofa.setVisibility(View.GONE);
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
                            // Zero comments: the sofa prompt sends the default user id to login
                            // and gives others the input bar.
                            mLlSofa.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (defaultUserId == getConfig().getUserInfo().getUserId()) {
                                        HomeActivity.homeRg.check(-1);
                                        startActivity(new Intent(mContext, LoginActivity.class));
                                    } else {
                                        openSentAndDismissTab(mLlSent, mLlTab, mEtContent);
                                    }
                                }
                            });
                        }
                    }
                } catch (JsonSyntaxException e) {
                    dismissProgressDialogOfWindowManager();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);
            }

        };
        fh.get(url, ajaxCallBack);
    }

    /**
     * Posts a comment with text and reply id as query parameters; success refreshes the count with
     * the jump to the comment list, closes the input bar and shows a toast.
     */
    public void postComment(int userId, int reply, String comment, String articleId, final LinearLayout sent,
                            final LinearLayout tab, final TextView mLlSofa) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append(userId);
        requestBody.append("/");
        requestBody.append("article-");
        requestBody.append(articleId);
        requestBody.append("/");
        requestBody.append("add");
        requestBody.append("?");
        requestBody.append("comment=");
        // The comment is formatted and then encoded by StringUtil before going into the query
        // string.
        requestBody.append(StringUtil.encodeTwo(StringUtil.formatComment(comment)));
        requestBody.append("&");
        requestBody.append(UrlConstant.PARAME_REPLY);
        requestBody.append(reply);
        String url = "http://api.example/htnewsroom/comment/" + "user-" + requestBody.toString();
        System.out.println(url);
        FinalHttp fh = new FinalHttp();
        AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                BaseResult<Integer> item = null;
                try {
                    item = gson
                            .fromJson(String.valueOf(obj), new TypeToken<BaseResult<Integer>>() {
                            }.getType());
                    if (item.isSuccess()) {
                        requestCommentNum(articleId, mLlSofa, true);
                        dismissSentAndOpenTab(sent, tab);
                        showCenterToast(R.string.text_comment_success);
                    } else {
                        // A server refusal shows its message in a tips dialog that dismisses
                        // itself on click.
                        showTipsDialog(getString(R.string.dialog_tips), item.getMsg(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissTipsDialog();
                            }
                        });
                    }
                } catch (JsonSyntaxException e) {
                    showCenterToast(R.string.toast_server_error);
                    dismissProgressDialogOfWindowManager();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                dismissProgressDialogOfWindowManager();
                showConnectErrorDialog(errorNo);
            }
        };
        fh.post(url, ajaxCallBack);
    }

    /**
     * Only BIGGER with the input bar showing acts: it hides the bar and shows the tab bar if
     * hidden; SMALLER and other codes are ignored.
     */
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    if (msg.arg1 == BIGGER) {
                        if (mLlSent != null && mLlSent.isShown()) {
                            mLlSent.setVisibility(View.GONE);
                            if (mLlTab != null && !mLlTab.isShown()) {
                                mLlTab.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reads read and like counts, served from application-wide maps for ten minutes after the last
     * fetch of this id, then from the server with the read count raised by one.
     */
    private void requestReadAndLike(final String articleId) {
        StringBuffer requestBody = new StringBuffer();
        requestBody.append("?");
        requestBody.append("articleIds=");
        requestBody.append(articleId);
        String url = "http://api.example/htnewsroom/" + "articles" + "/" + "readAndLikeCounts" + requestBody.toString();
        FinalHttp fh = new FinalHttp();
        // Five-second timeout for this request only.
        fh.configTimeout(5000);
        AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                BaseResult<List<ArticleLikeAndRead>> item = gson.fromJson(String.valueOf(t),
                        new TypeToken<BaseResult<List<ArticleLikeAndRead>>>() {
                        }.getType());
                if (item.isSuccess()) {
                    int read = 0;
                    int like = 0;
                    if (MyApplication.visitArticleReadInterfaceTimeMap.containsKey(articleId)) {
                        Date currentTime = new Date();
                        Date lastTime = MyApplication.visitArticleReadInterfaceTimeMap.get(articleId);
                        // Elapsed whole minutes: 599,999 ms gives 9 and uses the cache, 600,000 ms
                        // gives 10 and refetches; a missing map entry counts as 0.
                        if ((currentTime.getTime() - lastTime.getTime()) / (60 * 1000) < 10) {
                            if (MyApplication.articleReadMap.containsKey(articleId)) {
                                read = MyApplication.articleReadMap.get(articleId);
                            }
                            if (MyApplication.articleLikeMap.containsKey(articleId)) {
                                like = MyApplication.articleLikeMap.get(articleId);
                            }
                        } else {
                            // Only the first element of the data list is read; an empty list
                            // throws and lands in the catch below.
                            MyApplication.visitArticleReadInterfaceTimeMap.put(articleId, currentTime);
                            read = item.getData().get(0).getReadCount() + 1;// 阅读数
                            MyApplication.articleReadMap.put(articleId, read);
                            like = item.getData().get(0).getLikeCount();// 点赞数
                            MyApplication.articleLikeMap.put(articleId, like);
                        }
                    } else {
                        MyApplication.visitArticleReadInterfaceTimeMap.put(articleId, new Date());
                        read = item.getData().get(0).getReadCount() + 1;// 阅读数
                        MyApplication.articleReadMap.put(articleId, read);
                        like = item.getData().get(0).getLikeCount();// 点赞数
                        MyApplication.articleLikeMap.put(articleId, like);
                    }
                    mTvTitleReading.setText("阅读 " + read);
                    // Storing the like count then calling setThumbUp keeps mThumbUpAdd and
                    // mThumbUpCancel in step with it.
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
        };
        fh.get(url, ajaxCallBack);
    }

    /** 图片js回调 */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            Intent imageIntent = new Intent(context, ShowImgActivity.class);
            imageIntent.putExtra(StringConstant.PARAME_IMG_URL, img); // 传递这个图像的url就行了，剩下的交给图像浏览器
            // Starts ShowImgActivity with the image URL; the new-task flag lets the start work
            // with any Context passed in.
            imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(imageIntent);
        }
    }

    /** 页面加载完成后为图片添加点击监听 */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Runs after the page is in place so getElementsByTagName finds the images.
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
}
