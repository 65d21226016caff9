// Stand-in for the live push SDK: the view the capture previews into (no real video here).
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NeteaseView extends View {
    private boolean crop;

    public NeteaseView(Context context) {
        super(context);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void asCrop() {
        crop = true;
    }

    public void asAspect() {
        crop = false;
    }
}
