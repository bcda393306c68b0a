/*
 * Replacement of AjaxCallBack from the afinal library (net.tsz.afinal.http), which no registry
 * serves. It has only the methods this app's callbacks override (and call super on).
 */
package net.tsz.afinal.http;

/**
 * 请求回调，FinalHttp在主线程调用
 * @param <T> onSuccess收到的类型（响应体为String）
 */
public abstract class AjaxCallBack<T> {

	/** 请求开始 */
	public void onStart() {
	}

	/** 请求成功（2xx），t为响应体 */
	public void onSuccess(T t) {
	}

	/**
	 * 请求失败
	 * @param t 异常
	 * @param errorNo HTTP状态码，网络错误时为0
	 * @param strMsg 错误信息
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
