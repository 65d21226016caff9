/*
 * Runs one push-streaming session on the streaming SDK and reports its progress to a Callback.
 * init must run first: it builds the capture object with this class as its message handler and
 * copies stream type, format, record path and QoS from the PublishParam. startScreenCapture then
 * begins capture, startAV starts or stops the push, handleMessage turns SDK codes into callback
 * calls, and destroy tears everything down and broadcasts "LiveStreamingStopFinished". The flags
 * m_liveStreamingOn, m_startVideoCamera and m_liveStreamingInitFinished are written by the start
 * thread, by SDK messages and by main-thread calls, and they decide what pause, resume and destroy
 * do.
 */
package io.dalnenex.uniplugin_im.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.render.NeteaseView;

import io.dalnenex.uniplugin_im.live.ui.ConfigActivity;

class Publisher implements lsMessageHandler {
    private static final String TAG = "Publisher";
    private Thread mThread;
    private Handler mHandler;
    /**
     * Time of the last accepted startAV call, used to drop calls that come within one second of
     * it. It starts at 0, so the first call always passes.
     */
    private long clickTime;
    private final Callback mCallback;

    private boolean m_liveStreamingOn;
    private boolean m_tryToStopLivestreaming;
    // 表示视频预览是否开启
    private boolean m_startVideoCamera;

    /**
     * When the last audio and video processing errors were shown. While streaming, each kind
     * alerts at most once every ten seconds.
     */
    private long mLastAudioProcessErrorAlertTime;
    private long mLastVideoProcessErrorAlertTime;

    private final ConfigActivity.PublishParam mPublishParam;
    private final Context mContext;
    private lsMediaCapture mLSMediaCapture;
    private boolean m_liveStreamingInitFinished;
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    /**
     * One Intent reused by every notifyFinished call; each call overwrites its extra before
     * broadcasting.
     */
    private Intent mIntentLiveStreamingStopFinished = new Intent("LiveStreamingStopFinished");

    Publisher(Context context, ConfigActivity.PublishParam param, Callback callback) {
        mContext = context;
        mPublishParam = param;
        mHandler = new Handler(Looper.getMainLooper());
        mCallback = callback;
    }

    void init() {
        m_liveStreamingOn = false;
        m_tryToStopLivestreaming = false;

        lsMediaCapture.LsMediaCapturePara para = new lsMediaCapture.LsMediaCapturePara();
        para.setContext(mContext.getApplicationContext());
        para.setMessageHandler(this);
        para.setLogLevel(lsLogUtil.LogLevel.INFO);
        para.setUploadLog(mPublishParam.uploadLog);
        // startScreenCapture uses this object without a null check, so init has to run before it.
        mLSMediaCapture = new lsMediaCapture(para);

        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
        mLiveStreamingPara.setStreamType(mPublishParam.streamType);
        mLiveStreamingPara.setFormatType(mPublishParam.formatType);
        mLiveStreamingPara.setRecordPath(mPublishParam.recordPath);
        mLiveStreamingPara.setQosOn(mPublishParam.qosEnable);
    }

    /**
     * For audio-only streams no capture starts, but m_startVideoCamera is still set, so
     * stopScreenCapture and destroy take their preview-teardown paths in that case as well.
     */
    void startScreenCapture(NeteaseView neteaseview, Intent intent) {
        final boolean isScale_16x9 = mPublishParam.isScale_16x9;
        if (mPublishParam.streamType != lsMediaCapture.StreamType.AUDIO) {
            lsMediaCapture.VideoQuality videoQuality = mPublishParam.videoQuality;
            mLSMediaCapture.startScreenCapture(neteaseview, intent, videoQuality, isScale_16x9);
        }
        m_startVideoCamera = true;
    }

    void stopScreenCapture() {
        if (m_startVideoCamera) {
            // 关闭预览
            mLSMediaCapture.stopVideoPreview();
        }
        m_startVideoCamera = false;
    }

    /**
     * Returns 1 when the call comes less than 1000 ms after the last accepted one, otherwise 0. A
     * 0 does not mean streaming started, because the start runs on a thread and reports failure
     * through the callback. Example: calls at 5000 and 5600 ms give 0 and 1, and a call at 6000 ms
     * is accepted because 6000 - 5000 is not below 1000. Rejected calls leave clickTime unchanged.
     */
    int startAV(boolean start) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - clickTime < 1000) {
            return 1;
        }
        clickTime = currentTime;
        if (start) {
            // A start is ignored while streaming is on or while an earlier start thread is still
            // running.
            if (m_liveStreamingOn) {
                return 0;
            }
            if (mThread != null) {
                return 0;
            }
            mThread = new Thread() {
                @Override
                public void run() {
                    if (!startAVInternal()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null)
                                    mCallback.onPublisherFinishWithError("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。");
                            }
                        });
                    }
                    mThread = null;
                }
            };
            mThread.start();
        } else {
            stopAV();
            return 0;
        }
        return 0;
    }

    private boolean startAVInternal() {
        // A destroy before this runs leaves mLSMediaCapture null, and the start fails.
        m_liveStreamingInitFinished = mLSMediaCapture != null && mLSMediaCapture.initLiveStream(mLiveStreamingPara, mPublishParam.pushUrl);
        if (mLSMediaCapture != null && m_liveStreamingInitFinished) {
            mLSMediaCapture.startLiveStreaming();
            // MSG_START_LIVESTREAMING_FINISHED in handleMessage also sets this flag; setting it
            // here makes it true as soon as the SDK call returns.
            m_liveStreamingOn = true;
            return true;
        }
        return m_liveStreamingInitFinished;
    }

    private void stopAV() {
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopLiveStreaming();
        }
    }

    void onConfigurationChanged() {
        if (mLSMediaCapture != null) {
            // 4. 主动调用onConfigurationChanged检查旋转状态
            mLSMediaCapture.onConfigurationChanged();
        }
    }

    /**
     * Chooses the teardown by state. While streaming, it stops the push, releases any preview,
     * uninitializes with false and broadcasts 2. With only a preview, it releases that,
     * uninitializes with true and broadcasts 1. If init never finished, it broadcasts 1 and
     * releases any capture object. When init finished but streaming is off and no preview ran, no
     * branch runs and the capture object is kept.
     */
    void destroy() {
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            stopAV();
            if (m_startVideoCamera) {
                mLSMediaCapture.stopVideoPreview();
                mLSMediaCapture.destroyVideoPreview();
            }
            mLSMediaCapture.uninitLsMediaCapture(false);
            mLSMediaCapture = null;
            notifyFinished(2);
        } else if (mLSMediaCapture != null && m_startVideoCamera) {
            mLSMediaCapture.stopVideoPreview();
            mLSMediaCapture.destroyVideoPreview();
            mLSMediaCapture.uninitLsMediaCapture(true);
            mLSMediaCapture = null;
            notifyFinished(1);
        } else if (!m_liveStreamingInitFinished) {
            notifyFinished(1);
            if (mLSMediaCapture != null) {
                mLSMediaCapture.uninitLsMediaCapture(true);
                mLSMediaCapture = null;
            }
        }
        if (m_liveStreamingOn) {
            m_liveStreamingOn = false;
        }

    }

    /**
     * Sends the shared Intent to any receiver registered for "LiveStreamingStopFinished". The
     * extra carries 2 after destroy tore down a live push and 1 otherwise.
     */
    private void notifyFinished(int i) {
        mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished", i);
        mContext.sendBroadcast(mIntentLiveStreamingStopFinished);
    }

    void backPressed() {
        // Stays set until init runs again, and it stops pause from switching the stream to
        // background encoding.
        m_tryToStopLivestreaming = true;
    }

    /**
     * While streaming, video streams keep sending the given bitmap and audio-only streams switch
     * to background audio. Nothing happens after backPressed or when not streaming.
     */
    void pause(Bitmap bitmap) {
        if (mLSMediaCapture != null && !m_tryToStopLivestreaming && m_liveStreamingOn) {
            if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
                mLSMediaCapture.backgroundVideoEncode(bitmap);
            } else {
                mLSMediaCapture.backgroundAudioEncode();
            }
        }
    }

    void resume() {
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
                mLSMediaCapture.resumeVideoEncode();
            } else {
                mLSMediaCapture.resumeAudioEncode();
            }
        }
    }

    @Override
    public void handleMessage(int message, Object obj) {
        Log.d(TAG, "handleMessage: " + message);
        // Case labels mix literal codes with constants inherited from lsMessageHandler; the
        // literal ones are identified only by their log or error text. Only the first group and
        // the final forward test mCallback for null.
        switch (message) {
            case 0:
            case 1:
            case 2:
                if (mCallback != null) {
                    mCallback.onPublisherFinishWithError("初始化直播出错，正在退出当前界面");
                }
                break;
            case MSG_START_LIVESTREAMING_ERROR:
                mCallback.onPublisherError("开始直播出错：" + obj);
                mCallback.onPublisherStopped(1);
                m_liveStreamingOn = false;
                break;

            case 4:
                if (m_liveStreamingOn) {
                    mCallback.onPublisherError("MSG_STOP_LIVESTREAMING_ERROR  停止直播出错");
                    mCallback.onPublisherStopped(1);
                    m_liveStreamingOn = false;
                }
                break;

            case 5:
                if (m_liveStreamingOn) {
                    // Example: an audio error at t=0 alerts and stores 0, one at 4000 ms is
                    // dropped, and one at 10000 ms alerts again because the test is >=.
                    if (System.currentTimeMillis() - mLastAudioProcessErrorAlertTime >= 10 * 1000) {
                        mCallback.onPublisherError("音频处理出错");
                        mLastAudioProcessErrorAlertTime = System.currentTimeMillis();
                    }
                }
                break;
            case 6:
                if (m_liveStreamingOn) {
                    if (System.currentTimeMillis() - mLastVideoProcessErrorAlertTime >= 10 * 1000) {
                        mCallback.onPublisherError("视频处理出错");
                        mLastVideoProcessErrorAlertTime = System.currentTimeMillis();
                    }
                }
                break;
            case 7:
                Log.i(TAG, "test: in handleMessage, MSG_START_PREVIEW_ERROR");
                mCallback.onPublisherError("无法打开相机，可能没有相关的权限或者自定义分辨率不支持");
                break;

            case 8:
                Log.i(TAG, "test: in handleMessage, MSG_RTMP_URL_ERROR");
                mCallback.onPublisherFinishWithError("MSG_RTMP_URL_ERROR，推流已停止,正在退出当前界面");
                break;

            case 12:

                mCallback.onPublisherFinishWithError("无法开启；录音，可能没有相关的权限");
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_RECORD_ERROR");
                break;
            case 13:
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_SAMPLE_RATE_NOT_SUPPORT_ERROR");

                break;
            case 14:
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_PARAMETER_NOT_SUPPORT_BY_HARDWARE_ERROR");

                break;
            case 15:
                Log.i(TAG, "test: in handleMessage, MSG_NEW_AUDIORECORD_INSTANCE_ERROR");

                break;
            case 16:
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_START_RECORDING_ERROR");

                break;
            case 17:

                mCallback.onPublisherError("MSG_QOS_TO_STOP_LIVESTREAMING");

                Log.i(TAG, "test: in handleMessage, MSG_QOS_TO_STOP_LIVESTREAMING");
                break;

            case MSG_START_PREVIEW_FINISHED:
                Log.i(TAG, "test: MSG_START_PREVIEW_FINISHED");
                break;
            case MSG_START_LIVESTREAMING_FINISHED:
                Log.i(TAG, "test: MSG_START_LIVESTREAMING_FINISHED");
                mCallback.onPublisherStarted();
                m_liveStreamingOn = true;
                break;

            case MSG_STOP_LIVESTREAMING_FINISHED: {
                Log.i(TAG, "test: MSG_STOP_LIVESTREAMING_FINISHED");
                mCallback.onPublisherStopped(0);
                m_liveStreamingOn = false;
                notifyFinished(1);
                break;
            }

            case 26: {
                Log.i(TAG, "test: in handleMessage: MSG_STOP_VIDEO_CAPTURE_FINISHED");
                break;
            }

            case 28: {
                Log.i(TAG, "test: in handleMessage: MSG_STOP_AUDIO_CAPTURE_FINISHED");
                break;
            }

            case MSG_CAMERA_NOT_SUPPORT_FLASH: {
                mCallback.onPublisherError("不支持闪光灯");
                break;
            }
            // obj must be a Statistics here. Its figures go into a Bundle under FR, VBR, ABR, TBR,
            // networkLevel and resolution, the last as width and height joined by " x ", such as
            // "1280 x 720". The raw object also goes to onPublisherStatics.
            case MSG_GET_STATICS_INFO:
                Message msg = Message.obtain(mHandler, MSG_GET_STATICS_INFO);
                Statistics statics = (Statistics) obj;
                Bundle data = new Bundle();
                data.putInt("FR", statics.videoEncodeFrameRate);
                data.putInt("VBR", statics.videoRealSendBitRate);
                data.putInt("ABR", statics.audioRealSendBitRate);
                data.putInt("TBR", statics.totalRealSendBitRate);
                data.putInt("networkLevel", statics.networkLevel);
                data.putString("resolution", statics.videoEncodeWidth + " x " + statics.videoEncodeHeight);
                msg.setData(data);
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
                mCallback.onPublisherStatics(statics);
                break;
            case 36: {

                mCallback.onPublisherError("MSG_BAD_NETWORK_DETECT");
                break;
            }
            case 9: {

                mCallback.onPublisherFinishWithError("MSG_URL_NOT_AUTH  直播地址不合法");
                break;
            }
            case MSG_URL_FORMAT_NOT_RIGHT: {

                mCallback.onPublisherFinishWithError("MSG_URL_FORMAT_NOT_RIGHT");
                break;
            }
            case MSG_URL_IS_EMPTY:
                mCallback.onPublisherFinishWithError("推流url为空");
                break;
        }

        // Runs after the switch for every code, handled or not, so onPublisherMessage also sees
        // the raw code and object.
        if (mCallback != null) {
            mCallback.onPublisherMessage(message, obj);
        }
    }

    /**
     * Receives the publisher's events. Only the start failure from startAV is posted to the main
     * thread; the rest come on whatever thread calls handleMessage.
     */
    public interface Callback {
        /**
         * 直播推流成功
         */
        void onPublisherStarted();

        /**
         * 直播停止
         *
         * @param i 0:正常停止；1：非正常停止
         */
        void onPublisherStopped(int i);

        void onPublisherMessage(int code, Object object);

        void onPublisherStatics(Statistics statics);

        void onPublisherError(String error);

        /**
         * Used for errors whose texts tell the user the current screen is being left, such as
         * init, URL and audio-record failures; onPublisherError carries the rest.
         */
        void onPublisherFinishWithError(String error);
    }
}
