/*
 * Runs the sign-in screen and each login route it offers: username and password, one-tap quick
 * login, Facebook, Google Sign-In, and Google through device accounts or a web OAuth dialog. Each
 * route ends in a NetworkOperator call whose JSON reply succeeds only when "status" is true and
 * "error_code" is 0. Success stores the session in encryptedPreferences, logs a Firebase event,
 * posts a GMOUserLoginResult under "LoginSuccess" on the EventBus and finishes the host activity.
 * The loginType field is shared: most routes set it before their backend call, and the success
 * code reads it to label the session and the event. The Facebook and Google Sign-In screens report
 * back through onActivityResult.
 */
package com.selrifen.v5.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrifen.v5.GMOSDKEventTracking;
import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.libs.bottomsheet.BottomSheet;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.customtabsclient.CustomTabsActivityHelper;
import com.selrifen.v5.libs.customtabshelper.CustomTabsHelperFragment;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.facebook.CallbackManager;
import com.selrifen.v5.libs.facebook.FacebookCallback;
import com.selrifen.v5.libs.facebook.FacebookException;
import com.selrifen.v5.libs.facebook.login.LoginManager;
import com.selrifen.v5.libs.facebook.login.LoginResult;
import com.selrifen.v5.libs.fancybuttons.FancyButton;
import com.selrifen.v5.libs.kayvannj.PermissionUtil;
import com.selrifen.v5.libs.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.GetAccessTokenGoogle;
import com.selrifen.v5.network.GoogleAuthService;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BrowserActivity;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Besides drawing the screen, the fragment is the Facebook login callback and the Google API
 * connection-failure listener. It gets onSuccess, onCancel and onError once results pass through
 * callbackManager. Its connection-failure method does nothing.
 */
public class LoginFragment extends BaseFragment implements
        FacebookCallback<LoginResult>,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag, also passed to the CancelableCallback instances of the Google backend calls.
     */
    private static final String TAG = "GamotaSDK_" + LoginFragment.class.getSimpleName();
    /**
     * Used by each CustomTabsHelperFragment.open call in showHelp when a Custom Tab can't be
     * shown. It hands the URI to any app that handles ACTION_VIEW. If no app exists, the exception
     * is only printed and the tap does nothing visible.
     */
    private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback = new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * View references, assigned in onCreateView and null before it runs, which is why every
     * listener that touches them is also set up there.
     */
    private EditText editUserName;
    private EditText editPassword;
    private FancyButton btnSupport;
    private Button btnLogin;
    private FancyButton btnLoginFacebook;
    private FancyButton btnLoginAppotaID;
    private Button btnPlayNow;
    /**
     * Facebook's LoginManager delivers its result to this fragment only after onActivityResult
     * passes the activity result into this manager.
     */
    private CallbackManager callbackManager;
    private GamotaPreferencesHelper preferenceHelper;
    /**
     * One progress dialog shared by every route. It is shown just before a backend call and
     * dismissed in that call's callbacks. The isShowing checks keep a second show from stacking on
     * one already visible.
     */
    private ProgressDialog progressDialog;
    private NetworkOperator networkOperator;
    private CustomTabsIntent mCustomTabsIntent;
    private CustomTabsHelperFragment mCustomTabsHelperFragment;
    private LinearLayout layoutAge18;
    private ImageView logoAge18;
    private TextView tvWarningMessage;


    private Spinner spinner;

    private TextView tvForgotPassword;
    private PermissionUtil.PermissionRequestObject mRequestObject;
    /**
     * Time of the last accepted click, shared by all buttons here and by the help sheet, so a tap
     * on any of them within 1000 ms of an accepted tap on another is dropped. Example: login is
     * accepted at 5000 ms and Facebook is tapped at 5600 ms; 600 < 1000, so the Facebook tap is
     * ignored and the stored time stays 5000.
     */
    private long mLastClickTime = 0;
    /**
     * Label of the route in progress. login, quickLogin, loginFacebook and the Google button
     * overwrite it, and loginSuccess writes it into the session and the event name.
     */
    private String loginType = "login_appota";
    /**
     * True only while a Play Now login runs. On a rejected reply, login() then resets the stored
     * quick-login data and asks the server for a new account instead of showing the message.
     */
    private boolean isQuickLogin = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private LinearLayout lnLoginGoogle;
    private TextView tvLoginGoogle;
    private GoogleApiClient mGoogleApiClient;

    // google account
    private AccountManager mAccountManager;
    /**
     * Filled by getAccountNames in the same order as the names it returns, so a position chosen in
     * the account list indexes straight into this array.
     */
    private Account[] accounts;

    private boolean mIntentInProgress;
    private ConnectionResult mConnectionResult;
    private SignInButton signinButton;
    private boolean signedInUser;
    /**
     * Email of the account from the last successful Google Sign-In. It is kept so the token
     * request can be repeated for that account after the consent screen returns RESULT_OK.
     */
    private String googleAccountName;

    /**
     * Request code for the Google Sign-In screen. REQ_SIGN_IN_REQUIRED below marks the consent
     * screen started from RetrieveTokenTask, and onActivityResult tells the two apart by these
     * values.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int REQ_SIGN_IN_REQUIRED = 55664;

    /**
     * Parts of the web OAuth request, joined into the URL without encoding, so the scope is
     * written already percent-encoded with %20 for the space. The client id and redirect URI are
     * sent again in TokenGet's code exchange, where OAuth requires the redirect URI to match the
     * one used here.
     */
    private String oauth_url = "https://accounts.google.com/o/oauth2/v2/auth";
    private String oauth_client_id = "YOUR_GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    private String oauth_responce_type = "code";
    private String oauth_scope = "openid%20email";
    private String oauth_redirect_uri = "http://localhost";

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void initVariables() {
        // Custom Tabs setup: the helper fragment is attached to this one. The intent built here,
        // with a blue toolbar, no title and a hiding URL bar, is the one showHelp opens support
        // pages with.
        mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(this);
        mCustomTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(mContext, R.color.blue))
                .setShowTitle(false)
                .build();

        // NetworkOperator and GamotaPreferencesHelper are shared instances initialised with this
        // context. onCreateView reads preferenceHelper straight away, so these must be set before
        // the view is built.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext);

        callbackManager = CallbackManager.Factory.create();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);

        // Registers this fragment as the receiver of Facebook login results, which reach
        // onSuccess, onCancel or onError below.
        LoginManager.getInstance().registerCallback(callbackManager, this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login, container, false);
        ButterKnife.bind(this, mParent);
        editUserName = ButterKnife.findById(mParent, R.id.com_gamota_editLoginName);
        editPassword = ButterKnife.findById(mParent, R.id.com_gamota_editPassword);
        btnSupport = ButterKnife.findById(mParent, R.id.com_gamota_btn_support);
        btnLogin = ButterKnife.findById(mParent, R.id.com_gamota_btnLogin);
        btnLoginFacebook = ButterKnife.findById(mParent, R.id.com_gamota_btn_fb);
        btnLoginAppotaID = ButterKnife.findById(mParent, R.id.com_gamota_btn_appota_vi);
        btnPlayNow = ButterKnife.findById(mParent, R.id.com_gamota_btnPlay);
        layoutAge18 = ButterKnife.findById(mParent, R.id.ln_com_gamota_logo_age18);
        logoAge18 = ButterKnife.findById(mParent, R.id.com_gamota_logo_age18);
        tvWarningMessage = ButterKnife.findById(mParent, R.id.tvWarningMessage);

        tvForgotPassword = ButterKnife.findById(mParent, R.id.tvForgotPassword);

        tvLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_tv_gg);
        lnLoginGoogle = ButterKnife.findById(mParent, R.id.com_gamota_layout_gg);

        // The listener is attached before setSelection, so selecting the stored language also
        // reaches onItemSelected. That position maps back to the language already stored, so
        // nothing changes. Position 0 stands for "vi" and 1 for "en"; any other stored value
        // leaves the spinner's default.
        spinner = ButterKnife.findById(mParent, R.id.spinner);
        spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
        spinner.getBackground().setColorFilter(Color.parseColor("#6C6D6F"), PorterDuff.Mode.SRC_ATOP);
        if (preferenceHelper.getLang().equals("vi")) {
            spinner.setSelection(0);
        } else if (preferenceHelper.getLang().equals("en")) {
            spinner.setSelection(1);
        }

        // Email is requested because handleSignInResult uses the account's email as the account
        // name for the token request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // This client is only used by signIn to build the sign-in intent.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Lists assets/fonts and applies Roboto-Medium to the Google label only when the file is
        // there. Any failure, including the asset listing throwing, leaves the default typeface.
        try {
            boolean fontExist = Arrays.asList(mContext.getResources().getAssets().list("fonts")).contains("Roboto-Medium.ttf");
            if (fontExist) {
                Typeface roboto = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
                tvLoginGoogle.setTypeface(roboto);
            }
        } catch (Exception e) {
            //ignore this
        }

        // The age banner is hidden first and shown only when the stored flag is set. A stored
        // image URL is then loaded with the avatar drawable as placeholder and error image;
        // without one, the bundled age18 drawable is used.
        boolean isAge18 = preferenceHelper.getAgeWarningStatus();
        layoutAge18.setVisibility(View.GONE);
        if (isAge18) {
            layoutAge18.setVisibility(View.VISIBLE);
            tvWarningMessage.setText(preferenceHelper.getAgeWarningMessage());
            if (!TextUtils.isEmpty(preferenceHelper.getAgeWarningImage())) {
                Picasso.with(mContext)
                        .load(preferenceHelper.getAgeWarningImage())
                        .placeholder(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .into(logoAge18);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.age18)
                        .placeholder(R.drawable.age18)
                        .into(logoAge18);
            }
        }

        // Opens the in-app browser at the stored forgot-password address, or at the built-in
        // default when none is stored.
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String webForgotPassword = "https://id.example/forgot_password";
                if (!TextUtils.isEmpty(preferenceHelper.getSupportForgotPassword())) {
                    webForgotPassword = preferenceHelper.getSupportForgotPassword();
                }

                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("title", mContext.getString(R.string.com_gamota_forgot));
                intent.putExtra("url", webForgotPassword);
                mContext.startActivity(intent);
            }
        });

        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });

        // Prefills the username that loginSuccess saved after the last username-and-password
        // login. The Facebook, Google and Play Now buttons clear that cache.
        if (!TextUtils.isEmpty(preferenceHelper.getCacheLoginSessionUsername())) {
            editUserName.setText(preferenceHelper.getCacheLoginSessionUsername());
        }

        // The login button needs both fields, so both share one watcher.
        TextWatcher loginFieldsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only while both fields hold text. The username prefill
                // above runs before this watcher is attached, so the button keeps the state set by
                // the layout until the user types.
                if (TextUtils.isEmpty(editUserName.getText()) || TextUtils.isEmpty(editPassword.getText())) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        };
        editUserName.addTextChangedListener(loginFieldsWatcher);
        editPassword.addTextChangedListener(loginFieldsWatcher);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops a tap that comes less than 1000 ms after the last accepted tap on any
                // button here.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Marks this as a manual login, so a rejected reply shows the server message
                // rather than resetting quick-login data.
                isQuickLogin = false;
                login(editUserName.getText().toString(), editPassword.getText().toString());
            }
        });

        btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Forgets the cached username so the next screen won't prefill it from an earlier
                // password login.
                preferenceHelper.clearCacheLoginSessionUsername();
                loginFacebook();
            }
        });

        lnLoginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                preferenceHelper.clearCacheLoginSessionUsername();
                // The label is set now because signIn only starts the sign-in screen. The backend
                // call, and the loginSuccess that records the label, come later through
                // onActivityResult and RetrieveTokenTask.
                loginType = "login_google";
                signIn();
            }
        });

        btnPlayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                preferenceHelper.clearCacheLoginSessionUsername();
                // When both a quick-login username and password are stored, the password is
                // Base64-decoded and sent through the normal login call with isQuickLogin set.
                // Otherwise the server is asked to create a quick account. login() resets
                // loginType to "login_appota", so a stored-credential quick login is labelled as a
                // normal login.
                isQuickLogin = true;

                if (!TextUtils.isEmpty(preferenceHelper.getQuickLoginUsername()) &&
                        !TextUtils.isEmpty(preferenceHelper.getQuickLoginPassword())) {
                    byte[] decodeValue = Base64.decode(preferenceHelper.getQuickLoginPassword(), Base64.DEFAULT);
                    login(preferenceHelper.getQuickLoginUsername(), new String(decodeValue));
                } else {
                    quickLogin();
                }
            }
        });

        // This button is hidden. Its handler builds an authorization request and opens it in the
        // in-app browser. Because the parts are joined without encoding, the redirect URI is
        // written already percent-encoded.
        btnLoginAppotaID.setVisibility(View.GONE);
        btnLoginAppotaID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String redirect_uri = "http%3A%2F%2Fsso.example%3A90%2Ftest%3Fabc%3Dxyz%26xyz%3Dabc";
                String endpoint = "https://login.example/oauth/request_token";
                String client_id = "abc123456";
                String response_type = "code";
                String scope = "user.info";
                String state = "";
                String lang = "vi";
                String urlRequest = endpoint + "?" +
                        "client_id=" + client_id + "&" +
                        "response_type=" + response_type + "&" +
                        "redirect_uri=" + redirect_uri +
                        "&scope=" + scope +
                        "&state=" + state +
                        "&lang=" + lang;
                Log.e("test", urlRequest);
                redirectBrowser("Login", urlRequest);
            }
        });

        // Checks whether the given package is installed; the answer is only logged and nothing
        // else uses it.
        boolean isAppInstalled = Util.appInstalledOrNot("com.choinhe.atruyen", mContext);

        if (isAppInstalled) {
            Log.i("installed_sdk", "ok");
        } else {
            Log.i("installed", "not");
        }

        return mParent;
    }

    /**
     * Opens the in-app browser with the same title and url extras that the forgot-password link
     * uses.
     */
    private void redirectBrowser(String title, String url) {
        Intent intent = new Intent(getContext(), BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        getContext().startActivity(intent);
    }

    /**
     * Shows the support sheet built from menu_support. The value passed as which is the chosen
     * menu item's id and picks the action. Every web link goes through Custom Tabs with
     * mCustomTabsFallback.
     */
    private void showHelp() {
        new BottomSheet.Builder(getActivity())
                .title("SelriFen 5.1.28p7")
                .sheet(R.menu.menu_support)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same click time as the screen's buttons, so a sheet tap right
                        // after a button tap is dropped.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        if (which == R.id.com_gamota_action_call) {
                            // ACTION_DIAL only fills in the stored number; the user still places
                            // the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + preferenceHelper.getSupportPhone()));
                            startActivity(intent);
                        } else if (which == R.id.com_gamota_action_website) {

                            String urlSupport = preferenceHelper.getSupportWebsite();
                            String websiteSupport = urlSupport;
                            // When a session exists, the website link carries the access token,
                            // role and server values as encoded query parameters, with "00000" for
                            // any role or server value never stored. Example: token "a b" with
                            // nothing else stored gives urlSupport +
                            // "?api_key=a%20b&role_id=00000&role_name=00000&server_id=00000&server_name=00000".
                            if (encryptedPreferences.getBoolean("isLogin", false)) { // true is login

                                String access_token = encryptedPreferences.getString("accessToken", "");
                                String roleID = encryptedPreferences.getString("roleId", "00000");
                                String roleName = encryptedPreferences.getString("roleName", "00000");
                                String serverID = encryptedPreferences.getString("serverId", "00000");
                                String serverName = encryptedPreferences.getString("serverName", "00000");

                                websiteSupport = urlSupport + "?" +
                                        "api_key=" + Uri.encode(access_token) + "&" +
                                        "role_id=" + Uri.encode(roleID) + "&" +
                                        "role_name=" + Uri.encode(roleName) + "&" +
                                        "server_id=" + Uri.encode(serverID) + "&" +
                                        "server_name=" + Uri.encode(serverName);
                            }

                            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(websiteSupport), mCustomTabsFallback);
                        } else if (which == R.id.com_gamota_action_fbgroup) {
                            // The remaining items open their stored addresses as they are, without
                            // added parameters.
                            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportFbGroup()), mCustomTabsFallback);
                        } else if (which == R.id.com_gamota_action_fan_page) {
                            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportFanpage()), mCustomTabsFallback);
                        } else if (which == R.id.com_gamota_action_messager) {
                            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportMessenger()), mCustomTabsFallback);
                        } else if (which == R.id.com_gamota_action_forgot) {
                            CustomTabsHelperFragment.open(getActivity(), mCustomTabsIntent, Uri.parse(preferenceHelper.getSupportForgotPassword()), mCustomTabsFallback);
                        }
                    }
                }).show();
    }

    /**
     * Username-and-password login, also used by Play Now with stored credentials. With no network
     * it posts the message under "LoginError" on the EventBus, the only route that does, and shows
     * a dialog. Otherwise it shows the progress dialog, sets loginType and sends the credentials.
     */
    private void login(final String username, final String password) {
        if (Util.isNetworkConnected(mContext) == false) {
            EventBus.getDefault().post(getString(R.string.no_network_connection), "LoginError");
            ErrorNotifier.showErrorDialog(mContext, getString(R.string.no_network_connection));
        } else {
            if (progressDialog != null && progressDialog.isShowing() == false) {
                progressDialog.show();
            }
            this.loginType = "login_appota";
            this.networkOperator.login(username, password, new CancelableCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    // A null parse result only closes the progress dialog, with no message.
                    JSONObject jsonObject = JsonUtil.getResponseData(response);

                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("error_code");

                            // Both keys must exist, or the catch below shows the generic error. On
                            // success the payload under "data" is used when present, otherwise the
                            // whole object.
                            if (status && code == 0) {

                                if (jsonObject.has("data")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                }

                                loginSuccess(jsonObject);
                            } else {
                                // A rejected quick login drops the stored device id, quick-login
                                // credentials and update flag, then asks the server for a fresh
                                // quick account. quickLogin never calls back into login, so this
                                // can't loop.
                                if (isQuickLogin) {
                                    preferenceHelper.clearGmoDeviceId();
                                    preferenceHelper.clearQuickLoginUsername();
                                    preferenceHelper.clearQuickLoginPassword();
                                    preferenceHelper.clearForceUpdateInfoQuickLogin();

                                    quickLogin();
                                } else {
                                    ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            // Missing keys here or inside loginSuccess land in this catch and show
                            // the generic error.
                            e.printStackTrace();
                            ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    progressDialog.dismiss();
                    error.printStackTrace();
                    ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                }
            });
        }
    }

    /**
     * Needs access_token, user_id, username and email in the payload. A missing key throws while
     * the editor chain is still being built, so apply never runs and nothing is stored. The
     * Firebase event uses "login_normal" for "login_appota" and loginType as is otherwise. Only a
     * username-and-password login refreshes the cached session id and name, read back from the
     * values just stored.
     */
    private void loginSuccess(JSONObject jsonObject) throws JSONException {
        encryptedPreferences.edit()
                .putString("accessToken", jsonObject.getString("access_token"))
                .putString("userId", jsonObject.getString("user_id"))
                .putString("userName", jsonObject.getString("username"))
                .putString("userEmail", jsonObject.getString("email"))
                .putString("loginType", loginType)
                .putBoolean("isLogin", true)
                .apply();

        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(jsonObject.getString("username"));
        result.setLoginType(loginType);
        result.setUserId(jsonObject.getString("user_id"));
        result.setEmail(jsonObject.getString("email"));
        result.setAccessToken(jsonObject.getString("access_token"));
        result.setPackageName(mContext.getPackageName());

        String keyLogEvent = loginType;

        if (loginType.equals("login_appota")) {
            keyLogEvent = "login_normal";
        }

        trackEventLogin(keyLogEvent, jsonObject.getString("user_id"));

        EventBus.getDefault().post(result, "LoginSuccess");

        if (loginType.equals("login_appota")) {
            preferenceHelper.setCacheLoginSessionUserID(encryptedPreferences.getString("userId", ""));
            preferenceHelper.setCacheLoginSessionUsername(encryptedPreferences.getString("userName", ""));
        }

        getActivity().finish();
    }

    /**
     * Thin wrapper that passes the shared analytics instance to GMOSDKEventTracking.
     */
    private void trackEventLogin(String keyLogEvent, String user_id) {
        GMOSDKEventTracking.trackEventLogin(mFirebaseAnalytics, keyLogEvent, user_id);
    }

    /**
     * Asks the server for a quick account. The reply's "data" is an array whose first entry holds
     * the user and a nested "token" object. This route stores the session itself rather than
     * through loginSuccess, so it also saves "shouldUpdateInfo" and "firstLogin". It never updates
     * the cached username, and its event key stays "login_quick".
     */
    private void quickLogin() {
        if (!Util.isNetworkConnected(mContext)) {
            ErrorNotifier.showErrorDialog(mContext, getString(R.string.no_network_connection));
        } else {
            if (progressDialog != null && progressDialog.isShowing() == false) {
                progressDialog.show();
            }
            this.loginType = "login_quick";
            this.networkOperator.quickLogin(new CancelableCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    JSONObject jsonObject = JsonUtil.getResponseData(response);

                    if (jsonObject != null) {
                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("error_code");

                            if (status && code == 0) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // An empty array counts as failure and shows the server message.
                                if (array.length() > 0) {
                                    JSONObject object = array.getJSONObject(0);
                                    JSONObject token = object.getJSONObject("token");

                                    encryptedPreferences.edit()
                                            .putString("accessToken", token.getString("access_token"))
                                            .putString("userId", object.getString("user_id"))
                                            .putString("userName", object.getString("username"))
                                            .putString("userEmail", object.getString("email"))
                                            .putString("loginType", loginType)
                                            .putBoolean("shouldUpdateInfo", object.getBoolean("require_update_password"))
                                            .putBoolean("isLogin", true)
                                            .putInt("firstLogin", jsonObject.getInt("first_login"))
                                            .apply();

                                    GMOUserLoginResult result = new GMOUserLoginResult();
                                    result.setUserName(object.getString("username"));
                                    result.setLoginType(loginType);
                                    result.setUserId(object.getString("user_id"));
                                    result.setEmail(object.getString("email"));
                                    result.setAccessToken(token.getString("access_token"));
                                    result.setPackageName(mContext.getPackageName());
                                    // track event login
                                    trackEventLogin(loginType, object.getString("user_id"));

                                    EventBus.getDefault().post(result, "LoginSuccess");

                                    getActivity().finish();
                                } else {
                                    ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                                }
                            } else {
                                ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // A network failure here shows the no-network message, where the other routes
                    // show the generic error.
                    error.printStackTrace();
                    progressDialog.dismiss();
                    ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
                }
            });
        }
    }

    /**
     * Sets the label and opens Facebook login with read permissions. The outcome returns via
     * onActivityResult, callbackManager and the callback methods below.
     */
    private void loginFacebook() {
        if (Util.isNetworkConnected(mContext) == false) {
            ErrorNotifier.showErrorDialog(mContext, getString(R.string.no_network_connection));
        } else {
            loginType = "login_facebook";
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(
                    "public_profile", "email", "user_friends"));
        }
    }

    /**
     * Facebook sign-in succeeded: its access token is handed to the backend, which does the actual
     * login.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        String fbToken = loginResult.getAccessToken().getToken();
        loginToFacebook(fbToken);
    }

    @Override
    public void onCancel() {
        ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_login_facebook_canceled));
    }

    /**
     * Shows the same canceled message as onCancel; the error itself is only printed.
     */
    @Override
    public void onError(FacebookException error) {
        error.printStackTrace();
        ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_login_facebook_canceled));
    }

    /**
     * Logs in to the backend with a Facebook access token.
     *
     * @param token Facebook access token
     */
    private void loginToFacebook(String token) {
        // Same reply handling as login(), without the quick-login retry; the network was already
        // checked in loginFacebook.
        if (progressDialog != null && progressDialog.isShowing() == false) {
            progressDialog.show();
        }

        this.networkOperator.loginFacebook(token, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                JSONObject jsonObject = JsonUtil.getResponseData(response);

                if (jsonObject != null) {

                    try {
                        boolean status = jsonObject.getBoolean("status");
                        int code = jsonObject.getInt("error_code");
                        if (status && code == 0) {
                            if (jsonObject.has("data")) {
                                jsonObject = jsonObject.getJSONObject("data");
                            }

                            loginSuccess(jsonObject);
                        } else {
                            ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                error.printStackTrace();
                ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
            }
        });
    }

    /**
     * Every result first goes to callbackManager, whatever its code, so Facebook results are
     * handled there. RC_SIGN_IN is read whatever resultCode is, because the sign-in result in the
     * intent says whether it worked. The consent screen triggers a new token request only on
     * RESULT_OK. Request code 88 from OnTokenAcquired matches neither branch, so its result only
     * reaches callbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == REQ_SIGN_IN_REQUIRED && resultCode == Activity.RESULT_OK) {
            // The user gave the consent that the token asked for: ask for the token again.
            new RetrieveTokenTask().execute(googleAccountName);
        }
    }

    /**
     * Login google
     */
    private void loginGoogle() {
        // With no Google account on the device this falls back to the web OAuth dialog. A single
        // account is used directly; with several, a list is shown and the tapped position picks
        // the matching entry in accounts. The token request asks for the email and profile scopes
        // with empty options, and OnTokenAcquired runs on a Handler of the calling thread.
        String[] accountNames = getAccountNames();
        if (accountNames.length == 0) {
            showLoginGoogleWeb();
        } else if (accountNames.length == 1) {
            progressDialog.show();
            Bundle options = new Bundle();
            mAccountManager.getAuthToken(
                    accounts[0],                // Account retrieved using getAccountsByType()
                    "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile",
                    options,                        // Authenticator-specific options
                    getActivity(),                  // Your activity
                    new OnTokenAcquired(),          // Callback called when a token is successfully acquired
                    new Handler()                   // Handler on which the callback runs
            );
        } else {
            new MaterialDialog.Builder(mContext)
                    .items(accountNames)
                    .title(R.string.com_gamota_choose_google_account)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            progressDialog.show();
                            Bundle options = new Bundle();
                            mAccountManager.getAuthToken(
                                    accounts[which],                // Account retrieved using getAccountsByType()
                                    "oauth2:https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/userinfo.profile",
                                    options,                        // Authenticator-specific options
                                    getActivity(),                  // Your activity
                                    new OnTokenAcquired(),          // Callback called when a token is successfully acquired
                                    new Handler()                   // Handler on which the callback runs
                            );
                        }
                    }).show();
        }
    }

    /**
     * Also refreshes mAccountManager and accounts as a side effect, so it must run before either
     * is used. names[i] is the name of accounts[i], which keeps list positions and accounts in
     * step. No Google accounts gives an empty array.
     */
    private String[] getAccountNames() {
        mAccountManager = AccountManager.get(mContext);
        accounts = mAccountManager.getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    /**
     * The response from the request
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        /**
         * When the bundle carries KEY_INTENT the user still has to act, so that screen is started.
         * Otherwise the token is checked with a call through GoogleAuthService and then sent to
         * the backend. Cancellation, authenticator and I/O errors only close the progress dialog,
         * with no message.
         */
        @Override
        public void run(final AccountManagerFuture<Bundle> result) {
            // Get the result of the operation from the AccountManagerFuture.
            try {

                // The token is a named value in the bundle. The name of the value
                // is stored in the constant AccountManager.KEY_AUTHTOKEN.
                Intent launch = (Intent) result.getResult().get(AccountManager.KEY_INTENT);

                if (launch != null) {
                    startActivityForResult(launch, 88); //Here 88 is any number
                } else {
                    final String googleToken = result.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    // A fresh Retrofit without converters is enough here because the call returns
                    // a raw ResponseBody.
                    Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.googleapis.com").build();
                    GoogleAuthService service = retrofit.create(GoogleAuthService.class);

                    Call<ResponseBody> call = service.auth(googleToken);

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // The body is read only to complete the check and its content is
                                // not used. An IOException while reading stops the login with just
                                // the dialog closed.
                                response.body().string();

                                networkOperator.loginGoogle(googleToken, new CancelableCallback<ResponseBody>(TAG) {
                                    @Override
                                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

                                        progressDialog.dismiss();
                                        JSONObject jsonObject = JsonUtil.getResponseData(response);

                                        if (jsonObject != null) {

                                            try {
                                                boolean status = jsonObject.getBoolean("status");
                                                int code = jsonObject.getInt("error_code");
                                                if (status && code == 0) {
                                                    if (jsonObject.has("data")) {
                                                        jsonObject = jsonObject.getJSONObject("data");
                                                    }

                                                    loginSuccess(jsonObject);
                                                } else {
                                                    ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        progressDialog.dismiss();
                                        ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                                    }
                                });

                            } catch (IOException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                        }
                    });
                }

            } catch (OperationCanceledException | AuthenticatorException | IOException e1) {
                progressDialog.dismiss();
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the Google OAuth page in a web dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showLoginGoogleWeb() {
        // The query is joined without encoding; the fields were written already encoded where
        // needed.
        String loginGG = oauth_url + "?" +
                "client_id=" + oauth_client_id + "&" +
                "response_type=" + oauth_responce_type + "&" +
                "scope=" + oauth_scope + "&" +
                "redirect_uri=" + oauth_redirect_uri;

        // Full-screen dialog hosting a WebView with JavaScript on and the user agent set to
        // "Android". It closes when the OAuth redirect arrives or access is denied.
        final Dialog oauthDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar);
        oauthDialog.setContentView(R.layout.login_google_web);
        WebView web = oauthDialog.findViewById(R.id.webView);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUserAgentString("Android");
        web.loadUrl(loginGG);
        web.setWebViewClient(new WebViewClient() {
            // authComplete stops a second code exchange when the same redirect page reports
            // finished more than once.
            boolean authComplete = false;
            Intent resultIntent = new Intent();
            String authCode;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url.contains("?code=") && authComplete != true) {

                    Uri uri = Uri.parse(url);
                    authCode = uri.getQueryParameter("code");
                    Log.d(TAG, "CODE received");

                    authComplete = true;
                    oauthDialog.dismiss();
                    new TokenGet(authCode).execute();
                } else if (url.contains("error=access_denied")) {
                    Log.d(TAG, "ACCESS_DENIED_HERE");
                    authComplete = true;
                    ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                    oauthDialog.dismiss();

                }
            }
        });
        oauthDialog.setTitle(R.string.com_gamota_login_google_port);
        oauthDialog.show();
    }

    /**
     * Language picker. Position 0 means "vi", 1 means "en", and any other position falls back to
     * "vi". Only a change from the stored language saves it, posts it under
     * "ChangeLanguageSuccess" and finishes the activity. The shown item, the spinner's first
     * child, is recolored on each selection. Example: with "fr" stored, onCreateView selects
     * nothing, so a reported position 0 maps to "vi", which differs, and the activity finishes.
     */
    private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, int pos,
                                   long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_logout));

            String lang = "vi";
            if (pos == 0) {
                lang = "vi";
            } else if (pos == 1) {
                lang = "en";
            }

            if (preferenceHelper.getLang().equals(lang) == false) {
                preferenceHelper.setLang(lang);
                EventBus.getDefault().post(lang, "ChangeLanguageSuccess");
                getActivity().finish();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Required by the listener interface; connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Starts the Google Sign-In screen; its result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A failed sign-in is only logged, with no message. On success the email becomes the account
     * name, saved for a retry after consent, and the token is fetched off the main thread. The
     * progress dialog appears only once a token exists.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, fetch a token for the account.
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e(TAG, "display name: " + acct.getDisplayName());

            googleAccountName = acct.getEmail();
            new RetrieveTokenTask().execute(acct.getEmail());
        }
    }

    /**
     * Fetches an OAuth token for an account name in the background, since GoogleAuthUtil.getToken
     * blocks, then logs in to the backend with it.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            String scopes = "oauth2:profile email";
            String token = null;
            try {
                token = GoogleAuthUtil.getToken(mContext, accountName, scopes);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // When the user must first grant consent, the consent screen is started and the
                // token stays null, so onPostExecute also shows the error toast. After RESULT_OK,
                // onActivityResult runs this task again for googleAccountName.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);
            // A null token, from any of the three failures above, ends the route with the generic
            // error.
            if (accessToken == null) {
                ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                return;
            }
            if (progressDialog != null && progressDialog.isShowing() == false) {
                progressDialog.show();
            }

            networkOperator.loginGoogle(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    JSONObject jsonObject = JsonUtil.getResponseData(response);

                    if (jsonObject != null) {

                        try {
                            boolean status = jsonObject.getBoolean("status");
                            int code = jsonObject.getInt("error_code");
                            if (status && code == 0) {
                                if (jsonObject.has("data")) {
                                    jsonObject = jsonObject.getJSONObject("data");
                                }

                                loginSuccess(jsonObject);
                            } else {
                                ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                        }
                    }

                    // Here the dialog is dismissed only after the reply is handled, so it is still
                    // showing while loginSuccess finishes the activity.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Throwable error) {
                    progressDialog.dismiss();
                    ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                }
            });
        }
    }

    /**
     * Exchanges the web OAuth code for a token, then logs in to the backend with it. The code
     * comes through the constructor, so execute is called without arguments.
     */
    private class TokenGet extends AsyncTask<String, String, JSONObject> {
        private String authCode;

        private ProgressDialog pDialog;

        public TokenGet(String authCode) {
            this.authCode = authCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Its own dialog covers the exchange and can be closed with back but not by a tap
            // outside. The shared progressDialog takes over for the backend call.
            pDialog = new ProgressDialog(mContext);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // POSTs the code, client id, redirect URI and grant type to Google's token endpoint
            // through GetAccessTokenGoogle. Any exception or a null result returns null.
            try {
                GetAccessTokenGoogle jParser = new GetAccessTokenGoogle();
                HashMap<String, String> params = new HashMap<>();
                params.put("code", authCode);
                params.put("client_id", oauth_client_id);
                params.put("client_secret", "");
                params.put("redirect_uri", oauth_redirect_uri);
                params.put("grant_type", "authorization_code");
                JSONObject json = jParser.makeHttpRequest("https://accounts.google.com/o/oauth2/token", "POST", params);

                if (json != null) {
                    Log.d("JSON result", "token response received");
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // A null result shows the no-network message. A reply without "access_token" throws
            // JSONException, which is only printed, so the user sees nothing.
            if (json != null) {
                try {
                    String tok = json.getString("access_token");

                    progressDialog.show();
                    networkOperator.loginGoogle(tok, new CancelableCallback<ResponseBody>(TAG) {

                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            JSONObject jsonObject = JsonUtil.getResponseData(response);

                            if (jsonObject != null) {

                                try {
                                    boolean status = jsonObject.getBoolean("status");
                                    int code = jsonObject.getInt("error_code");
                                    if (status && code == 0) {
                                        if (jsonObject.has("data")) {
                                            jsonObject = jsonObject.getJSONObject("data");
                                        }

                                        loginSuccess(jsonObject);
                                    } else {
                                        ErrorNotifier.showErrorToast(mContext, jsonObject.getString("message"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            progressDialog.dismiss();
                            ErrorNotifier.showErrorToast(mContext, getString(R.string.com_gamota_error));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ErrorNotifier.showErrorToast(mContext, getString(R.string.no_network_connection));
            }
        }
    }
}
