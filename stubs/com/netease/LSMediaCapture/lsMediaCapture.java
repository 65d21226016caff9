/*
 * Stand-in for the live push SDK's capture: no camera, encoder or streaming server. It keeps the
 * state the callers switch, shows a grey frame in the view it previews into, and answers through
 * the lsMessageHandler on the main looper while it has one.
 */
package com.netease.LSMediaCapture;

import static com.netease.LSMediaCapture.lsMessageHandler.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.LSMediaCapture.video.VideoCallback;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

public class lsMediaCapture {
    private static final String PUSH_URL = "rtmp://[^/\\s]+/\\S+";
    private static final int CAMERA_FPS = 30, TARGET_FPS = 20, AUDIO_BPS = 64000, MAX_ZOOM = 30, MAX_EV = 12;

    public enum StreamType { AUDIO, VIDEO, AV }

    public enum FormatType { RTMP }

    /** Capture size and video bit rate (bps) of each quality. */
    public enum VideoQuality {
        MEDIUM(640, 480, 600000), HIGH(960, 540, 800000), SUPER(1280, 720, 1200000),
        SUPER_HIGH(1280, 720, 1500000), HD1080P(1920, 1080, 3000000);

        final int width, height, bitRate;

        VideoQuality(int width, int height, int bitRate) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
        }
    }

    public static class LsMediaCapturePara {
        Context context;
        lsMessageHandler handler;
        lsLogUtil.LogLevel logLevel;
        boolean uploadLog;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler handler) {
            this.handler = handler;
        }

        public void setLogLevel(lsLogUtil.LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setUploadLog(boolean uploadLog) {
            this.uploadLog = uploadLog;
        }
    }

    public static class LiveStreamingPara {
        private StreamType streamType = StreamType.AV;
        FormatType formatType = FormatType.RTMP;
        String recordPath;
        boolean qosOn;

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        public void setFormatType(FormatType formatType) {
            this.formatType = formatType;
        }

        public void setRecordPath(String recordPath) {
            this.recordPath = recordPath;
        }

        public void setQosOn(boolean qosOn) {
            this.qosOn = qosOn;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private lsMessageHandler handler;
    private LiveStreamingPara streamingPara;
    private String url;
    private NeteaseView view;
    private Intent screenCaptureGrant;
    private VideoQuality quality = VideoQuality.HIGH;
    private boolean previewing, frontCamera, useFilter, scale16x9, initialized, streaming;
    private boolean videoPaused, audioPaused, videoBackground, audioBackground;
    private boolean previewMirror, videoMirror, flash, waterPreview, graffitiPreview, dynamicWaterPreview;
    private int beautyLevel, zoom, exposure;
    private float filterStrength;
    private VideoEffect.FilterType filterType;
    private Bitmap placeholder, waterMark, graffiti;
    private Bitmap[] dynamicWaterMarks;
    private VideoCallback videoCallback;
    private lsAudioCaptureCallback audioCallback;
    private String musicPath;
    private boolean musicLoop, musicPlaying;
    private Runnable speedCalc;

    public lsMediaCapture(LsMediaCapturePara para) {
        handler = para.handler;
    }

    public static lsMediaCapture createPreviewOnly(LsMediaCapturePara para) {
        return new lsMediaCapture(para);
    }

    private void send(int msg, Object obj) {
        main.post(() -> {
            if (handler != null) {
                handler.handleMessage(msg, obj);
            }
        });
    }

    /**
     * Only a dark grey background is shown instead of camera frames; the camera, filter and 16:9
     * choices are just stored.
     */
    public void startVideoPreview(NeteaseView view, boolean frontCamera, boolean useFilter, VideoQuality quality, boolean scale16x9) {
        this.view = view;
        this.frontCamera = frontCamera;
        this.useFilter = useFilter;
        this.quality = quality;
        this.scale16x9 = scale16x9;
        previewing = true;
        if (view != null) {
            view.setBackgroundColor(Color.DKGRAY);
        }
        send(MSG_START_PREVIEW_FINISHED, null);
    }

    public void startScreenCapture(NeteaseView view, Intent grant, VideoQuality quality, boolean scale16x9) {
        screenCaptureGrant = grant;
        startVideoPreview(view, false, false, quality, scale16x9);
    }

    public void stopVideoPreview() {
        previewing = false;
        if (view != null) {
            view.setBackground(null);
        }
    }

    public void destroyVideoPreview() {
        view = null;
        screenCaptureGrant = null;
    }

    /**
     * The keepPreview argument is ignored: preview and streaming state are cleared and the handler
     * is dropped, so later messages reach no one.
     */
    public void uninitLsMediaCapture(boolean keepPreview) {
        stopSpeedCalc();
        streaming = initialized = previewing = musicPlaying = false;
        handler = null;
    }

    public void onConfigurationChanged() {
    }

    public boolean initLiveStream(LiveStreamingPara streamingPara, String url) {
        if (TextUtils.isEmpty(url)) {
            send(MSG_URL_IS_EMPTY, url);
            return false;
        }
        if (!url.matches(PUSH_URL)) {
            send(MSG_URL_FORMAT_NOT_RIGHT, url);
            return false;
        }
        this.streamingPara = streamingPara;
        this.url = url;
        initialized = true;
        return true;
    }

    public void startLiveStreaming() {
        if (!initialized) {
            send(MSG_START_LIVESTREAMING_ERROR, "initLiveStream has not succeeded");
            return;
        }
        streaming = true;
        videoPaused = false;
        send(MSG_START_LIVESTREAMING_FINISHED, null);
        main.removeCallbacks(report);
        main.post(report);
    }

    /** While streaming, a statistics report every second. */
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (streaming) {
                send(MSG_GET_STATICS_INFO, statistics());
                main.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Figures come from the chosen quality and fixed constants, not from measured encoding as in
     * the SDK; networkLevel is always 1.
     */
    private Statistics statistics() {
        Statistics s = new Statistics();
        StreamType type = streamingPara.getStreamType();
        if (type != StreamType.AUDIO && !videoPaused) {
            s.videoEncodeWidth = quality.width;
            s.videoEncodeHeight = quality.height;
            s.videoEncodeFrameRate = TARGET_FPS;
            s.videoRealSendBitRate = quality.bitRate;
        }
        if (type != StreamType.VIDEO && !audioPaused) {
            s.audioRealSendBitRate = AUDIO_BPS;
        }
        s.totalRealSendBitRate = s.videoRealSendBitRate + s.audioRealSendBitRate;
        s.networkLevel = 1;
        return s;
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            send(MSG_STOP_LIVESTREAMING_FINISHED, null);
        }
    }

    public void pauseVideoLiveStream() {
        videoPaused = true;
    }

    public void resumeVideoLiveStream() {
        videoPaused = false;
    }

    public void pauseAudioLiveStream() {
        audioPaused = true;
    }

    public void resumeAudioLiveStream() {
        audioPaused = false;
    }

    public void backgroundVideoEncode(Bitmap placeholder) {
        this.placeholder = placeholder;
        videoBackground = true;
    }

    public void backgroundAudioEncode() {
        audioBackground = true;
    }

    public void resumeVideoEncode() {
        videoBackground = false;
    }

    public void resumeAudioEncode() {
        audioBackground = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        flash = false;
        send(MSG_SWITCH_CAMERA_FINISHED, null);
    }

    /** Only the back camera has a flash. */
    public void setCameraFlashPara(boolean on) {
        if (on && frontCamera) {
            send(MSG_CAMERA_NOT_SUPPORT_FLASH, null);
            return;
        }
        flash = on;
    }

    public void setCameraFocus() {
    }

    public int getCameraMaxZoomValue() {
        return MAX_ZOOM;
    }

    public int getCameraZoomValue() {
        return zoom;
    }

    public void setCameraZoomPara(int zoom) {
        this.zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
    }

    public int getMaxExposureCompensation() {
        return MAX_EV;
    }

    public void setExposureCompensation(int exposure) {
        this.exposure = Math.max(-MAX_EV, Math.min(MAX_EV, exposure));
    }

    public int getCameraWidth() {
        return previewing ? quality.width : 0;
    }

    public int getCameraHeight() {
        return previewing ? quality.height : 0;
    }

    public int getCameraFps() {
        return previewing ? CAMERA_FPS : 0;
    }

    public int getDecimatedFps() {
        return TARGET_FPS;
    }

    public int getRenderFps() {
        return previewing && view != null ? TARGET_FPS : 0;
    }

    public void changeCaptureFormat(VideoQuality quality, boolean scale16x9) {
        this.quality = quality;
        this.scale16x9 = scale16x9;
    }

    public void enableScreenShot() {
        if (previewing) {
            // The screenshot is a blank ARGB bitmap of the capture size, not a captured frame as
            // the SDK gives.
            send(MSG_SCREENSHOT_FINISHED, Bitmap.createBitmap(quality.width, quality.height, Bitmap.Config.ARGB_8888));
        }
    }

    /** No link to measure here: a push URL of the right form is reported as carrying the asked bit rate. */
    public void startSpeedCalc(String url, int bitRate) {
        stopSpeedCalc();
        lsMessageHandler h = handler;
        boolean ok = url != null && url.matches(PUSH_URL);
        if (h != null) {
            speedCalc = () -> h.handleMessage(ok ? MSG_SPEED_CALC_SUCCESS : MSG_SPEED_CALC_FAIL,
                    ok ? url + "\n" + bitRate / 1000 + " kbps" : "bad push url: " + url);
            main.post(speedCalc);
        }
    }

    public void stopSpeedCalc() {
        if (speedCalc != null) {
            main.removeCallbacks(speedCalc);
        }
    }

    public void setPreviewMirror(boolean on) {
        previewMirror = on;
    }

    public void setVideoMirror(boolean on) {
        videoMirror = on;
    }

    /**
     * Beauty and filter settings are only stored here; no effect is applied to any frame, unlike
     * the SDK.
     */
    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setFilterType(VideoEffect.FilterType type) {
        filterType = type;
    }

    /**
     * The video and audio raw-data callbacks are only stored and never called in this stub,
     * whereas the SDK passes captured data to them.
     */
    public void setCaptureRawDataCB(VideoCallback cb) {
        videoCallback = cb;
    }

    public void setAudioRawDataCB(lsAudioCaptureCallback cb) {
        audioCallback = cb;
    }

    /**
     * The rect and position arguments are ignored, and the bitmap is kept but never drawn onto the
     * preview or stream.
     */
    public void setWaterMarkPara(Bitmap bitmap, VideoEffect.Rect rect, int x, int y) {
        waterMark = bitmap;
    }

    /**
     * The rect, position, fps and loop arguments are ignored in the same way, so no frames are
     * animated.
     */
    public void setDynamicWaterMarkPara(Bitmap[] bitmaps, VideoEffect.Rect rect, int x, int y, int fps, boolean loop) {
        dynamicWaterMarks = bitmaps;
    }

    public void setGraffitiPara(Bitmap bitmap, int x, int y) {
        graffiti = bitmap;
    }

    public void setWaterPreview(boolean on) {
        waterPreview = on;
    }

    public void setGraffitiPreview(boolean on) {
        graffitiPreview = on;
    }

    public void setDynamicWaterPreview(boolean on) {
        dynamicWaterPreview = on;
    }

    /** There is no GL thread: the task runs on the main looper. */
    public void postOnGLThread(Runnable task) {
        main.post(task);
    }

    /**
     * No audio is played or mixed into the stream here; only the path, loop flag and playing state
     * are tracked.
     */
    public void startPlayMusic(String path, boolean loop) {
        musicPath = path;
        musicLoop = loop;
        musicPlaying = true;
    }

    public void resumePlayMusic() {
        musicPlaying = musicPath != null;
    }

    public void pausePlayMusic() {
        musicPlaying = false;
    }

    public void stopPlayMusic() {
        musicPath = null;
        musicPlaying = false;
    }
}
