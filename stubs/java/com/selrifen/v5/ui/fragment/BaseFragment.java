/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.selrifen.v5.SelriFen;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mParent;
    /** The SDK's session preferences. */
    protected SharedPreferences encryptedPreferences;

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        encryptedPreferences = SelriFen.sessionPreferences(mContext);
        initVariables();
        loadData();
    }
}
