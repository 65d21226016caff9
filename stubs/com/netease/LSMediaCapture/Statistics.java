// Stand-in for the live push SDK: one statistics report of the push (bit rates in bps).
package com.netease.LSMediaCapture;

public class Statistics {
    public int videoEncodeFrameRate;
    public int videoRealSendBitRate;
    public int audioRealSendBitRate;
    public int totalRealSendBitRate;
    public int networkLevel;
    public int videoEncodeWidth;
    public int videoEncodeHeight;

    @Override
    public String toString() {
        return "fps: " + videoEncodeFrameRate + "\nvideo: " + videoRealSendBitRate + "\naudio: " + audioRealSendBitRate
                + "\ntotal: " + totalRealSendBitRate + "\nnetwork: " + networkLevel
                + "\nresolution: " + videoEncodeWidth + " x " + videoEncodeHeight;
    }
}
