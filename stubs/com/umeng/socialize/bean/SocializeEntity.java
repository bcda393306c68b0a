/*
 * Stand-in for SocializeEntity of the Umeng social SDK (com.umeng.socialize, share and sign-in service), which
 * no registry serves. It has only what this app uses; it shares nothing and signs nobody in.
 */
package com.umeng.socialize.bean;

/**
 * 分享回调中传回的实体（替身中不带内容）
 */
public class SocializeEntity {
}
