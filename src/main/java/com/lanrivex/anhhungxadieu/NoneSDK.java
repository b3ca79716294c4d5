/*
 * Implements AdvertisingSdk with empty bodies for all six methods. MainActivity installs it as
 * GameContext.ASDK, so advertising calls made through that field have no effect.
 */
package com.lanrivex.anhhungxadieu;

import android.app.Activity;

import shell.thirdpart.AdvertisingSdk;

public class NoneSDK implements AdvertisingSdk {
	@Override
	public void init(Activity context) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void login(String accountId) {
	}

	@Override
	public void logout() {
	}

	@Override
	public void event(Activity context, String eventKey) {
	}
}
