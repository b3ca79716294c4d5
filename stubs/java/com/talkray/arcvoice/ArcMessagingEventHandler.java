/*
 * Stand-in for the ArcVoice voice-messaging SDK (com.talkray.arcvoice), which can't be had:
 * only the members that the game calls.
 */
package com.talkray.arcvoice;

public interface ArcMessagingEventHandler {
    void onAudioFileUploadSuccess(String url, String filePath);

    void onAudioFileUploadFailure(String filePath, ArcError error);

    void onAudioFileDownloadSuccess(String url, String filePath);

    void onAudioFileDownloadFailure(String url, String filePath, ArcError error, Exception e);
}
