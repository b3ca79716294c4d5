/*
 * Sends GET requests through one shared asynchronous client and hands each reply to a typed
 * callback. The parameter map becomes the request's query parameters. A successful body is decoded
 * as UTF-8 and passed on either as the raw text, when the requested type is String, or as an
 * object parsed from JSON. Transport and HTTP errors go straight to fail with their status code,
 * and a null listener means replies are dropped.
 */
package com.tortatix.show.sdk.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tortatix.show.sdk.utils.JsonUtil;
import com.tortatix.show.sdk.utils.LogUtil;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

class HttpAsyncAdapter {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static <T> void doGet(String url, Map<String, String> params,
			final Class<T> tClass, final HttpCallBackListener<T> listener) {
		RequestParams pms = new RequestParams(params);
		client.get(url, pms, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				boolean delivered = false;
				try {
					String result = new String(responseBody, "UTF-8");
					LogUtil.e("173","responseBody:"+result);
					// The branch is chosen by comparing class names, and for String the unchecked
					// cast hands over the decoded text without parsing it.
					if (tClass.getName().equals(String.class.getName())) {
						if (listener != null) {
							delivered = true;
							listener.success((T) result);
						}
					} else {
						T bean = JsonUtil.fromJson(result, tClass);
						if (listener != null) {
							delivered = true;
							listener.success(bean);
						}
					}

				} catch (Exception e) {
					// A decode or parse failure goes to fail with the status code of an otherwise
					// successful response. A failure inside success is not reported again as fail.
					if (listener != null && !delivered) {
						listener.fail(statusCode, e);
					}
					if (e != null) {
						e.printStackTrace();
					} else {
						LogUtil.e("173","onSuccess NPE");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (listener != null) {
					listener.fail(statusCode, error);
				}
			}
		});
	}

}
