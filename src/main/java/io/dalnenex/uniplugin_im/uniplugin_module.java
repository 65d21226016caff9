/*
 * Exposes JS-callable methods for a uni-app page: it opens native 1v1, live-audience and
 * live-anchor screens, drives a VOD file upload, and initializes push. Page options go to the
 * activity as a JSON string, and each page's JS callback is kept in its own field. Results come
 * back through two routes: ActionCallback instances handed to the activities, and onActivityResult
 * matched by request code. Both keep the JS callback alive, so one callback can receive many
 * events. Upload state lives in the shared uploader field plus static progress counters, so the
 * control and state methods only work after uploadAsyncFunc has created a client.
 */
package io.dalnenex.uniplugin_im;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dalnenex.uniplugin_im.live.ui.AudienceActivity;
import io.dalnenex.uniplugin_im.live.ui.LiveStreamingActivity;
import io.dalnenex.uniplugin_im.playerkit.common.log.LogUtil;

public class uniplugin_module extends UniModule {
    String TAG = "TestModule";

    /**
     * Request codes let onActivityResult tell which screen returned; REQUEST_CODE_LIVE_ANCHOR is
     * matched there even though gotoLiveAnchorRoom passes no code itself.
     */
    public static int REQUEST_CODE=1000;
    public static int REQUEST_CODE_1V1=1001;
    public static int REQUEST_CODE_LIVE_ANCHOR=1002;
    public static int REQUEST_CODE_LIVE_AUDIENCE=1003;

    /**
     * Each page callback is replaced by every call of its goto method that passes a non-null
     * callback; an earlier one stays in place otherwise.
     */
    private UniJSCallback callback1v1;
    private UniJSCallback callbackLiveAnchor;
    private UniJSCallback callbackLiveAudience;
    /**
     * Null until uploadAsyncFunc runs; each later call replaces it, so pause, resume and stop act
     * on the newest client.
     */
    VODUploadClient uploader;
    private final String JSON_TAG = "JSON";
    /**
     * Static, so the double-click window is shared by every module instance.
     */
    private static long lastClickTime;
    public static boolean VOD_RECORD_UPLOAD_PROGRESS_ENABLED = true;
    /**
     * Written by onUploadProgress just before asyncFuncUploadState reads them, so each progress
     * event reports the latest pair.
     */
    private static long uploadedSize;
    private static long totalSize;
    private UniJSCallback callbackUploadAsync;
    public static String guestUid = "";
    @UniJSMethod(uiThread = true)
    public void gotoNativePage( ) {
        if (mUniSDKInstance != null && (mUniSDKInstance.getContext()instanceof Activity)) {
            Toast.makeText(mUniSDKInstance.getContext(),"gotoNativePage",Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent,REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent sends nothing to JS, even for a known request code.
        if(data == null){
            return;
        }
        if(requestCode ==REQUEST_CODE_1V1){
            String callbackText=data.getStringExtra("appCallBack");
            JSONObject jo = new JSONObject();
            jo.put("appCallBack",callbackText);
            callback1v1.invokeAndKeepAlive(jo);
        } else if(requestCode == REQUEST_CODE_LIVE_ANCHOR){
            String callbackText=data.getStringExtra("appCallBack");
            // Only the anchor branch drops a result without an appCallBack extra; the other two
            // forward it even when it is absent.
            if(callbackText!=null){
                JSONObject jo = new JSONObject();
                jo.put("appCallBack",callbackText);
                callbackLiveAnchor.invokeAndKeepAlive(jo);
            }
        }
        else if(requestCode == REQUEST_CODE_LIVE_AUDIENCE){
            String callbackText=data.getStringExtra("appCallBack");
            JSONObject jo = new JSONObject();
            jo.put("appCallBack",callbackText);
            callbackLiveAudience.invokeAndKeepAlive(jo);
        }
    }

    @UniJSMethod(uiThread = true)
    public void goto1V1Page(JSONObject options, UniJSCallback callback) {
        Log.i(JSON_TAG, "goto1V1Page: " + options.toJSONString());
        // If the context is not an Activity, nothing opens and the callback is not stored.
        if (mUniSDKInstance != null && (mUniSDKInstance.getContext()instanceof Activity)) {
            CrashReport.initCrashReport(mUniSDKInstance.getContext(), "YOUR_BUGLY_APP_ID", true);
            MeetingActivity.start((Activity) mUniSDKInstance.getContext(),options.toJSONString(),REQUEST_CODE_1V1,videoCallActionCallBack);
            // The callback is stored after the activity is started, so the field is replaced by
            // the time any later JS event is forwarded.
            if (callback != null) {
                this.callback1v1 = callback;
            }
        }
    }
    @UniJSMethod(uiThread = true)
    public void gotoLiveRoom(JSONObject options, UniJSCallback callback) {
        Log.i(JSON_TAG, "gotoLiveRoom: " + options.toJSONString());
        if (mUniSDKInstance != null && (mUniSDKInstance.getContext()instanceof Activity)) {
            CrashReport.initCrashReport(mUniSDKInstance.getContext(), "YOUR_BUGLY_APP_ID", true);
            AudienceActivity.start((Activity) mUniSDKInstance.getContext(),options.toJSONString(),REQUEST_CODE_LIVE_AUDIENCE,audienceActionCallback);
            if (callback != null) {
                this.callbackLiveAudience = callback;
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoLiveAnchorRoom(JSONObject options, UniJSCallback callback) {
        Log.i(JSON_TAG, "gotoLiveAnchorRoom: " + options.toJSONString());
        // Repeated taps within two seconds are ignored before any Activity check.
        if(isFastDoubleClick()){
            return;
        }
        if (mUniSDKInstance != null && (mUniSDKInstance.getContext()instanceof Activity)) {
            CrashReport.initCrashReport(mUniSDKInstance.getContext(), "YOUR_BUGLY_APP_ID", true);

            LiveStreamingActivity.startForResult((Activity) mUniSDKInstance.getContext(),options.toJSONString(), anchorActionCallBack);
            if (callback != null) {
                this.callbackLiveAnchor = callback;
            }
        }
    }
    /**
     * 防快速点击：2秒内重复点击返回 true
     */
    private static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD =time - lastClickTime;
        if (0L < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    /**
     * Turns an uploader event into the code sent to JS; "onSucceed" goes out as "onSuccess". An
     * unmatched state still sends an empty object. "onInit" also starts the uploader, so start
     * comes only after the file is added and onInit is sent.
     */
    public void asyncFuncUploadState(String state, UniJSCallback callback){
        JSONObject jo = new JSONObject();
        if(state.equals("onSucceed")){
            jo.put("code","onSuccess");
        }else if(state.equals("onFailed")){
            jo.put("code","onFailed");
        }else if(state.equals("onExpired")){
            jo.put("code","onExpired");
        }else if(state.equals("onProgress")){
            jo.put("code","onProgress");
            // These come from the static fields set in onUploadProgress.
            jo.put("uploadedSize",uploadedSize);
            jo.put("totalSize",totalSize);
        }else if(state.equals("onInit")) {
            jo.put("code","onInit");
            callback.invokeAndKeepAlive(jo);
            uploader.start();
            return;
        }
        callback.invokeAndKeepAlive(jo);
    }
    @UniJSMethod(uiThread = true)
    public void asyncFuncUploadFileWithState(JSONObject options, UniJSCallback callback) {
        String state=options.getString("state");
        JSONObject resultData=new JSONObject();
        // An empty or unknown state, or no uploader yet, still answers JS, with an empty object.
        if(!TextUtils.isEmpty(state) && uploader != null){
            if(state.equals("stop")){
                resultData.put("code","stop");
                 // The file list is cleared after stopping, so the stopped file is not left queued
                 // in this client.
                 uploader.stop();
                 uploader.clearFiles();
            }else if(state.equals("resume")){
                resultData.put("code","resume");
                 uploader.resume();
            }else if(state.equals("pause")){
                resultData.put("code","pause");
                 uploader.pause();
            }
        }

        callback.invokeAndKeepAlive(resultData);
    }
   @UniJSMethod(uiThread = true)
    public void uploadAsyncFunc(JSONObject options, final UniJSCallback callback) {
        OSSLog.logDebug("  ------------------   uploadAsyncFunc  -----------------------------" );
        String filePath= options.getString("filePath");
        String uploadAuth = options.getString("uploadAuth");
        final String uploadAddress = options.getString("uploadAddress");
        if (mUniSDKInstance != null && (mUniSDKInstance.getContext()instanceof Activity)) {
            // Upload events read this field, not the local parameter, so they go to whichever
            // callback was stored last.
            if (callback != null) {
                this.callbackUploadAsync = callback;
            }
            // The permission request is asynchronous; the upload setup below goes ahead without
            // waiting for the user's answer.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions, 101); // 动态申请权限
            }
            uploader = new VODUploadClientImpl(mUniSDKInstance.getContext());
            Log.e(TAG, "uploadAsyncFunc--" + uploader);
            VODUploadCallback vodUploadCallback = new VODUploadCallback() {
                @Override
                public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                    // Each file gets the auth and address taken from this call's options when its
                    // upload starts.
                    uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth,uploadAddress);
                }

                @Override
                public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                    OSSLog.logDebug("onSucceed " + "------------------" + uploadFileInfo.getFilePath());
                    asyncFuncUploadState("onSucceed", callbackUploadAsync);
                }

                @Override
                public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                    OSSLog.logDebug("onFailed " + "------------------ " + uploadFileInfo.getFilePath() + " " + code + " " + message);
                    asyncFuncUploadState("onFailed", callbackUploadAsync);
                }

                @Override
                public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadSize, long totalSize) {
                    OSSLog.logDebug("onProgress " + "------------------ " + uploadFileInfo.getFilePath() + " " + uploadSize + " " + totalSize);
                    uploadedSize =uploadSize;
                    // Qualified with the class name because the totalSize parameter shadows the
                    // static field.
                    uniplugin_module.totalSize = totalSize;
                    asyncFuncUploadState("onProgress", callbackUploadAsync);
                }

                @Override
                public void onUploadTokenExpired() {
                    OSSLog.logDebug("过期" + "------------------ ");
                    asyncFuncUploadState("onExpired", callbackUploadAsync);
                }

            };
            // Order matters: the callback is registered, then the file is added, then the onInit
            // branch of asyncFuncUploadState tells JS and starts the upload.
            uploader.init(vodUploadCallback);
            VodInfo vodInfo = new VodInfo();
            uploader.addFile(filePath, vodInfo);
            asyncFuncUploadState("onInit", callbackUploadAsync);
        }
    }

    @UniJSMethod(uiThread = false)
    public void gotoJpushInit(JSONObject options, UniJSCallback callback) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(mUniSDKInstance.getContext());
    }
    /**
     * Handed to the activity start methods, which call onAction with a string that is forwarded to
     * JS under the appCallBack key.
     */
    public interface ActionCallback
    {
        void onAction(String appCallBack);
    }

    /**
     * Each of the three instances forwards to its own page's stored callback and keeps it alive.
     * This gives a result route that does not depend on onActivityResult.
     */
    private final ActionCallback videoCallActionCallBack = new ActionCallback() {
        @Override
        public void onAction(String appCallBack) {
            JSONObject jo = new JSONObject();
            jo.put("appCallBack",appCallBack);
            callback1v1.invokeAndKeepAlive(jo);
            LogUtil.d("我是回调",appCallBack);
        }
    };

    private final ActionCallback anchorActionCallBack = new ActionCallback() {
        @Override
        public void onAction(String appCallBack) {
            JSONObject jo = new JSONObject();
            jo.put("appCallBack",appCallBack);
            callbackLiveAnchor.invokeAndKeepAlive(jo);
            LogUtil.d("我是回调",appCallBack);
        }
    };
    private final ActionCallback audienceActionCallback = new ActionCallback() {
        @Override
        public void onAction(String appCallBack) {
            JSONObject jo = new JSONObject();
            jo.put("appCallBack",appCallBack);
            callbackLiveAudience.invokeAndKeepAlive(jo);
            LogUtil.d("我是回调",appCallBack);
        }
    };
}
