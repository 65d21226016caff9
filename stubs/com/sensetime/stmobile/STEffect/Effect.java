// Stand-in for the beauty SDK's effect engine: unreachable without a licence, so it does nothing.
package com.sensetime.stmobile.STEffect;

import android.content.Context;

public class Effect {
    public Effect(Context context) {
    }

    public void enableBeautify(boolean on) {
    }

    public void enableFaceAttribute(boolean on) {
    }

    public void enableFilter(boolean on) {
    }

    public void setFilterStyle(String model) {
    }

    public void setFilterStrength(float strength) {
    }

    public void setSticker(String path) {
    }

    public int effect(int pixFormat, byte[] data, int width, int height, int rotation) {
        return 0;
    }

    public void release() {
    }
}
