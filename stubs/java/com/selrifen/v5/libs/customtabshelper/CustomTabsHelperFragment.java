/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.libs.customtabshelper;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.selrifen.v5.libs.customtabsclient.CustomTabsActivityHelper;

/** Opens links in a custom tab when a browser can take them, else through the fallback. */
public class CustomTabsHelperFragment extends Fragment {
    private static final String TAG = "CustomTabsHelperFragment";

    public static CustomTabsHelperFragment attachTo(Fragment fragment) {
        CustomTabsHelperFragment helper = new CustomTabsHelperFragment();
        fragment.getChildFragmentManager().beginTransaction().add(helper, TAG).commit();
        return helper;
    }

    public static void open(Activity activity, CustomTabsIntent intent, Uri uri,
            CustomTabsActivityHelper.CustomTabsFallback fallback) {
        if (activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0).isEmpty()) {
            fallback.openUri(activity, uri);
        } else {
            intent.launchUrl(activity, uri);
        }
    }
}
