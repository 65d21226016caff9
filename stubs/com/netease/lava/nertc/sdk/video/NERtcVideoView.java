// Stand-in for the NERtc RTC SDK: the view a local or remote video canvas renders into (no real video here).
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.view.View;

public class NERtcVideoView extends View {
    private int scalingType;

    public NERtcVideoView(Context context) {
        super(context);
    }

    public void setScalingType(int scalingType) {
        this.scalingType = scalingType;
    }
}
