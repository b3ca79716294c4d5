/*
 * Stand-in for the ArcVoice voice-messaging SDK (com.talkray.arcvoice), which can't be had:
 * only the members that the game calls.
 */
package com.talkray.arcvoice;

public enum ArcError {
    RECORDING_FAILED, PLAYBACK_FAILED, UPLOAD_FAILED, DOWNLOAD_FAILED
}
