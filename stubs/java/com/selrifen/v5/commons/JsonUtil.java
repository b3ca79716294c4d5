/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.commons;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class JsonUtil {
    /** The JSON body of a response, or null when there is none. */
    public static JSONObject getResponseData(Response<ResponseBody> response) {
        try {
            return response.body() == null ? null : new JSONObject(response.body().string());
        } catch (Exception e) {
            return null;
        }
    }
}
