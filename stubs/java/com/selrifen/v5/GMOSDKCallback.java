/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5;

import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

public interface GMOSDKCallback {
    void onCloseLoginView();

    void onPaymentSuccess(GMOPaymentResult paymentResult, String packageId);

    void onUserLoginSuccess(GMOUserLoginResult userLoginResult);

    void onUserLogout(String userName);

    void onShareFacebookSuccess(GMOUserLoginResult result);

    void onShareFacebookFail(GMOUserLoginResult result);

    void onUpdatePhonenumber(String gmoSDKPhone);

    void onGetPhonenumber(String gmoSDKPhone);

    void onClosePaymentView();
}
