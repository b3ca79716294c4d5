/*
 * Connects the game's ThirdPartSdk calls to the SelriFen singleton. initSDK sets the channel flags
 * and the SelriFen display options. login registers a callback object and then opens the login
 * view. Logout, pay, role reporting and sharing each map to one SelriFen call. A successful login
 * builds a JSON record of device and account data, URL-encodes it in a task posted to
 * GameContext.HANDLER, and passes it to native code on the GL thread. Logout flips the login flags
 * and signals native code on the same thread.
 */
package com.lanrivex.anhhungxadieu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.GMOSDKCallback;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.thirdpart.ThirdPartSdk;

/**
 * Channel SDK that maps game requests onto SelriFen.
 */
public class VietnamAppotaSDK implements ThirdPartSdk {
	/**
	 * Log tag, set to the fully qualified class name.
	 */
	private String TAG = VietnamAppotaSDK.class.getName();
	
	@Override
	public void initSDK(Activity context) {
		// The channel key is reused later as both pf and biChannel in the login record.
		GameContext.CHANNEL_BI_KEY = "appota";
		GameContext.SPEECH_TRANSLATE = false;
		// Reported as initialised before SelriFen is configured. The welcome and loading view
		// proceeds only after the settings below.
		GameContext.SDK_INIT_SUCCESS = true;
		
		SelriFen.getInstance().setHideWelcomeView(false);
        SelriFen.getInstance().setKeepLoginSession(true);
        SelriFen.getInstance().setSDKButtonVisibility(true);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        
		GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
	}

	@Override
	public void ShowKF(Activity context, int x, int y, String roleName) {
	}

	@Override
	public void login(Activity context, int type) {
		// The callback and context are registered again on every login call, before the view is
		// shown at the end.
		SelriFen.getInstance().configure(context, new GMOSDKCallback() {
            @Override
            public void onCloseLoginView() {
            	
            }
            
			@Override
            public void onPaymentSuccess(GMOPaymentResult paymentResult, final String packageId)  {
            }

            @Override
            public void onUserLoginSuccess(final GMOUserLoginResult userLoginResult) {
            	// GAME_LOGIN and USER_LOGIN are always set as opposites, and onUserLogout flips
            	// them back.
            	GameContext.GAME_LOGIN = false;
    			GameContext.USER_LOGIN = true;

    			// Device data is read from GameContext.CONTEXT, not from the activity passed to
    			// login.
    			String mac = AppUtil.getMacAddress(GameContext.CONTEXT);
    			final String deviceToken = AppUtil.getDeviceId(GameContext.CONTEXT);

    			JSONObject loginInfo = new JSONObject();
    			try {
    				loginInfo.put("pf", GameContext.CHANNEL_BI_KEY);
    				loginInfo.put("os", 2);
    				loginInfo.put("mac", mac);
    				loginInfo.put("deviceToken", deviceToken);
    				loginInfo.put("model", Build.MODEL);
    				loginInfo.put("biChannel", GameContext.CHANNEL_BI_KEY);
    				
    				loginInfo.put("userID", userLoginResult.getUserId());
    				loginInfo.put("userName", userLoginResult.getUserName());
    				loginInfo.put("access_token", userLoginResult.getAccessToken());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			final String loginInfos = loginInfo.toString();
    			GameContext.HANDLER.post(new Runnable() {
    				@Override
    				public void run() {
    					try {
    						// UTF-8 URL encoding turns the JSON into one escaped string before it
    						// crosses to native code. For example, { becomes %7B and a space
    						// becomes +.
    						final String accountStr = URLEncoder.encode(loginInfos, "UTF-8");
    						GameManager.getInstance().runOnGLThread(new Runnable() {
    		    				@Override
    		    				public void run() {
    		    					Java2C.setAccountString(accountStr);
    		    				}
    		    			});
    					} catch (UnsupportedEncodingException e) {
    						// Java guarantees UTF-8 support, so this branch is not expected to
    						// run.
    						Log.e(TAG, e.getMessage());
    					}
    				}
    			});
            }
            
            @Override
            public void onUserLogout(String userName) {
            	GameContext.GAME_LOGIN = true;
    			GameContext.USER_LOGIN = false;
    			// Native accountChange runs on the GL thread, like setAccountString.
    			GameManager.getInstance().runOnGLThread(new Runnable() {
    				@Override
    				public void run() {
    					Java2C.accountChange();
    				}
    			});
            }

			@Override
			public void onShareFacebookSuccess(GMOUserLoginResult result) {
				
			}

			@Override
			public void onShareFacebookFail(GMOUserLoginResult result) {
				
			}

			@Override
			public void onUpdatePhonenumber(String gmoSDKPhone) {
				
			}

			@Override
			public void onGetPhonenumber(String gmoSDKPhone) {
				
			}

			@Override
			public void onClosePaymentView() {
				
			}
        });
       	
        // Opened after configure, so the callback is registered before any login event.
        SelriFen.getInstance().showLoginView();
	}

	@Override
	public void logout(Activity context) {
		SelriFen.getInstance().logout();
	}

	@Override
	public void pay(Activity context, final String produceId, final String produceName, int money, String roleId, int serverId) {
		// The product, price, role and server arguments are all ignored, and SelriFen's own
		// payment view opens. onPaymentSuccess above is empty.
		SelriFen.getInstance().showPaymentView();
	}

	@Override
	public void submitUserInfo(Activity context, int type, String roleId, String roleName, String serverId, String serverName,
			int roleLevel, int vipLevel, String unionName, String balance) {
		// Types 1 and 2 register the role, type 3 reports the level, and other types are dropped.
		// For example, type 3 with roleLevel 40 calls only trackLevel(40).
		if(type == 1 || type == 2){
			SelriFen.getInstance().setRoleWithRoleName(roleName, roleId, serverName, serverId);
		}
		if(type == 3){
			SelriFen.getInstance().trackLevel(roleLevel);
		}
	}

	@Override
	public String getChannelId(Activity context) {
		// No channel id is supplied, so callers receive null.
		return null;
	}

	@Override
	public void onStart(Activity context) {
	}

	@Override
	public void onPause(Activity context) {
	}

	@Override
	public void onResume(Activity context) {
	}

	@Override
	public void onRestart(Activity context) {
	}

	@Override
	public void onStop(Activity context) {
	}

	@Override
	public void onDestroy(Activity context) {
		// MainActivity calls this only from the instance stored in GameContext.CONTEXT.
		SelriFen.getInstance().destroySDK();
	}

	@Override
	public boolean onKeyDown(Activity context, int keyCode, KeyEvent event) {
		// While the game is playing, BACK goes to native code on the UI thread. Otherwise the exit
		// dialog is shown.
		if(GameManager.onGoing(GameManager.GameStatus.PLAYING)){
	        GameContext.CONTEXT.runOnUiThread(new Runnable() {
	            public void run() {
	            	Java2C.keycodeBack();
	            }
	        });
		}else {
			DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
		}
		// Always true, so MainActivity never passes BACK on to the superclass onKeyDown.
		return true;
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent(Activity context, Intent intent) {
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false makes MainActivity skip super.onActivityResult.
		return false;
	}

	@Override
	public void onConfigurationChanged(Activity context, Configuration newConfig) {
	}

	@Override
	public void specialFunctionForChannel(String channelKey, int functionId, String jsonParams) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void ShareImage(Activity context, String title, String content,
			String imagePath, byte shareType) {
		// shareType 3 selects Messenger, and every other value goes to Facebook. title and content
		// are unused.
		if(shareType == 3){
			SelriFen.getInstance().shareScreenMessenger(imagePath);
		}else{
			SelriFen.getInstance().shareScreenFacebook(imagePath);
		}
	}

	@Override
	public void fbShareLink(Activity context, String link, String name, String caption,
			String description, String pic) {

	}
}
