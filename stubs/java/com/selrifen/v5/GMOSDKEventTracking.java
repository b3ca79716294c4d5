/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GMOSDKEventTracking {
    public static void trackEventLogin(FirebaseAnalytics analytics, String event, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        analytics.logEvent(event, bundle);
    }
}
