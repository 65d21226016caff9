/*
 * Stand-in for the NERtc RTC SDK engine: no RTC server and no camera. It keeps the state the
 * callers switch and answers join and leave through the callback on the main looper.
 */
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import java.util.HashMap;
import java.util.Map;

public class NERtcEx {
    private static final NERtcEx INSTANCE = new NERtcEx();

    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<Long, Boolean> remoteAudio = new HashMap<>();
    private final Map<Long, NERtcRemoteVideoStreamType> remoteVideo = new HashMap<>();
    private final Map<Long, NERtcVideoView> remoteCanvases = new HashMap<>();
    private NERtcCallback callback;
    private String appKey;
    private String channelName, token;
    private long uid;
    private int audioProfile, audioScenario;
    private boolean localAudio, localVideo, speakerphone, frontCamera = true;
    private NERtcVideoView localCanvas;
    private int sdkInfoUploads;

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, NERtcCallback callback, Object options) throws Exception {
        if (TextUtils.isEmpty(appKey) || this.appKey != null) {
            throw new Exception(this.appKey != null ? "already initialized" : "empty app key");
        }
        this.appKey = appKey;
        this.callback = callback;
    }

    public void release() {
        channelName = token = null;
        appKey = null;
        callback = null;
        localCanvas = null;
        remoteCanvases.clear();
        remoteAudio.clear();
        remoteVideo.clear();
    }

    public void setParameters(NERtcParameters p) {
        parameters.putAll(p.values);
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    /**
     * Always reports success (result 0) on the main looper without contacting any server. The
     * channel id is the name's hash read as an unsigned 32-bit value, or 0 for a null name. The
     * real SDK joins through its server, which supplies the id.
     */
    public int joinChannel(String token, String channelName, long uid) {
        this.token = token;
        this.channelName = channelName;
        this.uid = uid;
        long start = SystemClock.elapsedRealtime();
        long channelId = channelName == null ? 0 : channelName.hashCode() & 0xffffffffL;
        NERtcCallback c = callback;
        if (c != null) {
            new Handler(Looper.getMainLooper()).post(() -> c.onJoinChannel(0, channelId, SystemClock.elapsedRealtime() - start));
        }
        return 0;
    }

    public int leaveChannel() {
        channelName = token = null;
        NERtcCallback c = callback;
        if (c != null) {
            new Handler(Looper.getMainLooper()).post(() -> c.onLeaveChannel(0));
        }
        return 0;
    }

    public int setupLocalVideoCanvas(NERtcVideoView view) {
        localCanvas = view;
        return 0;
    }

    public int setupRemoteVideoCanvas(NERtcVideoView view, long uid) {
        remoteCanvases.put(uid, view);
        return 0;
    }

    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType type, boolean subscribe) {
        if (subscribe) {
            remoteVideo.put(uid, type);
        } else {
            remoteVideo.remove(uid);
        }
        return 0;
    }

    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        remoteAudio.put(uid, subscribe);
        return 0;
    }

    public int enableLocalAudio(boolean enable) {
        localAudio = enable;
        return 0;
    }

    public int enableLocalVideo(boolean enable) {
        localVideo = enable;
        return 0;
    }

    public boolean isSpeakerphoneOn() {
        return speakerphone;
    }

    public int setSpeakerphoneOn(boolean on) {
        speakerphone = on;
        return 0;
    }

    /**
     * Only flips a flag. No camera is opened or switched, unlike the real engine.
     */
    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public void uploadSdkInfo() {
        sdkInfoUploads++;
    }
}
