/*
 * Stand-in for the iFlytek speech-recognition SDK (com.iflytek.cloud), which can't be had: only the
 * members that the game calls.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
