/*
 * Shared entry point for JSON POST requests. Each body is serialized into a RequestParams, whose
 * scheme and host may be overridden from preferences, and sent through xUtils. The outcome goes to
 * a NetResponseListener tagged with the caller's request code, so one listener can tell several
 * requests apart. postAddSion also adds the saved session token as a cookie.
 */
package com.zenronix.led.v1.httprequest;

import android.content.Context;

import com.renrirel.iot.RMTApplication;
import com.renrirel.util.Constants;
import com.renrirel.util.LogUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求(xUtils): JSON POST, 结果在主线程回调
 */
public class XutilsNetRequest {
	private static XutilsNetRequest mInstance = new XutilsNetRequest();

	public interface NetResponseListener {
		/**
		 * requestCode is handed back unchanged from the call that started the request.
		 */
		void onSuccess(String result, int requestCode);

		void onFailed(int requestCode);
	}

	public static XutilsNetRequest getInstance() {
		return mInstance;
	}

	/** 登录 */
	public void loginPost(String url, JSONObject body, int requestCode, NetResponseListener listener) {
		post(url, body, requestCode, listener);
	}

	public void post(String url, JSONObject body, int requestCode, NetResponseListener listener) {
		send(createParams(url, body), requestCode, listener);
	}

	/** 带登录会话(token)的请求 */
	public void postAddSion(String url, JSONObject body, int requestCode, NetResponseListener listener) {
		RequestParams params = createParams(url, body);
		// Empty when no token has been saved, in which case the cookie is sent with an empty
		// value.
		String token = RMTApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("token", "");
		params.addHeader("Cookie", "gosessionid=" + token);
		send(params, requestCode, listener);
	}

	/** 设置 sp_web_server 时, 用它替换地址的协议和主机 */
	private RequestParams createParams(String url, JSONObject body) {
		String server = RMTApplication.getInstance().getSharedPreferences(Constants.SP_SERVER_IP, Context.MODE_PRIVATE)
				.getString(Constants.SP_WEB_SERVER, "");
		if (server.length() > 0) {
			int path = url.indexOf('/', url.indexOf("://") + 3);
			url = server + (path < 0 ? "" : url.substring(path));
		}
		RequestParams params = new RequestParams(url);
		params.setAsJsonContent(true);
		// body must not be null; its toString is sent as the JSON request body.
		params.setBodyContent(body.toString());
		return params;
	}

	private void send(final RequestParams params, final int requestCode, final NetResponseListener listener) {
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				listener.onSuccess(result, requestCode);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.e("http", params.getUri() + " " + ex);
				// Errors and cancellations both end in onFailed, so a listener cannot tell them
				// apart.
				listener.onFailed(requestCode);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				listener.onFailed(requestCode);
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
