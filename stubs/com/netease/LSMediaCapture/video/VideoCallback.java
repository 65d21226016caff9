// Stand-in for the live push SDK: raw video frame callback.
package com.netease.LSMediaCapture.video;

public interface VideoCallback {
    int onVideoCapture(byte[] data, int pixFormat, int width, int height, int rotation);
}
