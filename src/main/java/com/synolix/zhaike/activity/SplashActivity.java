/*
 * Shows the splash layout, then after SPLASH_TIME milliseconds opens HomeActivity and closes
 * itself; when the launching intent carries "article_id", ArticleDetailActivity opens on top of
 * HomeActivity with the same id.
 */
package com.synolix.zhaike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.synolix.zhaike.R;

/**
 * 启动页：显示片刻后进入首页；由推送启动时（带"article_id"）再打开该文章
 */
public class SplashActivity extends BaseActivity {

	private static final long SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// A Handler built with no looper argument posts to the looper of the current thread, which
		// in onCreate is the main one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent home = new Intent(SplashActivity.this, HomeActivity.class);
				String articleId = getIntent().getStringExtra("article_id");
				if (articleId != null) {
					Intent article = new Intent(SplashActivity.this, ArticleDetailActivity.class);
					article.putExtra("article_id", articleId);
					// Both start as one stack, so Back from the article lands on HomeActivity.
					startActivities(new Intent[] { home, article });
				} else {
					startActivity(home);
				}
				// Removes the splash so that Back does not return to it.
				finish();
			}
		}, SPLASH_TIME);
	}
}
