/*
 * Stand-in for UMSsoHandler of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * SSO授权处理
 */
public class UMSsoHandler {

	/** SSO授权回调（替身中什么也不做） */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
