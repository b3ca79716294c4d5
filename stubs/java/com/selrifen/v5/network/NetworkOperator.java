/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.selrifen.v5.commons.GamotaPreferencesHelper;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Sends the login requests to the sign-in server off the main thread and delivers the answers on
 * the main thread, as Retrofit would.
 */
public class NetworkOperator {
    private static final NetworkOperator INSTANCE = new NetworkOperator();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private GamotaPreferencesHelper preferences;

    public static NetworkOperator getInstance() {
        return INSTANCE;
    }

    public NetworkOperator init(Context context) {
        preferences = GamotaPreferencesHelper.getInstance().init(context);
        return this;
    }

    private void send(final Callable<String> request, final CancelableCallback<ResponseBody> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request.call();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(null, Response.success(ResponseBody.create(JSON, body)));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null, e);
                        }
                    });
                }
            }
        });
    }

    public void login(final String userName, final String password, CancelableCallback<ResponseBody> callback) {
        send(new Callable<String>() {
            public String call() {
                return SignInServer.get().login(userName, password);
            }
        }, callback);
    }

    /** Makes a guest account and keeps its credentials for the next Play Now. */
    public void quickLogin(CancelableCallback<ResponseBody> callback) {
        send(new Callable<String>() {
            public String call() throws Exception {
                String answer = SignInServer.get().quickLogin();
                JSONObject guest = new JSONObject(answer).getJSONArray("data").getJSONObject(0);
                preferences.setQuickLoginUsername(guest.getString("username"));
                preferences.setQuickLoginPassword(Base64.encodeToString(guest.getString("password").getBytes("UTF-8"), Base64.NO_WRAP));
                return answer;
            }
        }, callback);
    }

    public void loginFacebook(final String token, CancelableCallback<ResponseBody> callback) {
        send(new Callable<String>() {
            public String call() {
                return SignInServer.get().loginWithToken("facebook", token);
            }
        }, callback);
    }

    public void loginGoogle(final String token, CancelableCallback<ResponseBody> callback) {
        send(new Callable<String>() {
            public String call() {
                return SignInServer.get().loginWithToken("google", token);
            }
        }, callback);
    }
}
