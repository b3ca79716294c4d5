/*
 * Records voice clips, uploads them through the ArcVoice service, optionally turns them into text
 * with the iFlytek recognizer, and plays back downloaded clips, reporting each step to the native
 * game engine through Java2C. register must run first, because it creates the recognizer and the
 * audio recorder that the other methods use. A recording goes from startRecording to stopRecording
 * to the upload callback, then to either transcription or a fixed label, and ends in
 * Java2C.setRecordParam with the upload URL, the duration and the text. Playback goes from
 * playRecording to the download callback to the playback-finished callback, with queue counting
 * pending playbacks so background music resumes only when none remain. Callbacks post engine calls
 * onto the GL thread through GameManager.
 */
package shell.gamelib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcMessagingEventHandler;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcVoice;
import com.talkray.arcvoice.ArcVoiceEventHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import shell.jni.Java2C;
import shell.support.AppUtil;

/**
 * Single shared instance whose fields carry one recording's data from callback to callback; a
 * second recording started before the first finishes overwrites audioText, audioLength and
 * audioUploadUrl.
 */
public class GameSpeechManager {
    private final String arc_app_id = "YOUR_ARC_APP_ID";

    private final String arc_app_credentials = "YOUR_ARC_APP_CREDENTIALS";

    private static GameSpeechManager INSTANCE;

    protected static final String Tag = GameSpeechManager.class.getSimpleName();

    private ArcVoice.AudioRecorder audioRecord;

    private Activity context;

    /**
     * Local file that downloaded clips are saved to and played from.
     */
    private String audiolocalpath = String.format("%s%s", GameContext.PATH_SDCARD_RES, "olo");

    /**
     * The recorder writes the compressed clip here, and stopRecording uploads this file.
     */
    private String arc_audio_path = GameContext.PATH_SDCARD_RES + "recording.tmf";

    /**
     * Raw PCM copy of the same recording, read for transcription; a path ending in recording.tmf
     * becomes recording.pcm.
     */
    private String pcmAudioFilePath = arc_audio_path.replace(".tmf", ".pcm");

    /**
     * Wall-clock start in milliseconds, used by stopRecording to compute audioLength.
     */
    private long record_time_start;

    private int audioLength;

    private String audioUploadUrl;

    /**
     * Collects recognizer text for the current clip; stopRecording clears it before each upload.
     */
    private String audioText = "";

    private final int recordErrorCode = 1;

    private final int playErrorCode = 2;

    private final int errorCode3 = 3;

    private final int errorCode4 = 4;

    private final int errorCode5 = 5;

    /**
     * Holds one entry per playRecording call, removed when playback finishes or the download
     * fails; background music resumes only when it is empty.
     */
    public Queue<Integer> queue = new LinkedList();

    // 科大讯飞 语音转文字
    private SpeechRecognizer speechRecognizer;

    private InitListener mInitListener;


    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GameSpeechManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new GameSpeechManager();

        return INSTANCE;
    }

    public void register(Activity context)
    {
        this.context = context;
        //科大讯飞语音转文字初始化
        String Key = AppUtil.readAssetsFile(context, "yyKey", "utf-8");
        // Sets up the speech utility with the key read from the yyKey asset before any recognizer
        // is created.
        SpeechUtility.createUtility(context, "appid" + Key);
        // mInitListener was already assigned by the instance initializer below, so it is not null
        // here.
        speechRecognizer = SpeechRecognizer.createRecognizer(context, mInitListener);

        // Clock-based user id in the range 0 to 99999; for example, a time ending in 1234567 gives
        // 34567.
        String user_id = String.valueOf(System.currentTimeMillis() % 100000);
        ArcVoice.getInstance().register(context, arc_app_id, arc_app_credentials, ArcRegion.BEIJING,
                user_id, eventHandler, audiolocalpath, arcMessagingEventHandler);

        // This one handler receives recording failures and playback results for every clip.
        audioRecord = ArcVoice.getInstance().getAudioRecorder(audioRecorderHandler);
        audioRecord.setAudioPlayVolume(1);
    }

    //科大讯飞语音转文字的监听类

    {
        // When init succeeds (code 0), it selects the cloud engine and UTF-8 text and uploads the
        // word asset as a user lexicon; the result of that update is ignored.
        mInitListener = new InitListener() {

            @Override
            public void onInit(int code) {
                if (code == 0) {
                    String contents = AppUtil.readAssetsFile(context, "word", "utf-8");
                    speechRecognizer.setParameter("engine_type", "cloud");
                    speechRecognizer.setParameter("text_encoding","utf-8");
                    speechRecognizer.updateLexicon("userword", contents, new LexiconListener() {
                        @Override
                        public void onLexiconUpdated(String lexiconId, SpeechError error) {
                        }
                    });
                }
            }
        };
    }

    public RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Each partial result is parsed and appended, so a result that arrives in several
            // parts builds the full text in order.
            audioText +=  AppUtil.parseGrammarResult(results.getResultString());

            // Only the last part sends the URL, duration and text to the engine.
            if(isLast){
                GameManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Java2C.setRecordParam(audioUploadUrl, audioLength, audioText);
                    }
                });
            }

        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onError(SpeechError error) {
            // Recognition failures are reported with the recording error code 1.
            recordingError(recordErrorCode, error.getErrorDescription());
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onBeginOfSpeech() {
        }
    };

    private ArcVoice.AudioRecorderHandler audioRecorderHandler = new ArcVoice.AudioRecorderHandler() {
        @Override
        public void onAudioRecordingStartSuccess(String filePath) {

        }

        @Override
        public void onAudioRecordingFailed(String filePath, ArcError arcError) {
            String msg = String.format("filePath:%s; argError:%s", filePath, arcError.name());
            recordingError(recordErrorCode, msg);
        }

        @Override
        public void onAudioPlaybackFinished(String filePath, boolean argError) {
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Removes this playback's entry if there is one; music resumes only when no
                    // other playback is still pending.
                    if (!queue.isEmpty()) {
                        queue.remove();
                    }

                    if (queue.isEmpty()) {
                        Java2C.resumeBackGroundMusic();
                    }

                    // The engine is told playback stopped whether or not other playbacks remain.
                    Java2C.soundRecordingStop();
                }
            });
        }

        @Override
        public void onAudioPlaybackFailed(String filePath, ArcError arcError) {
            String msg = String.format("filePath:%s; argError:%s", filePath, arcError.name());
            recordingError(playErrorCode, msg);
        }
    };

    ArcMessagingEventHandler arcMessagingEventHandler = new ArcMessagingEventHandler() {

        @Override
        public void onAudioFileUploadSuccess(final String url, final String filePath) {

            // Recomputes the PCM path from arc_audio_path, which gives the same value as the field
            // initializer.
            pcmAudioFilePath = arc_audio_path.replace(".tmf", ".pcm");

            // Stored for the later setRecordParam call, which may come from the recognizer's
            // callback.
            audioUploadUrl = url;

            // With translation on, the PCM file is transcribed; otherwise a fixed label is sent as
            // the text right away.
            if (GameContext.SPEECH_TRANSLATE) {
                byte[] pcmAudioBytes = AppUtil.readFile(pcmAudioFilePath);
                // With an empty PCM file this branch skips transcription and makes no
                // setRecordParam call.
                if(pcmAudioBytes.length>0){
                    // Splits the audio into chunks of 3 × 1024 = 3072 bytes for streaming to the
                    // recognizer.
                    ArrayList<byte[]> audio_list = AppUtil.splitBuffer(pcmAudioBytes, pcmAudioBytes.length, 1024 * 3);
                    audioConvertText(audio_list);
                }
            } else {
                audioText = "點擊播放語音";
                GameManager.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Java2C.setRecordParam(audioUploadUrl, audioLength, audioText);
                    }
                });
            }

        }

        @Override
        public void onAudioFileUploadFailure(String filePath, ArcError arcError) {
            String msg = String.format("filePath:%s; argError:%s", filePath, arcError.name());
            recordingError(recordErrorCode, msg);

            // Besides the error code sent to the engine, the user sees a short toast.
            Toast.makeText(context,  AppUtil.getTextString("toast_record_upload_fial"), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAudioFileDownloadSuccess(String url, String filePath) {
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Java2C.setRecordDownLoadState();
                    Java2C.soundRecordingPlayStart();
                }
            });

            // Plays from audiolocalpath, the same target that playRecording passed to
            // downloadArcAudioFile.
            audioRecord.startPlayingAudioRecording(audiolocalpath);
        }

        @Override
        public void onAudioFileDownloadFailure(String url, String filePath, ArcError argError, Exception e) {
            String msg = e.getMessage();
            recordingError(playErrorCode, msg);

            // Clears the pending entry and the download state like a finished playback, but does
            // not call soundRecordingStop.
            GameManager.getInstance().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (!queue.isEmpty()) {
                        queue.remove();
                    }

                    Java2C.setRecordDownLoadState();

                    if (queue.isEmpty()) {
                        Java2C.resumeBackGroundMusic();
                    }
                }
            });

        }
    };

    /**
     * Logs msg and passes only the numeric code (1 for recording, 2 for playback) to the engine on
     * the GL thread.
     */
    private void recordingError(final int errorCode, String msg) {
        Log.e(Tag, msg);
        GameManager.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Java2C.setRecordErrorCode(errorCode);
            }
        });
    }

    //录制语音转文字
    private void audioConvertText(final ArrayList<byte[]> buffers)
    {
        // Runs on its own thread because the feed loop sleeps between chunks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //设置语音传递文本基本参数
                speechRecognizer.setParameter("domain", "iat");
                speechRecognizer.setParameter("language", "zh_cn");
                speechRecognizer.setParameter("accent", "mandarin");
                // Audio is supplied through writeAudio below rather than taken from a device
                // source.
                speechRecognizer.setParameter("audio_source", "-1");
                //开始识别
                speechRecognizer.startListening(recognizerListener);
                //发送音频流
                for (int i = 0;i<buffers.size();i++)
                {
                    speechRecognizer.writeAudio(buffers.get(i), 0, buffers.get(i).length);
                    try {
                        // Waits 15 ms between chunks to pace the stream; an interrupt is only
                        // logged and the loop carries on.
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        Log.e(Tag, e.getMessage());
                    }
                }

                // Ends the audio input; results arrive afterwards through recognizerListener.
                speechRecognizer.stopListening();
            }
        }).start();

    }


    //开始录音
    public void startRecording() {
        record_time_start = System.currentTimeMillis();
        GameManager.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Music is paused while recording; stopRecording resumes it.
                Java2C.pauseBackGroundMusic();
            }
        });

        // Records both files at once: the compressed one for upload and the PCM one for
        // transcription.
        audioRecord.startRecordingAudio( arc_audio_path, pcmAudioFilePath );
    }

    //结束录音
    public void stopRecording() {
        GameManager.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Java2C.resumeBackGroundMusic();
            }
        });

        // Clears the previous text so onResult starts fresh for this clip.
        audioText = "";

        // Stops any clip still playing before the recording is ended.
        audioRecord.stopPlayingAudioRecording();

        audioRecord.stopRecordingAudio();

        ArcVoice.getInstance().uploadArcAudioFile(arc_audio_path);

        // Duration in milliseconds; for example, a start at 1000 and a stop at 3500 give 2500.
        audioLength = (int) (System.currentTimeMillis() - record_time_start);
    }

    //开始播放录音
    public void playRecording(String downloadPath) {
        GameManager.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Java2C.pauseBackGroundMusic();
            }
        });

        // Added before the download starts, so the download-failure or playback-finished callback
        // has an entry to remove.
        queue.add(1);

        ArcVoice.getInstance().downloadArcAudioFile(
                downloadPath, audiolocalpath);
    }

    public void StopPlayRecordSound()
    {
        // Stops the current playback; the queue is not changed here.
        audioRecord.stopPlayingAudioRecording();
    }

    /**
     * Only logs registration and call events.
     */
    ArcVoiceEventHandler eventHandler = new ArcVoiceEventHandler() {
        @Override
        public void onRegister() {
            Log.i(Tag, "----------------- onRegister");
        }

        @Override
        public void onError(ArcError arg0) {
            Log.i(Tag, "----------------- onError");
        }

        @Override
        public void onCallStatusUpdate(Map arg0) {
            Log.i(Tag, "----------------- onCallStatusUpdate");
        }

        @Override
        public void onCallDisconnected() {
            Log.i(Tag, "----------------- onCallDisconnected");
        }

        @Override
        public void onCallConnected() {
            Log.i(Tag, "----------------- onCallConnected");
        }
    };
}
