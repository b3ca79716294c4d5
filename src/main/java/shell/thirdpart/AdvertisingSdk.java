/*
 * Contract for an advertising or analytics SDK: init, lifecycle forwarding, account login and
 * logout, and events.
 */
package shell.thirdpart;

import android.app.Activity;

/**
 * 广告/统计 SDK 接口
 */
public interface AdvertisingSdk {
	void init(Activity context);

	void onResume();

	void onPause();

	void login(String accountId);

	void logout();

	void event(Activity context, String eventKey);
}
