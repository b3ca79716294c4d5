/*
 * Stand-in for the iFlytek speech-recognition SDK (com.iflytek.cloud), which can't be had: only the
 * members that the game calls.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Recognition can't be had here: the transcript describes the 16 kHz 16-bit PCM audio it was
 * given (its length and peak level), in the recognizer's word JSON. Callbacks arrive on the main
 * thread.
 */
public class SpeechRecognizer {
    public static final int ERROR_NO_DATA = 10118;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.main.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    initListener.onInit(0);
                }
            }
        });
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int updateLexicon(final String name, String contents, final LexiconListener lexiconListener) {
        parameters.put("lexicon." + name, contents);
        main.post(new Runnable() {
            @Override
            public void run() {
                lexiconListener.onLexiconUpdated(name, null);
            }
        });
        return 0;
    }

    /**
     * The iFlytek SDK calls onBeginOfSpeech, onVolumeChanged and onEndOfSpeech while listening;
     * this stub calls none of them, and the listener hears only one onResult or onError after
     * stopListening.
     */
    public synchronized int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        audio.reset();
        return 0;
    }

    public synchronized int writeAudio(byte[] buffer, int offset, int length) {
        audio.write(buffer, offset, length);
        return 0;
    }

    public synchronized void stopListening() {
        final RecognizerListener l = listener;
        final byte[] pcm = audio.toByteArray();
        listener = null;
        if (l == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (pcm.length < 2) {
                    l.onError(new SpeechError(ERROR_NO_DATA, "no audio"));
                    return;
                }
                int peak = 0;
                for (int i = 0; i + 1 < pcm.length; i += 2) {
                    peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
                }
                // The rate is fixed at 16 kHz whatever sample_rate was set, unlike the iFlytek
                // SDK, which honours it; 32000 bytes give 1000ms.
                long ms = pcm.length / 2 * 1000L / 16000;
                l.onResult(new RecognizerResult(words(ms + "ms", " peak " + peak)), true);
            }
        });
    }

    private static String words(String... words) {
        try {
            JSONArray ws = new JSONArray();
            for (String w : words) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", w))));
            }
            return new JSONObject().put("ws", ws).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
