/*
 * Stand-in for the iFlytek speech-recognition SDK (com.iflytek.cloud), which can't be had: only the
 * members that the game calls.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
