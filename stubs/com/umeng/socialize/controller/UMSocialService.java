/*
 * Stand-in for UMSocialService of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 分享与第三方登录服务（替身）：分享总是未完成，登录总是失败
 */
public class UMSocialService {

	/** Status code given to SnsPostListener.onComplete: not 200, the share was not done. */
	private static final int STATUS_NOT_SHARED = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** 设置分享的文字 */
	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/** 分享到platform：在主线程回调onStart，再以非200状态码回调onComplete */
	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, STATUS_NOT_SHARED, entity);
			}
		});
	}

	/** 第三方登录：在主线程回调onStart，再回调onError */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onError(new SocializeException("暂不支持第三方登录"), platform);
			}
		});
	}
}
