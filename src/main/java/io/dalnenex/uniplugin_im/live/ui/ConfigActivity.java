package io.dalnenex.uniplugin_im.live.ui;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

import java.io.Serializable;

/**
 * Holds the push settings. Nothing opens a settings screen, so this is not an Activity.
 */
public final class ConfigActivity {

    /**
     * The defaults give an RTMP camera push of audio and video from the front camera with the
     * beauty filter on; only pushUrl must be set.
     */
    public static class PublishParam implements Serializable {
        public String pushUrl;
        public lsMediaCapture.StreamType streamType = lsMediaCapture.StreamType.AV;
        public lsMediaCapture.FormatType formatType = lsMediaCapture.FormatType.RTMP;
        public String recordPath;
        public lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;
        public boolean isScale_16x9 = true;
        public boolean frontCamera = true;
        public boolean useFilter = true;
        public VideoEffect.FilterType filterType = VideoEffect.FilterType.clean;
        public boolean watermark;
        public boolean graffitiOn;
        public boolean qosEnable = true;
        public boolean uploadLog;
    }
}
