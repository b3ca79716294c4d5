/*
 * Exercises voice messages through C2Java: speak() feeds a fake microphone, record() starts and
 * stops a recording and returns the newest setRecordParam engine call, and the tests check that
 * call's format, the pausing and resuming of background music, playback counts and the error
 * codes. Every check reads GameDevice's log of engine calls, counting by prefix, so each wait
 * compares the count against one taken beforehand.
 */
package com.lanrivex.anhhungxadieu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import launcher.GameDevice;
import shell.gamelib.GameContext;
import shell.jni.C2Java;
import shell.support.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /** The microphone: a tone in 320-byte reads, 10 ms each. */
    private static void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read is capped at 320 bytes and filled with 16-bit little-endian samples:
                // 0x0800 (2048) everywhere except every 64th byte, where it is 0x2000 (8192). That
                // gives 5 loud samples out of 160 per read, and 8192 is the peak expected at 408.
                // The condition i + 1 < n leaves a trailing odd byte unwritten.
                int n = Math.min(size, 320);
                for (int i = 0; i + 1 < n; i += 2) {
                    data[offset + i] = 0;
                    data[offset + i + 1] = (byte) (i % 64 == 0 ? 0x20 : 0x08);
                }
                try {
                    // The 10 ms sleep paces reads like a real device: 320 bytes every 10 ms is
                    // 32000 bytes, or 16000 two-byte samples, a second.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
    }

    private static long count(String call) {
        return GameDevice.engineCalls().stream().filter(c -> c.startsWith(call)).count();
    }

    private static String record(GameDevice device) {
        // Taken before recording, so the wait at 393 sees only a call made by this recording.
        long sent = count("setRecordParam ");
        File pcm = new File(GameContext.PATH_SDCARD_RES, "recording.pcm");
        // Deleted so the length check measures only this recording. More than 6000 bytes takes at
        // least 19 reads of 320 bytes, about 190 ms of tone.
        pcm.delete();
        C2Java.startRecording();
        assertTrue(device.runUntil(() -> pcm.length() > 6000, 10000));
        C2Java.stopRecording();
        assertTrue(device.runUntil(() -> count("setRecordParam ") > sent, 10000));
        // reduce keeps the last matching call, the one this recording produced.
        return GameDevice.engineCalls().stream().filter(c -> c.startsWith("setRecordParam ")).reduce((a, b) -> b).get();
    }

    @Test
    public void recordingIsUploadedWithTheFixedTextOrTheTranscript() throws Exception {
        speak();
        GameDevice device = Ui.play();
        assertFalse(GameContext.SPEECH_TRANSLATE);
        String param = record(device);
        assertTrue(param, param.matches("setRecordParam arc://[-0-9a-f]+ [0-9]+ 點擊播放語音"));
        // The first pause of the background music must come before its first resume.
        assertTrue(GameDevice.engineCalls().indexOf("pauseBackGroundMusic") < GameDevice.engineCalls().indexOf("resumeBackGroundMusic"));

        GameContext.SPEECH_TRANSLATE = true;
        param = record(device);
        // With SPEECH_TRANSLATE on, the text becomes the duration in ms and the peak sample, 8192.
        assertTrue(param, param.matches("setRecordParam arc://[-0-9a-f]+ [0-9]+ [0-9]+ms peak 8192"));
    }

    @Test
    public void playbackKeepsTheMusicPausedUntilTheLastEnds() throws Exception {
        speak();
        GameDevice device = Ui.play();
        String url = record(device).split(" ")[1];
        long resumed = count("resumeBackGroundMusic");
        C2Java.playRecording(url);
        C2Java.playRecording(url);
        // Two overlapping plays give two starts and two stops but only one more resume, and the
        // last resume must follow the last pause.
        assertTrue(device.runUntil(() -> count("soundRecordingStop") == 2, 10000));
        assertEquals(2, count("soundRecordingPlayStart"));
        assertEquals(resumed + 1, count("resumeBackGroundMusic"));
        int last = GameDevice.engineCalls().lastIndexOf("resumeBackGroundMusic");
        assertTrue(last > GameDevice.engineCalls().lastIndexOf("pauseBackGroundMusic"));
    }

    @Test
    public void failedUploadAndDownloadAreReported() throws Exception {
        speak();
        GameDevice device = Ui.play();
        // Stopping with no recording started makes the upload fail: error code 1 goes to the
        // engine and the upload-failure toast is shown.
        C2Java.stopRecording();
        assertTrue(device.engineGets("setRecordErrorCode 1", 10000));
        assertEquals(AppUtil.getTextString("toast_record_upload_fial"), ShadowToast.getTextOfLatestToast());

        // An address with no message behind it makes the download fail with error code 2, followed
        // by a download-state call.
        C2Java.playRecording("arc://no-such-message");
        assertTrue(device.engineGets("setRecordErrorCode 2", 10000));
        assertTrue(device.engineGets("setRecordDownLoadState", 10000));
    }
}
