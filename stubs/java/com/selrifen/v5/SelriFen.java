/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.ui.LoginActivity;

import java.io.File;

public class SelriFen {
    private static final String TAG = "SelriFen";
    /** The SDK's session preferences (BaseFragment.encryptedPreferences). */
    public static final String SESSION_PREFERENCES = "selrifen_session";
    private static SelriFen instance;

    private Activity activity;
    private GMOSDKCallback callback;
    private boolean hideWelcomeView;
    private boolean keepLoginSession;
    private boolean sdkButtonVisibility;
    private boolean autoShowLoginDialog;

    private SelriFen() {
        EventBus.getDefault().subscribe("LoginSuccess", new EventBus.Subscriber() {
            @Override
            public void onEvent(Object event) {
                if (callback != null) {
                    callback.onUserLoginSuccess((GMOUserLoginResult) event);
                }
            }
        });
        EventBus.getDefault().subscribe("ChangeLanguageSuccess", new EventBus.Subscriber() {
            @Override
            public void onEvent(Object event) {
                showLoginView();
            }
        });
    }

    public static synchronized SelriFen getInstance() {
        if (instance == null) {
            instance = new SelriFen();
        }
        return instance;
    }

    public static SharedPreferences sessionPreferences(Context context) {
        return context.getSharedPreferences(SESSION_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setHideWelcomeView(boolean hide) { hideWelcomeView = hide; }
    public void setKeepLoginSession(boolean keep) { keepLoginSession = keep; }
    public void setSDKButtonVisibility(boolean visible) { sdkButtonVisibility = visible; }
    public void setAutoShowLoginDialog(boolean show) { autoShowLoginDialog = show; }

    public void configure(Activity activity, GMOSDKCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Opens the SDK's login screen, which hosts LoginFragment. */
    public void showLoginView() {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    public void logout() {
        SharedPreferences session = sessionPreferences(activity);
        String userName = session.getString("userName", "");
        session.edit().clear().apply();
        if (callback != null) {
            callback.onUserLogout(userName);
        }
    }

    /** Billing can't be had here: the payment view closes unpaid. */
    public void showPaymentView() {
        if (callback != null) {
            callback.onClosePaymentView();
        }
    }

    public void setRoleWithRoleName(String roleName, String roleId, String serverName, String serverId) {
        sessionPreferences(activity).edit().putString("roleName", roleName).putString("roleId", roleId)
                .putString("serverName", serverName).putString("serverId", serverId).apply();
    }

    public void trackLevel(int level) {
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        FirebaseAnalytics.getInstance(activity).logEvent("level_up", bundle);
    }

    public void shareScreenFacebook(String imagePath) {
        share(imagePath, "com.facebook.katana");
    }

    public void shareScreenMessenger(String imagePath) {
        share(imagePath, "com.facebook.orca");
    }

    private void share(String imagePath, String app) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.setPackage(app);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, app + " is not installed");
        }
    }

    public void destroySDK() {
        activity = null;
        callback = null;
    }
}
