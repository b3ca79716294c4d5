/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.fragment.LoginFragment;

import java.util.Locale;

/** The SDK's login screen: hosts LoginFragment in the chosen language. */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(new Locale(GamotaPreferencesHelper.getInstance().init(this).getLang()));
        res.updateConfiguration(config, res.getDisplayMetrics());
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.widget_frame);
        setContentView(content);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.widget_frame, LoginFragment.newInstance()).commit();
        }
    }
}
