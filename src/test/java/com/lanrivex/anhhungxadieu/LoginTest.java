/*
 * Tests the login screen that C2Java.popupLogin opens, together with the account data handed to
 * the engine, payment, role reporting and sharing. Each test starts a playing device and opens
 * LoginActivity from the intent the game activity started. It presses the screen's buttons only
 * after the click guard has passed, then reads the account JSON that the engine received through
 * setAccountString. The helpers share the device field, so openLogin and account can be used only
 * after a test has set it.
 */
package com.lanrivex.anhhungxadieu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrifen.v5.R;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.BrowserActivity;
import com.selrifen.v5.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;

import launcher.GameDevice;
import shell.gamelib.GameContext;
import shell.jni.C2Java;
import shell.support.DialogTipsManager.DialogEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpinnerShadow.class)
public class LoginTest {
    /**
     * Each test sets this before the helpers below use it.
     */
    private GameDevice device;

    /** The login screen that the game opens through C2Java.popupLogin. */
    private Activity openLogin() {
        // Mode 1 makes the game activity start the login screen, possibly among other activities.
        C2Java.popupLogin(1);
        // A one-slot array lets the lambda hand the matching intent out.
        Intent[] started = new Intent[1];
        assertTrue(device.runUntil(() -> {
            // Every started intent is taken off the queue, and those for other screens are dropped
            // until the login intent appears.
            while ((started[0] = shadowOf(device.activity).getNextStartedActivity()) != null) {
                if (started[0].getComponent() != null && started[0].getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        }, 5000));
        // setup runs the screen through create, start and resume with that intent.
        Activity login = Robolectric.buildActivity(LoginActivity.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static <T extends View> T view(Activity login, int id) {
        return login.findViewById(id);
    }

    /** A press, past the screen's one-second guard against double clicks. */
    private static void press(Activity login, int id) {
        // Idles for 1100 ms, longer than the one-second guard, so each press counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view(login, id).performClick();
    }

    /** The account that the engine received, decoded. */
    private JSONObject account(int nth) throws Exception {
        // Waits until at least nth accounts have been sent, then takes the nth one, counting from
        // 1.
        assertTrue(device.runUntil(() -> GameDevice.engineCalls().stream().filter(c -> c.startsWith("setAccountString")).count() >= nth, 10000));
        String call = GameDevice.engineCalls().stream().filter(c -> c.startsWith("setAccountString")).skip(nth - 1).findFirst().get();
        // The call's text after setAccountString and a space is URL-encoded JSON.
        return JSON.parseObject(URLDecoder.decode(call.substring("setAccountString ".length()), "UTF-8"));
    }

    private void type(Activity login, String user, String password) {
        ((EditText) view(login, R.id.com_gamota_editLoginName)).setText(user);
        ((EditText) view(login, R.id.com_gamota_editPassword)).setText(password);
    }

    @Test
    public void passwordLogin() throws Exception {
        device = Ui.play();
        Activity login = openLogin();
        Button button = view(login, R.id.com_gamota_btnLogin);
        // The button is disabled with empty fields, enabled once both are typed, and disabled
        // again when the password is cleared.
        assertFalse(button.isEnabled());
        type(login, "demo", "wrong");
        assertTrue(button.isEnabled());
        press(login, R.id.com_gamota_btnLogin);
        // A wrong password leaves the screen open with an error toast.
        assertTrue(device.runUntil(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        ((EditText) view(login, R.id.com_gamota_editPassword)).setText("");
        assertFalse(button.isEnabled());

        type(login, "demo", "demo123");
        press(login, R.id.com_gamota_btnLogin);
        // The first account has pf appota, os 2, and a token that begins with at- followed by the
        // user id.
        JSONObject account = account(1);
        assertEquals("demo", account.getString("userName"));
        assertEquals("appota", account.getString("pf"));
        assertEquals(2, account.getIntValue("os"));
        assertTrue(account.getString("access_token").startsWith("at-" + account.getString("userID")));
        assertTrue(GameContext.USER_LOGIN);
        // A good login sets USER_LOGIN and closes the screen.
        assertTrue(login.isFinishing());

        // The next login screen has the cached user name.
        assertEquals("demo", ((EditText) view(openLogin(), R.id.com_gamota_editLoginName)).getText().toString());

        // backToLogin tells the engine accountChange, turns GAME_LOGIN on and turns USER_LOGIN
        // off.
        C2Java.backToLogin();
        assertTrue(device.engineGets("accountChange", 5000));
        assertTrue(GameContext.GAME_LOGIN);
        assertFalse(GameContext.USER_LOGIN);
    }

    @Test
    public void noNetworkAndSdkInitFailure() throws Exception {
        device = Ui.play();
        Activity login = openLogin();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, a login attempt shows the no-connection alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, "demo", "demo123");
        press(login, R.id.com_gamota_btnLogin);
        assertEquals(login.getString(R.string.no_network_connection), Ui.message(ShadowAlertDialog.getLatestAlertDialog()));
        // Play now fails offline too; a later wrong password still shows its error.
        press(login, R.id.com_gamota_btnPlay);
        // The saved network is put back so the wrong-password path can be checked again.
        shadowOf(cm).setActiveNetworkInfo(network);
        type(login, "demo", "wrong");
        press(login, R.id.com_gamota_btnLogin);
        assertTrue(device.runUntil(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());

        // With SDK_INIT_FAIL set, popupLogin shows the SDK failure dialog instead.
        GameContext.SDK_INIT_FAIL = true;
        C2Java.popupLogin(1);
        assertTrue(device.runUntil(() -> Ui.showing(DialogEnum.SDK_INIT_FAIL), 5000));
    }

    @Test
    public void playNowKeepsItsGuestAccount() throws Exception {
        device = Ui.play();
        press(openLogin(), R.id.com_gamota_btnPlay);
        JSONObject guest = account(1);
        // Play now creates an account named guest-something, and a second press reuses its user
        // id.
        assertTrue(guest.getString("userName").startsWith("guest"));
        press(openLogin(), R.id.com_gamota_btnPlay);
        assertEquals(guest.getString("userID"), account(2).getString("userID"));
    }

    @Test
    public void facebookAndGoogleLogins() throws Exception {
        device = Ui.play();
        Activity login = openLogin();
        press(login, R.id.com_gamota_btn_fb);
        // The Facebook button asks the Facebook app for a result, and cancelling it shows the
        // canceled toast.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", asked.getPackage());
        shadowOf(login).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.com_gamota_login_facebook_canceled), ShadowToast.getTextOfLatestToast());
        press(login, R.id.com_gamota_btn_fb);
        asked = shadowOf(login).getNextStartedActivityForResult().intent;
        // An OK result with an access token logs in an account whose name starts with facebook.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token-7"));
        assertTrue(account(1).getString("userName").startsWith("facebook"));

        login = openLogin();
        press(login, R.id.com_gamota_layout_gg);
        asked = shadowOf(login).getNextStartedActivityForResult().intent;
        // The Google result carries the email and the name.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("email", "lan@mail.example").putExtra("name", "Lan"));
        // The account's first token asks for consent; once given, the login goes on.
        // The background task asks for it: wait for that request, not for any that is still listed.
        Activity screen = login;
        // peek leaves the request queued so it can be answered next.
        assertTrue(device.runUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null
                && "com.google.android.gms.auth.CONSENT".equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getAction()), 5000));
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(account(2).getString("userName").startsWith("google"));
    }

    @Test
    public void paymentRoleLevelAndShare() throws Exception {
        device = Ui.play();
        press(openLogin(), R.id.com_gamota_btnPlay);
        account(1);
        C2Java.gamePay("gem_100", "100 gems", 20000, "r1", 3);
        C2Java.submitUserInfo(1, "r1", "Hero", "3", "S3", 10, 0, "", "0");
        C2Java.submitUserInfo(3, "r1", "Hero", "3", "S3", 11, 0, "", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // Neither gamePay nor the role reports start any activity here.
        assertEquals(null, shadowOf(device.activity).getNextStartedActivity());
        // The role name from submitUserInfo is kept in the session preferences.
        assertEquals("Hero", SelriFen.sessionPreferences(device.activity).getString("roleName", ""));
        // The second report, at level 11, shows up as a level_up log.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("level_up") && l.msg.contains("11")));

        C2Java.setWeiXinShareFun("t", "c", "/sdcard/shot.png", "", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The first share helper sends ACTION_SEND to the Facebook app; the second targets
        // com.facebook.orca.
        Intent share = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        C2Java.setWeiBoShareFun("t", "c", "/sdcard/shot.png", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.facebook.orca", shadowOf(device.activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void helpSheetForgotPasswordLanguageAndAgeNotice() throws Exception {
        device = Ui.play();
        // Age-warning settings in the config preferences make the next screen show the age logo
        // and the stored message.
        device.activity.getSharedPreferences(GamotaPreferencesHelper.CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean("ageWarning", true).putString("ageWarningMessage", "Only for players over 18").commit();
        Activity login = openLogin();
        assertEquals(View.VISIBLE, view(login, R.id.ln_com_gamota_logo_age18).getVisibility());
        assertEquals("Only for players over 18", ((TextView) view(login, R.id.tvWarningMessage)).getText().toString());
        press(login, R.id.com_gamota_btnPlay);
        account(1);
        // Type 2 stores role r9, Mage, server 5 and S5, which the support address then carries.
        C2Java.submitUserInfo(2, "r9", "Mage", "5", "S5", 1, 0, "", "0");
        shadowOf(Looper.getMainLooper()).idle();

        login = openLogin();
        press(login, R.id.com_gamota_btn_support);
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        // Each click on a sheet item also waits out the one-second guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Item 1 opens the support site with the access token and the role fields as query values;
        // item 0 dials a phone number.
        shadowOf(sheet).clickOnItem(1);
        String site = shadowOf(login).getNextStartedActivity().getDataString();
        assertTrue(site, site.startsWith("https://support.example/?api_key=at-") && site.endsWith("&role_id=r9&role_name=Mage&server_id=5&server_name=S5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(sheet).clickOnItem(0);
        assertEquals("tel:19001234", shadowOf(login).getNextStartedActivity().getDataString());

        // Forgot password opens the in-app browser with the reset address in the url extra.
        press(login, R.id.tvForgotPassword);
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://id.example/forgot_password", browser.getStringExtra("url"));

        assertEquals("Đăng nhập", ((Button) view(login, R.id.com_gamota_btnLogin)).getText().toString());
        ((Spinner) view(login, R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        Intent again = shadowOf(device.activity).getNextStartedActivity();
        Activity english = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals("Log in", ((Button) view(english, R.id.com_gamota_btnLogin)).getText().toString());
    }
}
