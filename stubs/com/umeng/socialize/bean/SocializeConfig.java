/*
 * Stand-in for SocializeConfig of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享服务的配置
 */
public class SocializeConfig {

	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

	/** No SSO handler exists here, so this is always null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	/** 设置分享面板中的平台 */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}
}
