/*
 * Wraps a preview-only capture instance from the streaming SDK, created once in the constructor
 * with detailed logging and log upload off. startPreview renders video preview into a given view
 * at medium quality, stopPreview halts it, and orientationChanged passes rotation on to the SDK.
 * The same instance serves every call.
 */
package io.dalnenex.uniplugin_im.live;

import android.content.Context;

import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.render.NeteaseView;

public class Previewer {

    private final lsMediaCapture mLSMediaCapture;

    public Previewer(Context context) {

        lsMediaCapture.LsMediaCapturePara para = new lsMediaCapture.LsMediaCapturePara();
        para.setContext(context.getApplicationContext());
        para.setLogLevel(lsLogUtil.LogLevel.DETAIL);
        para.setUploadLog(false);
        mLSMediaCapture = lsMediaCapture.createPreviewOnly(para);
    }

    public void startPreview(NeteaseView neteaseView) {
        // 1. 开启预览
        lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.MEDIUM;
        mLSMediaCapture.startVideoPreview(neteaseView, true, true, videoQuality, true);
    }

    public void stopPreview() {
        // 3. 停止预览
        mLSMediaCapture.stopVideoPreview();
    }

    public void orientationChanged(int orientation) {
        // 4. 主动调用onConfigurationChanged检查旋转状态
        mLSMediaCapture.onConfigurationChanged();
    }

}
