/*
 * Stand-in for the ArcVoice voice-messaging SDK (com.talkray.arcvoice), which can't be had:
 * only the members that the game calls.
 */
package com.talkray.arcvoice;

import java.util.Map;

public interface ArcVoiceEventHandler {
    void onRegister();

    void onError(ArcError error);

    void onCallStatusUpdate(Map status);

    void onCallDisconnected();

    void onCallConnected();
}
