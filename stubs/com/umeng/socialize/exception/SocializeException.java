/*
 * Stand-in for SocializeException of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.exception;

/**
 * 分享/登录服务的异常
 */
public class SocializeException extends RuntimeException {

	public SocializeException(String msg) {
		super(msg);
	}
}
