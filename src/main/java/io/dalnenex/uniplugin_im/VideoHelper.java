/*
 * Wraps the shared NERtcEx engine: the constructor initializes it with the app key read from
 * string resources, setRTCCallback releases and re-initializes it so a new callback takes effect,
 * and the preview and join methods then drive that same engine instance.
 */
package io.dalnenex.uniplugin_im;

import android.content.Context;
import android.util.Log;

import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import uni.dcloud.io.uniplugin_module.R;

public class VideoHelper {
    private final String TAG = getClass().getSimpleName();
    NERtcEx neRTCEx = NERtcEx.getInstance();

    private String APP_KEY;
    private  NERtcCallback callback;
    private final Context context;
    public VideoHelper(Context context){
        this.context = context;
        // APP_KEY must be set before initializeSDK runs, because init reads this field rather than
        // a parameter.
        APP_KEY = context.getString(R.string.app_key);
        initializeSDK(context, callback);
    }
    public void setRTCCallback(NERtcCallback callback){
        this.callback = callback;
        // The engine is released first so that init runs again with the new callback.
        neRTCEx.release();
        initializeSDK(context, callback);
    }

    private void initializeSDK(Context context, NERtcCallback callback) {
        try {
            // Init failures are only logged, so callers get no signal that the engine did not
            // start.
            NERtcEx.getInstance().init(context, APP_KEY, callback,null);
        } catch (Exception e) {
            Log.d(TAG, "SDK初始化失败");
        }
    }

    /* 开启音视频预览画面
     * @param renderer 视频画面控件
     */
    public void startLocalPreview(NERtcVideoView renderer){
        neRTCEx.enableLocalVideo(true);
        neRTCEx.enableLocalAudio(true);
        neRTCEx.setupLocalVideoCanvas(renderer);
    }

    public void joinChannel(String channelName, String token, long uid){
        neRTCEx.joinChannel(token,channelName,uid);
    }
}
