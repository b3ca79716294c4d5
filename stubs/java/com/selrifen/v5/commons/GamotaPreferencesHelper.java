/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences: language, cached session user, quick-login (guest) credentials and
 * the SDK config (age-18 notice, support links), which the SDK keeps in "selrifen_config"; the
 * defaults below stand for the config the SDK's server would send.
 */
public class GamotaPreferencesHelper {
    public static final String CONFIG = "selrifen_config";
    private static final GamotaPreferencesHelper INSTANCE = new GamotaPreferencesHelper();
    private SharedPreferences prefs;
    private SharedPreferences config;

    public static GamotaPreferencesHelper getInstance() {
        return INSTANCE;
    }

    public GamotaPreferencesHelper init(Context context) {
        prefs = context.getSharedPreferences("selrifen_prefs", Context.MODE_PRIVATE);
        config = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        return this;
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public String getLang() { return prefs.getString("lang", "vi"); }
    public void setLang(String lang) { put("lang", lang); }

    public String getCacheLoginSessionUsername() { return prefs.getString("cacheUsername", ""); }
    public void setCacheLoginSessionUsername(String name) { put("cacheUsername", name); }
    public void setCacheLoginSessionUserID(String id) { put("cacheUserId", id); }
    public void clearCacheLoginSessionUsername() { remove("cacheUsername"); }

    public String getQuickLoginUsername() { return prefs.getString("quickUsername", ""); }
    public void setQuickLoginUsername(String name) { put("quickUsername", name); }
    /** Base64 of the guest password. */
    public String getQuickLoginPassword() { return prefs.getString("quickPassword", ""); }
    public void setQuickLoginPassword(String base64) { put("quickPassword", base64); }
    public void clearQuickLoginUsername() { remove("quickUsername"); }
    public void clearQuickLoginPassword() { remove("quickPassword"); }
    public void clearGmoDeviceId() { remove("gmoDeviceId"); }
    public void clearForceUpdateInfoQuickLogin() { remove("forceUpdateInfo"); }

    public boolean getAgeWarningStatus() { return config.getBoolean("ageWarning", false); }
    public String getAgeWarningMessage() { return config.getString("ageWarningMessage", "18+"); }
    public String getAgeWarningImage() { return config.getString("ageWarningImage", ""); }
    public String getSupportPhone() { return config.getString("supportPhone", "19001234"); }
    public String getSupportWebsite() { return config.getString("supportWebsite", "https://support.example/"); }
    public String getSupportFbGroup() { return config.getString("supportFbGroup", "https://facebook.example/groups/game"); }
    public String getSupportFanpage() { return config.getString("supportFanpage", "https://facebook.example/game"); }
    public String getSupportMessenger() { return config.getString("supportMessenger", "https://messenger.example/game"); }
    public String getSupportForgotPassword() { return config.getString("supportForgotPassword", "https://id.example/forgot_password"); }
}
