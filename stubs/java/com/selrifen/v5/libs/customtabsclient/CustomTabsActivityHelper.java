/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.libs.customtabsclient;

import android.app.Activity;
import android.net.Uri;

public class CustomTabsActivityHelper {
    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }
}
