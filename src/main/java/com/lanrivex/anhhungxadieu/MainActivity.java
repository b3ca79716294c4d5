/*
 * Hosts the game as its Android activity and forwards lifecycle, key, activity-result and
 * configuration events to two receivers: the channel SDK held in sdk and the GameManager
 * singleton. onCreate must run first, because it creates NoneSDK and VietnamAppotaSDK and
 * publishes them through GameContext.ASDK and GameContext.SDK, and most later callbacks
 * dereference sdk. File-chooser results go back to the web view through upload callbacks kept in
 * static fields of GameWebView. Each callback is cleared after it is delivered.
 */
package com.lanrivex.anhhungxadieu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.support.GameWebView;
import shell.thirdpart.AdvertisingSdk;
import shell.thirdpart.LiveShow173;
import shell.thirdpart.ThirdPartSdk;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate, and stays null if onCreate returns early because the activity is finishing.
	 */
	private ThirdPartSdk sdk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameManager.getInstance().onCreate(this);	
		// A relaunch brought to front was finished there: the running instance keeps the SDKs.
		if (isFinishing()) {
			return;
		}
		AdvertisingSdk asdk = new NoneSDK();
		asdk.init(this);
		GameContext.ASDK = asdk;
 		
		sdk = new VietnamAppotaSDK();
		sdk.initSDK(this);
		GameContext.SDK = sdk;
		
		LiveShow173.setInfoListener();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// In each lifecycle callback below, the SDK is notified before GameManager.
		sdk.onStart(this);
		GameManager.getInstance().onStart(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause(this);
		GameManager.getInstance().onPause(getApplicationContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);
		GameManager.getInstance().onResume(getApplicationContext());
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart(this);
		GameManager.getInstance().onRestart(getApplicationContext());
	}
	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop(this);
		GameManager.getInstance().onStop(getApplicationContext());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that runs the game ends the SDK and the process.
		if (GameContext.CONTEXT != this) {
			return;
		}
		sdk.onDestroy(this);
		GameManager.getInstance().onDestroy(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is offered to the SDK, and a true return consumes it. VietnamAppotaSDK always
		// returns true, so the superclass handling is not reached for BACK.
		if(keyCode == KeyEvent.KEYCODE_BACK && sdk.onKeyDown(this, keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameManager.getInstance().onWindowFocusChanged(this, hasFocus);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The framework's onActivityResult runs only when the SDK claims the result.
		// VietnamAppotaSDK returns false here, so it is skipped.
		if(sdk.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		sdk.onActivityResult(this, requestCode, resultCode, data);
		// 文件选择返回
		if(requestCode == GameWebView.FILE_CHOOSER_REQUEST && GameContext.GAME_WEB_VIEW != null && (GameWebView.mUploadMessage != null || GameWebView.mFilePathCallback != null)){
			// A cancelled result, or one with no data, delivers null.
			Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
			// When both callbacks are set, the array-based one takes precedence.
			if(GameWebView.mFilePathCallback != null){
				onActivityResultAboveL(requestCode, resultCode, data);
			}else if(GameWebView.mUploadMessage != null){
				GameWebView.mUploadMessage.onReceiveValue(uri);
				// Cleared so the same callback is not invoked a second time.
				GameWebView.mUploadMessage = null;
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if(requestCode == GameWebView.FILE_CHOOSER_REQUEST && GameWebView.mFilePathCallback != null){
			Uri[] results = null;
			if(resultCode == Activity.RESULT_OK && intent != null){
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				// Multiple selections arrive as ClipData. For example, three picked files give a
				// three-element array.
				if (clipData != null){
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++){
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// When a single data URI is present, it replaces the clip list entirely.
				if(dataString != null){
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
			// Delivered even when null, as on cancel, and then cleared.
			GameWebView.mFilePathCallback.onReceiveValue(results);
			GameWebView.mFilePathCallback = null;
        }
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(this, intent);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdk.onConfigurationChanged(this, newConfig);
		GameManager.getInstance().onConfigurationChanged(newConfig);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		sdk.onSaveInstanceState(outState);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		sdk.onBackPressed();
	}
}
