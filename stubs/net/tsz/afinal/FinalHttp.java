/*
 * Replacement of FinalHttp from the afinal library (net.tsz.afinal), which no registry serves.
 * It has only what this app uses: get, post (empty body or form parameters), delete and
 * configTimeout. Requests go through java.net.HttpURLConnection, so the JVM proxy setting applies.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步HTTP客户端：请求在后台线程执行，回调在主线程执行
 */
public class FinalHttp {

	/** Shared pool of daemon threads for all requests. */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Characters other than letters and digits that may stand in a URL as they are. */
	private static final String URL_CHARS = "-._~:/?#@!$&'()*+,;=%";

	private int timeout = 10 * 1000;

	/**
	 * 设置连接和读取的超时时间
	 * @param timeout 毫秒
	 */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send("GET", url, null, callBack);
	}

	/** GET with the parameters appended to the url as its query. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("GET", params == null ? url : url + "?" + params.getParamString(), null, callBack);
	}

	/** POST with an empty body; the parameters are in the url. */
	public <T> void post(String url, AjaxCallBack<T> callBack) {
		send("POST", url, null, callBack);
	}

	/** POST with the parameters as an application/x-www-form-urlencoded UTF-8 body. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, params, callBack);
	}

	public <T> void delete(String url, AjaxCallBack<T> callBack) {
		send("DELETE", url, null, callBack);
	}

	private <T> void send(final String method, final String url, final AjaxParams params,
			final AjaxCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final int timeout = this.timeout;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if ("POST".equals(method)) {
						byte[] body = params == null ? new byte[0]
								: params.getParamString().getBytes(StandardCharsets.UTF_8);
						if (params != null) {
							conn.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded; charset=UTF-8");
						}
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					final int code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						final String text = read(conn.getInputStream());
						handler.post(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								callBack.onSuccess((T) text);
							}
						});
					} else {
						final String msg = conn.getResponseMessage();
						final IOException e = new IOException("HTTP " + code + " " + msg + ": " + url);
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onFailure(e, code, msg);
							}
						});
					}
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * Percent-encodes (as UTF-8) only the characters that may not stand in a URL, such as spaces
	 * and Chinese text; '%' and the URL's own delimiters are kept, so encoded parts stay as given.
	 */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); ) {
			int cp = url.codePointAt(i);
			i += Character.charCount(cp);
			if (cp < 128 && (Character.isLetterOrDigit(cp) || URL_CHARS.indexOf(cp) >= 0)) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
			}
		}
		return sb.toString();
	}
}
