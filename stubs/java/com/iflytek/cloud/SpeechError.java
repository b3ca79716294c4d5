/*
 * Stand-in for the iFlytek speech-recognition SDK (com.iflytek.cloud), which can't be had: only the
 * members that the game calls.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
