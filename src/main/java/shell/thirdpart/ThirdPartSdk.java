/*
 * Declares what a channel SDK implementation must provide: start-up, login and logout, payment,
 * role reporting, sharing, and forwarding of the host Activity's lifecycle, key, result and
 * configuration events. Most calls take the current Activity. onSaveInstanceState, onBackPressed,
 * handleActivityResult and specialFunctionForChannel do not, so an implementation that needs an
 * Activity there has to keep one from an earlier call.
 */
package shell.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 渠道 SDK 接口
 */
public interface ThirdPartSdk {
	void initSDK(Activity context);

	void ShowKF(Activity context, int x, int y, String roleName);

	void login(Activity context, int type);

	void logout(Activity context);

	void pay(Activity context, String produceId, String produceName, int money, String roleId, int serverId);

	/**
	 * serverId is a String here, while pay takes it as an int.
	 */
	void submitUserInfo(Activity context, int type, String roleId, String roleName, String serverId, String serverName,
			int roleLevel, int vipLevel, String unionName, String balance);

	String getChannelId(Activity context);

	void onStart(Activity context);

	void onPause(Activity context);

	void onResume(Activity context);

	void onRestart(Activity context);

	void onStop(Activity context);

	void onDestroy(Activity context);

	boolean onKeyDown(Activity context, int keyCode, KeyEvent event);

	void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity context, Intent intent);

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Activity context, Configuration newConfig);

	void specialFunctionForChannel(String channelKey, int functionId, String jsonParams);

	void onSaveInstanceState(Bundle outState);

	void onBackPressed();

	void ShareImage(Activity context, String title, String content, String imagePath, byte shareType);

	void fbShareLink(Activity context, String link, String name, String caption, String description, String pic);
}
