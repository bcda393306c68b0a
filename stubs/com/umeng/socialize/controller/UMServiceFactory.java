/*
 * Stand-in for UMServiceFactory of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.controller;

/**
 * 分享服务工厂
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
