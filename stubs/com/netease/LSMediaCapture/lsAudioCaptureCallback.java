// Stand-in for the live push SDK: raw audio frame callback.
package com.netease.LSMediaCapture;

public interface lsAudioCaptureCallback {
    void onAudioCapture(byte[] data, int length);
}
