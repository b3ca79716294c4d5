/*
 * Stand-in for the live-show SDK (com.tortatix.show.sdk), which can't be had: only the members
 * that the game calls.
 */
package com.tortatix.show.sdk.http;

import java.util.Map;

/** The SDK's way into its HTTP adapter: every request goes through HttpAsyncAdapter.doGet. */
public class HttpRequest {
    public static <T> void get(String url, Map<String, String> params, Class<T> tClass,
            HttpCallBackListener<T> listener) {
        HttpAsyncAdapter.doGet(url, params, tClass, listener);
    }
}
