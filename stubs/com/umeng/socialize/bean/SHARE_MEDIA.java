/*
 * Stand-in for SHARE_MEDIA of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.bean;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
	SINA, WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
