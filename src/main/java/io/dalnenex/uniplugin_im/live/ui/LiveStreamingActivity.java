/*
 * Runs the anchor side of a live lesson. It parses the lesson model from the JSON extra, joins the
 * lesson's IM chat room, and drives the capture engine from preview through pushing, pausing and
 * teardown. onCreate wires the views, chat, IM and the statistics handler, then calls initLive
 * once permissions are held, either directly or from the permission callback. The start button
 * runs startAV on a worker thread. Engine events arrive in handleMessage and are re-posted to
 * mHandler. The static actionCallback reports start, end, share and picture actions to the plugin
 * host, and clear does the teardown from both finish and onDestroy.
 */
package io.dalnenex.uniplugin_im.live.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetChatRoomSilencesCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.SilenceInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsAudioCaptureCallback;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.LSMediaCapture.util.sys.ScreenUtil;
import com.netease.LSMediaCapture.video.VideoCallback;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;
import com.sensetime.stmobile.STEffect.Effect;
import com.sensetime.stmobile.STEffect.FileUtils;
import com.sensetime.stmobile.STEffect.FilterItem;
import com.sensetime.stmobile.STEffect.STLicenseUtils;
import com.sensetime.stmobile.STEffect.StickerItem;

import io.dalnenex.uniplugin_im.im.IMHelper;
import io.dalnenex.uniplugin_im.live.ConfigurationChangeReceiver;
import io.dalnenex.uniplugin_im.live.adapter.ChatRoomAdapter;
import io.dalnenex.uniplugin_im.live.adapter.StudentAdapter;
import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
import io.dalnenex.uniplugin_im.live.model.LiveModel;
import io.dalnenex.uniplugin_im.live.widget.MixAudioDialog;
import io.dalnenex.uniplugin_im.live.widget.NetWorkInfoDialog;
import io.dalnenex.uniplugin_im.uniplugin_module;
import io.dalnenex.uniplugin_im.util.ToastUtil;
import io.dalnenex.uniplugin_im.util.eventbus.EventBusEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Serves as the click listener for the filter buttons and for the views wired in
 * setOnClickListener. It is also the engine's message handler, registered in initLive.
 */
public class LiveStreamingActivity extends Activity implements View.OnClickListener, lsMessageHandler {

    /**
     * Request code passed by checkPublishPermission. onRequestPermissionsResult only acts on
     * results that carry this code.
     */
    private static final int WRITE_PERMISSION_REQ_CODE = 100;
    private static final String TAG = "LiveStreamingActivity";
    /**
     * Push address copied from liveModel.pushUrl in initLive. startAV and the speed test both read
     * it, so it stays null until initLive has run.
     */
    private String mliveStreamingURL = null;

    //混音模式音源路径
    private String mMixAudioFilePath = null;
    /**
     * Directory that handleMP3 copies the bundled mix-audio assets into: the external app files
     * directory, or the internal files directory when the external one is unavailable.
     * resolveMixAudioFilePath only accepts paths that stay inside it.
     */
    private File mMP3AppFileDirectory = null;

    /**
     * True while pushing. It is set by startLiveStream, by resume and by the start-finished event,
     * and cleared by pause and the stop-finished event. onResume, clear and several error toasts
     * branch on it.
     */
    private boolean m_liveStreamingOn = false;
    /**
     * Holds the result of initLiveStream. Once true, back presses are refused, and clear skips the
     * branch meant for a stream that never initialised.
     */
    private boolean m_liveStreamingInitFinished = false;
    /**
     * Set by startPreview. clear uses it to decide whether to stop and destroy the preview.
     */
    private boolean m_startVideoCamera = false;

    private MsgReceiver msgReceiver;
    private audioMixVolumeMsgReceiver audioMixVolumeMsgReceiver;
    /**
     * Broadcast object reused on every stop. Its LiveStreamingStopFinished extra is 2 when clear
     * stops an active push and 1 in the other stop paths.
     */
    private Intent mIntentLiveStreamingStopFinished = new Intent("LiveStreamingStopFinished");
    /**
     * Broadcast object reused for each statistics update. mHandler refills its extras every time
     * MSG_GET_STATICS_INFO arrives.
     */
    private Intent mNetInfoIntent = new Intent("com.netease.netInfo");
    private AudioManager mAudioManager;
    private NetWorkInfoDialog netWorkInfoDialog;

    /**
     * Time of the last audio or video processing error toast. handleMessage uses these to show
     * each kind at most once every 10000 ms.
     */
    private long mLastVideoProcessErrorAlertTime = 0;
    private long mLastAudioProcessErrorAlertTime = 0;
    private Handler mHandler;

    /**
     * The screenshot is saved at the concatenation of this directory and mScreenShotFileName.
     */
    private String mScreenShotFilePath = "/sdcard/";
    private String mScreenShotFileName = "test.jpg";

    /**
     * Pinch-zoom state kept by onTouchEvent. Both zoom values are refreshed from the engine before
     * each step.
     */
    private int mMaxZoomValue = 0;
    private int mCurrentZoomValue = 0;
    private float mCurrentDistance;
    /**
     * A negative value means no baseline finger distance has been recorded yet. The first
     * two-finger move only records one.
     */
    private float mLastDistance = -1;

    /**
     * Copied from the publish params in initLive. startAV adds the static and animated watermarks
     * only when mNeedWater is true, and starts graffiti only when mNeedGraffiti is true.
     */
    private boolean mNeedWater = false;
    private boolean mNeedGraffiti = false;
    private ConfigurationChangeReceiver mConfigurationChangeReceiver;
    private lsMediaCapture mLSMediaCapture = null;
    private lsMediaCapture.LiveStreamingPara mLiveStreamingPara;
    private Toast mToast;
    /**
     * When true, initLive installs raw video or raw audio callbacks. mVideoCallback also forces
     * mUseFilter to false there.
     */
    private boolean mVideoCallback = false;
    private boolean mAudioCallback = false;
    private boolean mFlashOn = false;

    /**
     * Toggled by the speed-test button. It is also cleared when the engine reports that the test
     * succeeded or failed.
     */
    private boolean mSpeedCalcRunning = false;
    private TextView mSpeedResultTxt = null;
    private boolean mRecordOn = false;

    private boolean mGraffitiOn = false;
    /**
     * Audio push toggle. It starts true and is flipped by the live_audio_enable branch of onClick.
     */
    private boolean audioStreamingOn = true;
    /**
     * Whether every publish permission is held. initLive runs from onCreate or the start button
     * only when this is true.
     */
    private boolean bPermission = false;

    /**
     * Count of virtualNum_ notices from users other than the anchor. It feeds the popularity
     * formula in onEventMainThread.
     */
    private int studentNum = 0;

    /**
     * Last accepted click time, shared by the flip-camera and pause/resume buttons. A click on
     * either within 1000 ms of an accepted click on the other is ignored as well.
     */
    long clickTime = 0;

    /**
     * Passes the lesson JSON under the json extra and stores the callback in a static field. A
     * second launch therefore replaces the callback of the first.
     */
    public static void startForResult(Activity context,@NonNull String liveData, uniplugin_module.ActionCallback actionCallback) {
        Intent intent = new Intent(context, LiveStreamingActivity.class);
        intent.putExtra("json",liveData);
        context.startActivityForResult(intent,uniplugin_module.REQUEST_CODE_LIVE_ANCHOR);
        LiveStreamingActivity.actionCallback = actionCallback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry returns early. bPermission then stays false, and the start button
        // asks again later.
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            bPermission = true;
            initLive();
        }
    }

    /**
     * Returns true below API 23. Otherwise it collects whichever of the four permissions are
     * missing, requests them in one batch and returns false, which leaves initLive to
     * onRequestPermissionsResult.
     */
    private boolean checkPublishPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        final List<String> permissions = new ArrayList<>();
        // 检查是否有“存储”权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 检查是否有“摄像头”权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // 检查是否有“录音”权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissions.size() != 0) {
            // 请求缺失的权限
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), WRITE_PERMISSION_REQ_CODE);
            return false;
        }
        return true;
    }

    @SuppressLint("ShowToast")
    private void showToast(final String toast) {
        if (mToast == null) {
            mToast = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT);
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(() -> {
                mToast.setText(toast);
                mToast.show();
            });
        } else {
            mToast.setText(toast);
            mToast.show();
        }
    }

    private LiveModel liveModel;

    /**
     * Initialises the IM SDK only if it is not already set up, and registers this activity for SDK
     * events, which reach the onEventMainThread overload taking ChatRoomMessageEvent. It then logs
     * into the lesson room as the anchor using memberId, cover and teacherName. hadLogin becomes
     * true only on success, and an error is shown as a toast.
     */
    private void initIM() {
        if (!IMHelper.hadInit()) {
            JMessageClient.setDebugMode(true);
            IMHelper.init(getApplicationContext());
        }

        JMessageClient.registerEventReceiver(this);
        IMHelper  imHelper = IMHelper.getInstance();
        LiveCourseDetailModel.UserBean userBean = new LiveCourseDetailModel.UserBean();
        userBean.uid = String.valueOf(liveModel.memberId);
        userBean.avatar = liveModel.cover;
        userBean.nickname = liveModel.teacherName;
        imHelper.loginChatRoom(userBean, liveModel.chatroomId, new IMHelper.SimpleCallback() {
            @Override
            public void onSuccess(Message message) {
                hadLogin = true;
            }

            @Override
            public void onError(String desc) {
                ToastUtil.showToast(LiveStreamingActivity.this,desc);
            }
        });
    }

    /**
     * Fills the end-of-live card. The audience figure reuses the popularity text already on
     * screen, so it matches the last value set by setAnchorView or onEventMainThread.
     */
    private void setEndLiveInfo(){
        sivEndLiveAvatar.setImageURI(liveModel.cover);
        tvUserName.setText(liveModel.teacherName);
        tvLiveCourseName.setText("直播内容:"+liveModel.name);
        tvLiveStatus.setText("直播结束");
        tvAudiencesCount.setText("观看人次\n"+tvPopularity.getText().toString());
        actionCallback.onAction("removePic");
    }

    /**
     * Shows the anchor photo and the initial popularity. Example: bookNum 12345 becomes 1.2345 and
     * shows as 1.23 followed by the ten-thousand unit; 9999 and below show the raw count with the
     * person unit.
     */
    private void setAnchorView(){
        sivAvatar.setImageURI(liveModel.photo);
        if(liveModel.bookNum > 9999){
            String value = String.format("%.2f",liveModel.bookNum / 10000f);
            tvPopularity.setText(value + "万人");
        }else {
            tvPopularity.setText(liveModel.bookNum + "人");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. liveModel must be parsed before anything that reads it. findViews must
        // come before initChatRoom, setOnClickListener, setAnchorView and initMuteList, which use
        // the views. staticsHandle must create mHandler before initLive sends MSG_FPS to it.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.i(TAG, "activity onCreate");
        setContentView(R.layout.activity_live);
        EventBus.getDefault().register(this);
        // Requests any missing permissions here. If they are granted later,
        // onRequestPermissionsResult calls initLive instead of the branch below.
        bPermission = checkPublishPermission();
        ScreenUtil.init(this);
        //or to enable/disable system lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // turn up the brightness of screen when playing a live stream
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.7f;
        getWindow().setAttributes(lp);
        Intent intent = getIntent();
        String data = intent.getStringExtra("json");

        // Every later step reads liveModel, so the json extra must decode to a LiveModel.
        liveModel = JSON.parseObject(data,LiveModel.class);
        findViews();
        initChatRoom();
        setOnClickListener();
        initConfigurationChangeReceiver();
        initIM();
        setAnchorView();
        staticsHandle();
        if (bPermission) {
            initLive();
        }
        initMuteList();
    }

    /**
     * Builds the capture engine from a default PublishParam whose push URL is replaced by the
     * lesson's. It then starts the preview, applies filter settings, optionally installs raw-data
     * callbacks, wires the control buttons, starts FPS polling, copies the mix audio and registers
     * the two mix broadcast receivers. It does not start pushing; startAV does that.
     */
    private void initLive(){
        ConfigActivity.PublishParam param = new ConfigActivity.PublishParam();
        param.pushUrl = liveModel.pushUrl;
        mliveStreamingURL = param.pushUrl;
        // Bitwise & on two booleans: filters are used only when the params ask for them and raw
        // video callbacks are off.
        mUseFilter = param.useFilter & !mVideoCallback;
        mNeedWater = param.watermark;
        mNeedGraffiti = param.graffitiOn;

        lsMediaCapture.LsMediaCapturePara mLsMediaCapturePara = new lsMediaCapture.LsMediaCapturePara();
        mLsMediaCapturePara.setContext(getApplicationContext());
        mLsMediaCapturePara.setMessageHandler(this);
        mLsMediaCapturePara.setLogLevel(lsLogUtil.LogLevel.INFO);
        mLsMediaCapturePara.setUploadLog(param.uploadLog);
        // The engine reports its events back through this activity's handleMessage, registered two
        // lines above.
        mLSMediaCapture = new lsMediaCapture(mLsMediaCapturePara);
        mLSMediaCapture.setVideoMirror(true);//设置推流镜像
        mLiveStreamingPara = new lsMediaCapture.LiveStreamingPara();
        mLiveStreamingPara.setStreamType(param.streamType);
        mLiveStreamingPara.setFormatType(param.formatType);
        mLiveStreamingPara.setRecordPath(param.recordPath);
        mLiveStreamingPara.setQosOn(param.qosEnable);

        startPreview(param);
        if (mUseFilter) {
            //加载滤镜参数必须要在初始化滤镜处理线程后，既开启预览后
            mLSMediaCapture.setBeautyLevel(0);
            mLSMediaCapture.setFilterStrength(0);
            mLSMediaCapture.setFilterType(param.filterType);
        }
        //设置视频的原始数据回调
        if(mVideoCallback){
            senseEffect();
            mLSMediaCapture.setCaptureRawDataCB(new VideoCallback() {
                @Override
                public int onVideoCapture(byte[] data, int pixFormat, int width, int height, int rotation) {
                    int result = 0;
                    if (mSenseEffect != null) {
                        result = mSenseEffect.effect(pixFormat, data, width, height, rotation);
                    } else {
                        for (int n = 0; n < width * height/4; n++) {
                            data[n] = 0;
                        }
                    }
                    return result;
                }
            });
        }

        //设置音频的原始数据回调
        if(mAudioCallback){
            mLSMediaCapture.setAudioRawDataCB(new lsAudioCaptureCallback() {
                int frameCount = 0;
                @Override
                public void onAudioCapture(byte[] data, int length) {
                    if(frameCount % 10 == 0){
                        for (int a = 0; a < 1000; a++) {
                            data[a] = 0;
                        }
                    }
                    frameCount++;
                }
            });
        }

        buttonInit();
        // Starts the FPS polling loop in mHandler. buttonInit must run first, because it assigns
        // mFpsView, which that loop writes to.
        mHandler.sendEmptyMessage(MSG_FPS);
        //获取AudioManager实例
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        //mp3文件预处理
        handleMP3();

        // The two mix receivers are registered only here. That is why clear unregisters them only
        // when they are non-null, meaning initLive ran.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AudioMix");
        registerReceiver(msgReceiver, intentFilter);

        audioMixVolumeMsgReceiver = new audioMixVolumeMsgReceiver();
        IntentFilter audioMixIntentFilter = new IntentFilter();
        audioMixIntentFilter.addAction("AudioMixVolume");
        registerReceiver(audioMixVolumeMsgReceiver, audioMixIntentFilter);

    }

    /**
     * Audio-only streams start no camera preview. m_startVideoCamera is set in both cases.
     */
    private void startPreview(ConfigActivity.PublishParam param) {
        NeteaseView mVideoView = findViewById(R.id.videoview);

        boolean bCamera = param.frontCamera;
        boolean bScale_16x9 = param.isScale_16x9;
        lsMediaCapture.StreamType streamType = param.streamType;
        if (streamType != lsMediaCapture.StreamType.AUDIO) {
            lsMediaCapture.VideoQuality videoQuality = param.videoQuality;
            mLSMediaCapture.startVideoPreview(mVideoView, bCamera, mUseFilter, videoQuality, bScale_16x9);
        }
        m_startVideoCamera = true;
    }

    private void initConfigurationChangeReceiver() {
        // The receiver only logs. Layout changes on rotation are made in onConfigurationChanged.
        mConfigurationChangeReceiver = new ConfigurationChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive: initConfigurationChangeReceiver");
            }
        };
        registerReceiver(mConfigurationChangeReceiver, ConfigurationChangeReceiver.getIntentFilter());
    }


    /**
     * Runs on the start-button worker thread and returns the initLiveStream result. On success it
     * also starts pushing and adds the extras the publish params ask for.
     */
    private boolean startAV() {
        m_liveStreamingInitFinished = mLSMediaCapture.initLiveStream(mLiveStreamingPara, mliveStreamingURL);
        if (mLSMediaCapture != null && m_liveStreamingInitFinished) {
            startLiveStream();
            if(mNeedWater){
                // addDynamicWaterMark runs before addGraffiti because the graffiti loop cycles
                // over bitmaps and exits at once while that array is null.
                addWaterMark();
                addDynamicWaterMark();
            }
            if(mNeedGraffiti){
                addGraffiti();
            }
            return true;
        } else {
            return m_liveStreamingInitFinished;
        }
    }

    private void startLiveStream() {
        mLSMediaCapture.startLiveStreaming();
        m_liveStreamingOn = true;
    }

    /**
     * Pauses only the video push. Audio has its own toggle in the live_audio_enable branch.
     */
    private void pauseVideoStreaming() {
        mLSMediaCapture.pauseVideoLiveStream();
        m_liveStreamingOn = false;
    }

    private void stopAV() {
        // Clearing mGraffitiOn before the join lets the graffiti loop leave at its next check. The
        // join can wait about one second for the loop's sleep plus one last graffiti call. Pushing
        // and preview stop after that, and the screen is locked to portrait.
        mGraffitiOn = false;
        if(mGraffitiThread != null) {
            try {
                mGraffitiThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mLSMediaCapture != null) {
            mLSMediaCapture.stopLiveStreaming();
            mLSMediaCapture.stopVideoPreview();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕固定方向为竖直
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "Activity onResume");
        super.onResume();
        // On return to the foreground while pushing, resumes the encoder that matches the stream
        // type: video for anything but AUDIO, audio otherwise.
        if (mLSMediaCapture != null && m_liveStreamingOn) {
            if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
                mLSMediaCapture.resumeVideoEncode();
            } else {
                mLSMediaCapture.resumeAudioEncode();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the engine re-orient capture, then re-lays out the example picture and chat list
        // for the new orientation.
        if (mLSMediaCapture != null) {
            //调用视频组件的方向接口
            mLSMediaCapture.onConfigurationChanged();
        }
        Log.d(TAG, "onConfigurationChanged: ");
        getOrientation(this);
    }

    private RelativeLayout rlStudentList;
    private ImageView ivMuteList;

    private ConstraintLayout clStartLive;
    private Button btnStartLive;
    private ImageView ivFinishLive;
    private ImageView ivFinish;
    private ImageView ivPicBtn;
    private ImageView ivFlipCamera;
    private ImageView ivShareLive;

    private LinearLayout llBtnLayout;
    private ImageView ivShare;
    private ImageView ivAudioEnable;

    private SimpleDraweeView sivAvatar;//头像
    private TextView tvPopularity;//人气值
    private SimpleDraweeView sivExamplePicture;
    private ImageView imgClosePic;

    private TextView tvUserName;
    private TextView tvLiveCourseName;
    private TextView tvLiveStatus;
    TextView tvLiveDuration;
    private TextView tvAudiencesCount;
    private ImageView startPauseResumeBtn;

    private FrameLayout flLiveEndInfo;
    private SimpleDraweeView sivEndLiveAvatar;


    /**
     * Only looks up views. Every later method assumes these fields are set.
     */
    private void findViews() {
        rlStudentList = findViewById(R.id.rl_student_list);
        ivMuteList = findViewById(R.id.ivMuteList);
        rvChatList = findViewById(R.id.rv_chat_list);
        startPauseResumeBtn = findViewById(R.id.live_start_btn);
        space = findViewById(R.id.space);
        sivExamplePicture = findViewById(R.id.siv_example_picture);
        imgClosePic = findViewById(R.id.img_close_pic);
        flLiveEndInfo = findViewById(R.id.fl_live_end_info);
        sivEndLiveAvatar = findViewById(R.id.siv_end_live_avatar);
        sivAvatar = findViewById(R.id.siv_avatar);
        tvPopularity = findViewById(R.id.tv_value);
        tvUserName = findViewById(R.id.tv_user_name);
        tvLiveCourseName = findViewById(R.id.tv_live_course_name);
        tvLiveStatus = findViewById(R.id.tv_live_status);
        tvLiveDuration = findViewById(R.id.tv_live_duration);
        tvAudiencesCount = findViewById(R.id.tv_audiences_count);
        clStartLive = findViewById(R.id.rl_start_live);
        btnStartLive = findViewById(R.id.btn_start_live);
        ivFinishLive = findViewById(R.id.live_close);
        ivFinish = findViewById(R.id.iv_finish);
        ivPicBtn = findViewById(R.id.live_show_photo);
        ivFlipCamera = findViewById(R.id.iv_live_flip_camera);
        ivShareLive = findViewById(R.id.iv_live_share);
        llBtnLayout = findViewById(R.id.live_btn_layout);
        ivShare = findViewById(R.id.iv_share);
        ivAudioEnable = findViewById(R.id.live_audio_enable);
        rvStudentList = findViewById(R.id.rv_student_list);
    }

    private void setOnClickListener() {
        // Each listener routes to onClick, which decides what to do from the clicked view's id.
        startPauseResumeBtn.setOnClickListener(this::onClick);
        btnStartLive.setOnClickListener(this::onClick);
        ivFinishLive.setOnClickListener(this::onClick);
        ivPicBtn.setOnClickListener(this::onClick);
        ivFlipCamera.setOnClickListener(this::onClick);
        ivShareLive.setOnClickListener(this::onClick);
        imgClosePic.setOnClickListener(this::onClick);
    }

    /**
     * Portrait pins the example picture to the parent's end, above the button bar, at 165x281 dp,
     * and sizes the chat list to 225x300 dp with a 15 dp top margin. Landscape moves the picture
     * to the start edge at 240 dp wide and full height, and sizes the chat list to 200 dp wide and
     * full height with a 60 dp top margin. Rules from the other orientation are removed first so
     * they do not stack.
     */
    private String getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sivExamplePicture.getLayoutParams();
            layoutParams.width = ScreenUtil.dip2px(165);
            layoutParams.height = ScreenUtil.dip2px(281);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.live_btn_layout);
            sivExamplePicture.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) rvChatList.getLayoutParams();
            listLayoutParams.width = ScreenUtil.dip2px(225);
            listLayoutParams.height = ScreenUtil.dip2px(300);
            listLayoutParams.topMargin = ScreenUtil.dip2px(15);
            rvChatList.setLayoutParams(listLayoutParams);
            return "portrait";

        } else {
            //横屏
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sivExamplePicture.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.width = ScreenUtil.dip2px(240);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sivExamplePicture.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) rvChatList.getLayoutParams();
            listLayoutParams.width = ScreenUtil.dip2px(200);
            listLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            listLayoutParams.topMargin = ScreenUtil.dip2px(60);
            rvChatList.setLayoutParams(listLayoutParams);
            return "landscape";
        }
    }

    private Thread mThread;

    /**
     * Timer handler for DurationCallback. It is created while the activity is constructed on the
     * main thread, so its ticks run on the UI thread even when the first one is sent from the
     * startAV worker.
     */
    final Handler handler = new Handler(new DurationCallback(this));

    /**
     * Message codes that DurationCallback switches on: one tick and one render request.
     */
    static final int COUNT_DOWN = 0x270;//开始计时
    static final int STOP_COUNT_DOWN = 0x929;//停止计时
    /**
     * Seconds counted by DurationCallback. The field is package-private so that class can update
     * it.
     */
    long seconds;

    /**
     * Static and set by startForResult. It receives string actions such as startLive, endLive,
     * removePic, shareLive, and filePath_ followed by a path.
     */
    public static uniplugin_module.ActionCallback actionCallback;

    private ChatRoomAdapter chatRoomAdapter;
    private RecyclerView rvChatList;
    /**
     * Set only when the chat-room login succeeds. Opening the picture chooser waits for it.
     */
    private boolean hadLogin = false;

    private Space space;

    private RecyclerView rvStudentList;
    private StudentAdapter studentAdapter;

    /**
     * Keeps only text messages aimed at this lesson's room. Orientation notices and JOIN_ROOM are
     * dropped. zms_remove_pic hides the shared picture. virtualNum_ notices from other users
     * update popularity and echo it to the room. Any other text is appended to the chat list,
     * which then scrolls to the last item.
     */
    public void onEventMainThread(ChatRoomMessageEvent event) {
        List<Message> messages = event.getMessages();
        Log.i(IMHelper.getInstance().TAG, "onEventMainThread: messages size = " + messages.size());
        for (Message message : messages) {
            MessageContent content = message.getContent();
            ChatRoomInfo chatRoomInfo = (ChatRoomInfo) message.getTargetInfo();
            if (chatRoomInfo != null && chatRoomInfo.getRoomID() == liveModel.chatroomId) {
                if (content instanceof TextContent) {
                    TextContent textContent = (TextContent) message.getContent();
                    if ("SCREEN_ORIENTATION_PORTRAIT".equals(textContent.getText())
                            || "SCREEN_ORIENTATION_LANDSCAPE".equals(textContent.getText())) {
                        continue;
                    } else if ("zms_remove_pic".equals(textContent.getText())) {//移除图片消息
                        sivExamplePicture.setVisibility(View.GONE);
                        imgClosePic.setVisibility(View.GONE);
                        continue;
                    } else if ("JOIN_ROOM".equals(textContent.getText())) {

                        continue;
                    } else if (textContent.getText().contains("virtualNum_")) {
                        long uid = message.getFromUser().getUserID();
                        // The anchor's own notices neither bump studentNum nor change the display.
                        if(uid != liveModel.memberId){
                            studentNum ++;

                            String[] parts = textContent.getText().split(",");
                            long virtualNum = 0L;
                            long multiple = 0L;
                            try {
                                virtualNum = Long.parseLong(parts[0].replace("virtualNum_", ""));
                            } catch (Exception ignored) {
                            }
                            try {
                                multiple = Long.parseLong(parts[1].replace("multiple_", ""));
                            } catch (Exception ignored) {
                            }
                            liveModel.virtualNum = virtualNum;
                            liveModel.multiple = multiple;
                            long popularity = virtualNum + (multiple * studentNum);
                            // Same ten-thousand formatting as setAnchorView, but dividing in
                            // double: 23456 shows as 2.35 with the ten-thousand unit.
                            if(popularity > 9999){
                                String value = String.format("%.2f",popularity / 10000.0);
                                tvPopularity.setText(value + "万人");
                            }
                            else {
                                tvPopularity.setText(popularity + "人");
                            }
                            // Sends the recomputed total to the room as JOIN_ROOM_NUM_ followed by
                            // the number.
                            IMHelper.getInstance().sendChatRoomTxtMsg(liveModel.chatroomId, "JOIN_ROOM_NUM_" + popularity);
                        }
                        continue;
                    }
                    chatRoomAdapter.addMsg(message);
                    rvChatList.smoothScrollToPosition(chatRoomAdapter.getItemCount() - 1);
                }
            }
        }
    }

    /**
     * EventBus subscriber. Event code 3 hides the muted-student panel; other codes do nothing.
     */
    @Subscribe
    public void onEventMainThread(EventBusEvent event){
        if(event.getCode() == 3){
            rlStudentList.setVisibility(View.GONE);
        }
    }

    private void initMuteList(){
        // The student adapter is tied to this lesson's room id.
        rvStudentList.setLayoutManager(new LinearLayoutManager(this));
        studentAdapter = new StudentAdapter(liveModel.chatroomId);
        rvStudentList.setAdapter(studentAdapter);

    }

    private void initChatRoom() {
        // A null message is added first, before any chat arrives. Its top view stays hidden until
        // MSG_START_LIVESTREAMING_FINISHED makes it visible. Clicking a message offers to mute its
        // sender.
        rvChatList.setLayoutManager(new LinearLayoutManager(this));
        chatRoomAdapter = new ChatRoomAdapter();
        chatRoomAdapter.setViewTypeTopVisibility(View.GONE);
        rvChatList.setAdapter(chatRoomAdapter);
        chatRoomAdapter.addMsg(null);
        chatRoomAdapter.setOnItemClickListener(message -> showMuteDlg(message.getFromUser()));
    }

    /**
     * Uses the user name when the nickname is empty. The dialog cannot be cancelled, so a button
     * must be pressed. The left button dismisses and adds the user to the room's mute list; the
     * right button only dismisses.
     */
    private void showMuteDlg(UserInfo userInfo) {
        String name = userInfo.getNickname();
        if (name.isEmpty()) {
            name = userInfo.getUserName();
        }

        String title = "是否将" + name + "加入禁言列表";
        AlertDialog alertDialog;
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_common, null, false);
        alertDialog = new AlertDialog.Builder(this)
                .setView(dlgView)
                .setCancelable(false)
                .create();
        TextView textView = dlgView.findViewById(R.id.tv_message);
        textView.setText(title);
        dlgView.findViewById(R.id.btn_dlg_left).setOnClickListener(view -> {
            alertDialog.dismiss();
            IMHelper.getInstance().add2MuteList(liveModel.chatroomId, userInfo);
        });
        dlgView.findViewById(R.id.btn_dlg_right).setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    private void unRegisterConfigurationChangeReceiver() {
        // The null check covers calls made before initConfigurationChangeReceiver has run.
        if (mConfigurationChangeReceiver != null) {
            unregisterReceiver(mConfigurationChangeReceiver);
        }
    }

    @Override
    public void finish() {
        // clear runs here and again in onDestroy. Its try block swallows any exception, including
        // one thrown during the second run.
        clear();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "activity onDestroy");
        clear();
        super.onDestroy();
    }

    /**
     * Leaves the room, drops subscriptions and receivers, and shuts the engine down in one of
     * three ways. If pushing, it stops, tears down the preview and uninitialises with false,
     * broadcasting 2. If only previewing, it tears down the preview and uninitialises with true,
     * broadcasting 1. If the stream never initialised, it broadcasts 1 and uninitialises any
     * existing engine with true. It then removes the shared picture locally and for the room and
     * reports removePic and endLive. The first exception skips all remaining steps silently.
     */
    private void clear(){
        try {
            ChatRoomManager.leaveChatRoom(liveModel.chatroomId, null);
            EventBus.getDefault().unregister(this);
            unRegisterConfigurationChangeReceiver();
            disMissNetworkInfoDialog();
            if (mHandler != null) {
                // Drops the FPS loop, pending statistics and any delayed finish still queued on
                // mHandler.
                mHandler.removeCallbacksAndMessages(null);
            }
            if(actionCallback != null){
                actionCallback.onAction("removePic");
            }
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }
            if (audioMixVolumeMsgReceiver != null) {
                unregisterReceiver(audioMixVolumeMsgReceiver);
            }
            if (mLSMediaCapture != null && m_liveStreamingOn) {
                this.stopAV();
                if (m_startVideoCamera) {
                    mLSMediaCapture.stopVideoPreview();
                    releaseSenseEffect();
                    mLSMediaCapture.destroyVideoPreview();
                }
                mLSMediaCapture.uninitLsMediaCapture(false);
                mLSMediaCapture = null;
                mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished", 2);
                this.sendBroadcast(mIntentLiveStreamingStopFinished);
            } else if (mLSMediaCapture != null && m_startVideoCamera) {
                mLSMediaCapture.stopVideoPreview();
                releaseSenseEffect();
                mLSMediaCapture.destroyVideoPreview();
                mLSMediaCapture.uninitLsMediaCapture(true);
                mLSMediaCapture = null;
                mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished", 1);
                this.sendBroadcast(mIntentLiveStreamingStopFinished);
            } else if (!m_liveStreamingInitFinished) {
                mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished", 1);
                this.sendBroadcast(mIntentLiveStreamingStopFinished);
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.uninitLsMediaCapture(true);
                }
            }
            if (m_liveStreamingOn) {
                m_liveStreamingOn = false;
            }
            IMHelper.getInstance().sendChatRoomTxtMsg(liveModel.chatroomId, "zms_remove_pic");
            imgClosePic.setVisibility(View.GONE);
            sivExamplePicture.setVisibility(View.GONE);
            actionCallback.onAction("removePic");
            actionCallback.onAction("endLive");
            IMHelper.getInstance().leaveChatRoom(liveModel.chatroomId);
            JMessageClient.unRegisterEventReceiver(this);
        }catch (Exception ignored){
        }
    }

    /**
     * Copies each file under assets/mixAudio into mMP3AppFileDirectory unless a file with that
     * name already exists, streaming through copyFile. mMixAudioFilePath ends up pointing at the
     * last listed file, and MsgReceiver later overwrites it with the file a broadcast names.
     */
    public void handleMP3() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("mixAudio");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        mMP3AppFileDirectory = this.getExternalFilesDir(null);
        if (mMP3AppFileDirectory == null) {
            mMP3AppFileDirectory = this.getFilesDir();
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("mixAudio/" + filename);
                File outFile = new File(mMP3AppFileDirectory, filename);
                mMixAudioFilePath = outFile.toString();
                if(!outFile.exists()) {
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
                Log.e("tag", "Failed to copy MP3 file", e);
            }
        }
    }

    /**
     * Creates the main-thread handler that does UI work for engine events. Statistics are
     * re-broadcast through mNetInfoIntent, the FPS text is refreshed every 2000 ms, and speed-test
     * results show a toast plus the result text. handleMessage copies engine payloads into these
     * messages.
     */
    public void staticsHandle() {
        mHandler = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_GET_STATICS_INFO:
                        Bundle staticsMsg = msg.getData();
                        int sentVideoFrameRate = staticsMsg.getInt("FR");
                        int videoBitrate = staticsMsg.getInt("VBR");
                        int audioBitrate = staticsMsg.getInt("ABR");
                        int totalBitrate = staticsMsg.getInt("TBR");
                        int networkLevel = staticsMsg.getInt("networkLevel");
                        String resolution = staticsMsg.getString("resolution");
                        try {
                            if (mNetInfoIntent != null) {
                                mNetInfoIntent.putExtra("videoFrameRate", sentVideoFrameRate);
                                mNetInfoIntent.putExtra("videoBitRate", videoBitrate);
                                mNetInfoIntent.putExtra("audioBitRate", audioBitrate);
                                mNetInfoIntent.putExtra("totalRealBitrate", totalBitrate);
                                mNetInfoIntent.putExtra("networkLevel", networkLevel);
                                mNetInfoIntent.putExtra("resolution", resolution);
                                sendBroadcast(mNetInfoIntent);
                            }
                        } catch (IllegalStateException ignored) {
                        }
                        break;
                    case MSG_FPS:
                        if (mLSMediaCapture != null) {
                            mFpsView.setText("camera size: " + mLSMediaCapture.getCameraWidth() + "x" + mLSMediaCapture.getCameraHeight() + "\n" +
                                "camera fps: " + mLSMediaCapture.getCameraFps() + "\n" +
                                "target fps: " + mLSMediaCapture.getDecimatedFps() + "\n" +
                                "render fps: " + mLSMediaCapture.getRenderFps());
                            // Reschedules only while the engine exists. The loop therefore ends
                            // once clear sets mLSMediaCapture to null or removes the queued
                            // messages.
                            sendEmptyMessageDelayed(MSG_FPS, 2000);
                        }
                        break;
                    case MSG_SPEED_CALC_SUCCESS:
                        String result = (String) msg.obj;
                        showToast("测速成功");
                        if(result != null && mSpeedResultTxt != null) {
                            mSpeedResultTxt.setText(result);
                        }
                        break;
                    case MSG_SPEED_CALC_FAIL:
                        showToast("测速失败");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Closing both streams is the caller's job.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Click counter for changeFormat. Taken modulo 4, it picks the next capture quality.
     */
    private int count = 0;

    /**
     * Wires the in-stream control panel. It reads mLiveStreamingPara, so it must run inside
     * initLive after that object is built. Filter, beauty and exposure controls are shown and
     * wired only when filters are in use on a stream that carries video.
     */
    public void buttonInit() {
        //显示和隐藏网络信息
        findViewById(R.id.live_net_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNetworkInfoDialog(v);
            }
        });

        //开启或者关闭闪光灯功能
        final ImageView flashBtn = findViewById(R.id.live_flash);
        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLSMediaCapture != null) {
                    mFlashOn = !mFlashOn;
                    mLSMediaCapture.setCameraFlashPara(mFlashOn);
                    if(mFlashOn) {
                        flashBtn.setImageResource(R.drawable.flashstop);
                    } else {
                        flashBtn.setImageResource(R.drawable.flashstart);
                    }
                }
            }
        });

        mSpeedResultTxt = findViewById(R.id.speedResult);
        findViewById(R.id.live_speed_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLSMediaCapture != null) {
                    if(mSpeedCalcRunning == true) {
                        mLSMediaCapture.stopSpeedCalc();
                        mSpeedCalcRunning = false;
                        showToast("结束测速");
                    } else {
                        showToast("开始测速");
                        // 512 * 1000 = 512000 is the bit rate handed to the speed test along with
                        // the push URL.
                        int bitRate = 512 * 1000;
                        mLSMediaCapture.startSpeedCalc(mliveStreamingURL, bitRate);
                        mSpeedCalcRunning = true;
                    }
                }
            }
        });

        //切换前置/后置摄像头
        findViewById(R.id.live_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        final View overTurnBtn = findViewById(R.id.live_overturn_btn);
        final View overTurnBackBtn = findViewById(R.id.live_overturn_btn1);
        overTurnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overTurnBtn.setVisibility(View.GONE);
                overTurnBackBtn.setVisibility(View.VISIBLE);
                // Locks the screen to landscape and tells the room. onEventMainThread skips these
                // orientation texts, so they never enter the chat list.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置屏幕固定方向为水平
                IMHelper.getInstance().sendChatRoomTxtMsg(liveModel.chatroomId, "SCREEN_ORIENTATION_LANDSCAPE");
            }
        });

        overTurnBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overTurnBtn.setVisibility(View.VISIBLE);
                overTurnBackBtn.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕固定方向为竖直
                IMHelper.getInstance().sendChatRoomTxtMsg(liveModel.chatroomId, "SCREEN_ORIENTATION_PORTRAIT");
            }
        });

        //抓拍图片
        findViewById(R.id.live_capture_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        //显示音频混音对话框
        findViewById(R.id.live_music_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMixAudioDialog();
            }
        });

        View filterBtn = findViewById(R.id.live_filter_btn);
        // Hidden by default. It is shown only by the filter branch below.
        filterBtn.setVisibility(View.GONE);

        // The capture-format button gets a listener only when the stream carries video.
        if (mLiveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
            findViewById(R.id.live_camera_change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeFormat();
                }
            });
        }

        if (mUseFilter && (mLiveStreamingPara.getStreamType() == lsMediaCapture.StreamType.AV
                || mLiveStreamingPara.getStreamType() == lsMediaCapture.StreamType.VIDEO)) {
            filterBtn.setVisibility(View.VISIBLE);
            filterLayout = findViewById(R.id.filter_layout);

            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterLayout.setVisibility(View.VISIBLE);
                }
            });
            //滤镜的切换
            findViewById(R.id.brooklyn).setOnClickListener(this);
            findViewById(R.id.clean).setOnClickListener(this);
            findViewById(R.id.nature).setOnClickListener(this);
            findViewById(R.id.healthy).setOnClickListener(this);
            findViewById(R.id.pixar).setOnClickListener(this);
            findViewById(R.id.tender).setOnClickListener(this);
            findViewById(R.id.whiten).setOnClickListener(this);

            //滤镜的各种设置
            SeekBar filterSeek = findViewById(R.id.live_filter_seekbar);
            filterSeek.setVisibility(View.VISIBLE);
            // setProgress runs before the listener is attached. The engine therefore keeps the
            // strength of 0 set in initLive until the user moves the bar.
            filterSeek.setProgress(50);
            filterSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLSMediaCapture != null) {
                        // Progress is scaled by 100, so progress 37 gives a filter strength of
                        // 0.37.
                        float temp = (float) (progress) / 100;
                        mLSMediaCapture.setFilterStrength(temp);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            //美颜参数设置
            SeekBar beautySeek = findViewById(R.id.live_beauty_seekbar);
            beautySeek.setVisibility(View.VISIBLE);
            beautySeek.setProgress(100);
            beautySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLSMediaCapture != null) {
                        // Integer division by 20 turns a 0 to 100 range into beauty levels 0 to 5.
                        // For example, progress 59 gives level 2.
                        int temp = progress / 20;
                        mLSMediaCapture.setBeautyLevel(temp);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            //曝光值设置
            SeekBar exposureSeek = findViewById(R.id.live_Exposure_seekbar);
            exposureSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mLSMediaCapture != null) {
                        int maxEV = mLSMediaCapture.getMaxExposureCompensation();
                        // Progress 50 is neutral. With maxEV 12, progress 75 gives 25 * 12 / 50 =
                        // 6 and progress 0 gives -12.
                        mLSMediaCapture.setExposureCompensation((progress - 50) * maxEV / 50);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        //启动直播后实时配置的按钮
        configLayout = findViewById(R.id.live_config_layout);

        findViewById(R.id.live_config_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configLayout.setVisibility(View.VISIBLE);
            }
        });

        RadioGroup radioGroup = findViewById(R.id.live_config_preview_mirror);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int radioid) {
                if (mLSMediaCapture != null) {
                    // Only the on radio id enables preview mirroring; any other checked id
                    // disables it. The next three groups follow the same rule.
                    mLSMediaCapture.setPreviewMirror(R.id.live_config_preview_mirror_on == radioid);
                }
            }
        });

        radioGroup = findViewById(R.id.live_config_push_mirror);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int radioid) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setVideoMirror(R.id.live_config_push_mirror_on == radioid);
                }
            }
        });
        radioGroup = findViewById(R.id.live_config_water);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int radioid) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setWaterPreview(R.id.live_config_water_on == radioid);
                }
            }
        });

        radioGroup = findViewById(R.id.live_config_graffiti);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int radioid) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setGraffitiPreview(R.id.live_config_graffiti_on == radioid);
                }
            }
        });

        radioGroup = findViewById(R.id.live_config_dynamicWater);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int radioid) {
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setDynamicWaterPreview(R.id.live_config_dynamicWater_on == radioid);
                }
            }
        });
        // Must be assigned before the MSG_FPS message, sent right after buttonInit in initLive, is
        // handled.
        mFpsView = findViewById(R.id.text_fps);
    }

    /**
     * What code of the FPS refresh loop handled by mHandler.
     */
    private static final int MSG_FPS = 1000;

    private View filterLayout;
    private View configLayout;

    private TextView mFpsView;

    private boolean mUseFilter;
    /**
     * Frames loaded by addDynamicWaterMark. The graffiti thread reuses them.
     */
    Bitmap[] bitmaps;

    /**
     * Decides what to do from the clicked view's id. The filter branches call mLSMediaCapture
     * without a check, because those buttons are wired only in buttonInit, after the engine
     * exists.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.brooklyn) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.brooklyn);
        } else if (id == R.id.clean) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.clean);
        } else if (id == R.id.nature) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.nature);
        } else if (id == R.id.healthy) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.healthy);
        } else if (id == R.id.pixar) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.pixar);
        } else if (id == R.id.tender) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.tender);
        } else if (id == R.id.whiten) {
            mLSMediaCapture.setFilterType(VideoEffect.FilterType.whiten);
        } else if (id == R.id.btn_start_live) {
            if(!bPermission){
                // Without permissions the start button re-requests them. initLive then follows
                // here when they are already held, else from the permission callback.
                Toast.makeText(getApplication(),"请先允许app所需要的权限", Toast.LENGTH_LONG).show();
                bPermission = checkPublishPermission();
                if (bPermission) {
                    initLive();
                }
                return;
            }
            // A non-null mThread means a start attempt is running. Another click meanwhile only
            // shows a wait toast, and the worker clears mThread when it finishes.
            if (mThread != null) {
                showToast("正在开启直播，请稍后。。。");
            } else {
                showToast("初始化中。。。");
                mThread = new Thread() {
                    @Override
                    public void run() {
                        // startAV runs on this worker thread. On failure the activity finishes
                        // after 5000 ms. On success setUpUI posts the live layout to the UI
                        // thread, the duration ticks begin and the host is told startLive.
                        if (!startAV()) {
                            showToast("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LiveStreamingActivity.this.finish();
                                }
                            }, 5000);
                        }else {
                            setUpUI();
                            handler.sendEmptyMessage(COUNT_DOWN);
                            actionCallback.onAction("startLive");
                        }
                        mThread = null;
                    }
                };
                mThread.start();
            }
        } else if (id == R.id.live_close) {
            showToast("停止直播中，请稍等。。。");
            // Stops pushing and preview, and renders the duration through STOP_COUNT_DOWN. It then
            // shows the end card and removes the shared picture locally, for the room and for the
            // host.
            stopAV();
            handler.sendEmptyMessage(STOP_COUNT_DOWN);
            setEndLiveInfo();
            flLiveEndInfo.setVisibility(View.VISIBLE);
            IMHelper.getInstance().sendChatRoomTxtMsg(liveModel.chatroomId, "zms_remove_pic");
            imgClosePic.setVisibility(View.GONE);
            sivExamplePicture.setVisibility(View.GONE);
            actionCallback.onAction("removePic");
        } else if (id == R.id.live_show_photo) {
            // Login is required only when no picture is showing. Replacing a visible picture skips
            // the check.
            if (sivExamplePicture.getVisibility() == View.GONE) {
                if(!hadLogin){
                    showToast("正在初始化,请稍后再试试");
                    return;
                }
            }
            selectPhoto();
        } else if (id == R.id.iv_live_flip_camera) {
            long timeMillis = System.currentTimeMillis();
            // Clicks within 1000 ms of the last accepted one are dropped.
            if (timeMillis - clickTime < 1000) {
                return;
            }
            clickTime = timeMillis;
            switchCamera();
        } else if (id == R.id.iv_live_share || id == R.id.iv_share) {
            actionCallback.onAction("shareLive");
            finish();
        } else if (id == R.id.live_start_btn) {
            long timeMillis = System.currentTimeMillis();
            if (timeMillis - clickTime < 1000) {
                return;
            }
            clickTime = timeMillis;
            // m_liveStreamingOn doubles as the pause state here. The icon shows pause while
            // pushing and play while paused.
            if (!m_liveStreamingOn) {
                mLSMediaCapture.resumeVideoLiveStream();
                m_liveStreamingOn = true;
                showToast("恢复推流");
            } else {
                pauseVideoStreaming();
                showToast("暂停推流");
            }
            startPauseResumeBtn.setImageResource(m_liveStreamingOn ? R.mipmap.ic_pause : R.mipmap.ic_play);
        } else if (id == R.id.btn_back) {
            actionCallback.onAction("endLive");
            finish();
        } else if (id == R.id.iv_finish) {
            finish();
        } else if (id == R.id.live_audio_enable) {
            // Flips audio push independently of video and swaps the icon to match.
            audioStreamingOn = !audioStreamingOn;
            if(audioStreamingOn){
                mLSMediaCapture.resumeAudioLiveStream();
                ivAudioEnable.setImageResource(R.mipmap.ic_enable_audio);
                showToast("恢复录音");
            } else{
                mLSMediaCapture.pauseAudioLiveStream();
                ivAudioEnable.setImageResource(R.mipmap.ic_disable_audio);
                showToast("禁止录音");
            }
        } else if (id == R.id.ivMuteList) {
            if (rlStudentList.getVisibility() == View.VISIBLE){
                rlStudentList.setVisibility(View.GONE);
            } else{
                // Opens the panel only when the room's mute list is non-empty, appending each
                // returned user to the adapter. A null or empty list shows a toast and leaves the
                // panel hidden.
                IMHelper.getInstance().getMuteList(liveModel.chatroomId, new GetChatRoomSilencesCallback() {
                    @Override
                    public void gotResult(int i, String s, List<SilenceInfo> list, int i1) {
                        if(list == null || list.size() == 0){
                            ToastUtil.showToast(LiveStreamingActivity.this,"暂无禁言人员");
                            return;
                        }
                        rlStudentList.setVisibility(View.VISIBLE);
                        for(SilenceInfo info : list){
                            UserInfo userInfo = info.getUserInfo();
                            studentAdapter.addUser(userInfo);
                        }
                    }
                });
            }
        } else if (id == R.id.iv_close) {
            rlStudentList.setVisibility(View.GONE);
        } else if (id == R.id.img_close_pic) {
            IMHelper.getInstance().sendChatRoomTxtMsg(liveModel.chatroomId, "zms_remove_pic");
            imgClosePic.setVisibility(View.GONE);
            sivExamplePicture.setVisibility(View.GONE);
            actionCallback.onAction("removePic");
        }
    }


    /**
     * Request code PictureConfig.CHOOSE_REQUEST is matched in onActivityResult.
     */
    private void selectPhoto() {
        // 单选图片，不裁剪，压缩
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(false)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(true)
                .glideOverride(200, 200)
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(true)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .previewEggs(true)//预览时底部增加已完成按钮
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .rotateEnabled(true) // 裁剪是否可旋转图片
                .scaleEnabled(true) //裁剪是否可放大缩小图片
                .isDragFrame(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Handles only the picture chooser's result. The first selected path is reported to the host
     * with the filePath_ prefix, sent to the room as an image message and shown locally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // 图片选择结果回调，使用原图path
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if(selectList.size() > 0){
                    Log.d("filePath_",selectList.get(0).getPath());
                    actionCallback.onAction("filePath_" + selectList.get(0).getPath());
                    IMHelper.getInstance().sendChatRoomImgMsg(liveModel.chatroomId, selectList.get(0).getPath());
                    showPhoto(selectList.get(0).getPath());
                }
            }
        }
    }

    /**
     * Shows the picture view and its close button, then Glide loads the file into the view.
     */
    private void showPhoto(@NonNull String uri) {
        sivExamplePicture.setVisibility(View.VISIBLE);
        imgClosePic.setVisibility(View.VISIBLE);
        Glide.with(this).load(new File(uri)).into(sivExamplePicture);
    }

    /**
     * Called from the startAV worker, so the view changes are posted to the UI thread.
     */
    private void setUpUI() {
        runOnUiThread(() -> {
            clStartLive.setVisibility(View.GONE);
            ivFinish.setVisibility(View.GONE);
            llBtnLayout.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
        });
    }

    private void showNetworkInfoDialog(View anchor) {
        // Any open info popup is dismissed first, so only one shows at a time.
        disMissNetworkInfoDialog();
        netWorkInfoDialog = new NetWorkInfoDialog(this);
        netWorkInfoDialog.showAsDropDown(anchor);
    }

    private void disMissNetworkInfoDialog() {
        if (netWorkInfoDialog != null && netWorkInfoDialog.isShowing()) {
            netWorkInfoDialog.dismiss();
        }
        netWorkInfoDialog = null;
    }

    private void showMixAudioDialog() {
        MixAudioDialog dialog = new MixAudioDialog(this);
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void switchCamera() {
        if (mLSMediaCapture != null) {
            mLSMediaCapture.switchCamera();
        }
    }

    private void capture() {
        if (mLSMediaCapture != null) {
            //抓拍图片存放在SD卡的/sdcard/test.jpg
            mLSMediaCapture.enableScreenShot();
        }
    }

    /**
     * Cycles HD1080P, SUPER_HIGH, SUPER, HIGH and repeats. The fifth click, with count 4, picks
     * HD1080P again.
     */
    private void changeFormat() {
        int videoR = count % 4;
        count++;
        switch (videoR) {
            case 0:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.HD1080P, true);
                break;
            case 1:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.SUPER_HIGH, true);
                break;
            case 2:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.SUPER, true);
                break;
            case 3:
                mLSMediaCapture.changeCaptureFormat(lsMediaCapture.VideoQuality.HIGH, true);
                break;
            default:
                break;
        }
    }

    private void addWaterMark() {
        if (mLSMediaCapture != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water);
            // Static watermark from the water drawable, placed at the top-left with offsets 120
            // and 60.
            mLSMediaCapture.setWaterMarkPara(bitmap, VideoEffect.Rect.leftTop, 120, 60);
        }
    }

    /**
     * Loads every image under assets/dynamicWaterMark into bitmaps, in listing order, and hands
     * them to the engine as an animated watermark centred on the frame. An IOException is printed,
     * and the watermark is then not set.
     */
    private void addDynamicWaterMark() {
        if (mLSMediaCapture != null) {
            try {
                String[] list = getAssets().list("dynamicWaterMark");
                bitmaps = new Bitmap[list.length];

                for (int index = 0; index < list.length; index++) {//循环读取assets/dynamicWaterMark下的所有图片
                    list[index] = "dynamicWaterMark/" + list[index];

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    InputStream in = getAssets().open(list[index]);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    bitmaps[index] = bitmap;
                }
                mLSMediaCapture.setDynamicWaterMarkPara(bitmaps, VideoEffect.Rect.center, 0, 0, 1, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Thread mGraffitiThread;

    /**
     * Starts at most one graffiti thread; later calls return early. The thread applies each bitmap
     * in turn at 180,180, one per second, until stopAV clears mGraffitiOn or the engine is gone.
     */
    private void addGraffiti() {
        if(mGraffitiThread != null) {
            return;
        }
        mGraffitiOn = true;
        mGraffitiThread = new Thread() {
            @Override
            public void run() {
                while(mGraffitiOn && bitmaps != null && mLSMediaCapture != null) {
                    for (Bitmap bitmap : bitmaps) {
                        if(!mGraffitiOn) {
                            break;
                        }
                        SystemClock.sleep(1000);
                        if (mLSMediaCapture != null) {
                            mLSMediaCapture.setGraffitiPara(bitmap, 180, 180);
                        }
                    }
                }
            }
        };
        mGraffitiThread.start();
    }

    private Effect mSenseEffect;

    /**
     * With a valid license, creates the effect with beautify, face attributes and filter turned
     * off. It then sets the second portrait filter at strength 0.5 and, after copying the sticker
     * files, the second 2D sticker. Without a license mSenseEffect stays null and a toast is
     * posted to the UI thread.
     */
    private void senseEffect() {
        boolean checkSucc = STLicenseUtils.checkLicense(this);
        if (checkSucc) {
            mSenseEffect = new Effect(getApplicationContext());
            mSenseEffect.enableBeautify(false);
            mSenseEffect.enableFaceAttribute(false);
            mSenseEffect.enableFilter(false);

            /*
             * 滤镜
             */
            ArrayList<FilterItem> filterItemList = FileUtils.getFilterFiles(this, "filter_portrait");
            mSenseEffect.setFilterStyle(filterItemList.get(1).model);
            mSenseEffect.setFilterStrength(0.5f);

            /*
             * 贴纸
             */
            FileUtils.copyStickerFiles(this, "2D");
            ArrayList<StickerItem> uilist2d = FileUtils.getStickerFiles(this, "2D");
            mSenseEffect.setSticker(uilist2d.get(1).path);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "You should be authorized first!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void releaseSenseEffect() {
        // The release is posted to the engine's GL thread, and mSenseEffect is set to null on that
        // same thread.
        if (mSenseEffect != null) {
            mLSMediaCapture.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    mSenseEffect.release();
                    mSenseEffect = null;
                }
            });
        }
    }

    /**
     * Engine event callback. Toasts go through showToast, and statistics and speed results are
     * re-posted to mHandler. Several error codes finish the activity after a delay through
     * mHandler.
     */
    @Override
    public void handleMessage(int msgId, Object msg) {
        switch (msgId) {
            case MSG_START_PREVIEW_FINISHED:
                Log.i(TAG, "test: MSG_START_PREVIEW_FINISHED");
                break;
            // These three codes share one path: a toast, then finish after 3000 ms.
            case 0:
            case 1:
            case 2:
                showToast("初始化直播出错，正在退出当前界面");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveStreamingActivity.this.finish();
                    }
                }, 3000);
                break;
            case MSG_START_LIVESTREAMING_ERROR:
                showToast("开始直播出错：" + msg);
                break;
            case 4:
                // Reported only while pushing. The same error after the push has stopped is
                // ignored.
                if (m_liveStreamingOn) {
                    showToast("MSG_STOP_LIVESTREAMING_ERROR  停止直播出错");
                }
                break;
            case 17:
                showToast("MSG_QOS_TO_STOP_LIVESTREAMING");
                Log.i(TAG, "test: in handleMessage, MSG_QOS_TO_STOP_LIVESTREAMING");
                break;
            case 36:
                showToast("MSG_BAD_NETWORK_DETECT");
                break;
            // Throttled while pushing. Errors at 0 s, 4 s and 11 s show toasts at 0 s and 11 s
            // only, because the 4 s one falls within 10000 ms of the last toast.
            case 5:
                if (m_liveStreamingOn) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastAudioProcessErrorAlertTime >= 10000) {
                        showToast("音频处理出错");
                        mLastAudioProcessErrorAlertTime = currentTime;
                    }
                }
                break;
            case 6:
                if (m_liveStreamingOn) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mLastVideoProcessErrorAlertTime >= 10000) {
                        showToast("视频处理出错");
                        mLastVideoProcessErrorAlertTime = currentTime;
                    }
                }
                break;
            case 9:
                showToast("MSG_URL_NOT_AUTH  直播地址不合法");
                break;
            case MSG_URL_FORMAT_NOT_RIGHT:
                showToast("MSG_URL_FORMAT_NOT_RIGHT");
                break;
            case 8:
                Log.i(TAG, "test: in handleMessage, MSG_RTMP_URL_ERROR");
                showToast("MSG_RTMP_URL_ERROR，推流已停止,正在退出当前界面");
                if(mHandler != null){
                    // The delayed finish is skipped if mHandler was never created.
                    mHandler.postDelayed(this::finish,3000);
                }
                break;
            // Reveals the chat list's top item, hidden in initChatRoom, marks pushing as on and
            // re-enables the pause button.
            case MSG_START_LIVESTREAMING_FINISHED:
                Log.i(TAG, "test: MSG_START_LIVESTREAMING_FINISHED");
                showToast("直播开始");
                chatRoomAdapter.setViewTypeTopVisibility(View.VISIBLE);
                chatRoomAdapter.notifyDataSetChanged();
                m_liveStreamingOn = true;
                startPauseResumeBtn.setClickable(true);
                break;
            // Marks pushing off and broadcasts the stop with extra value 1.
            case MSG_STOP_LIVESTREAMING_FINISHED:
                Log.i(TAG, "test: MSG_STOP_LIVESTREAMING_FINISHED");
                showToast("停止直播已完成");
                m_liveStreamingOn = false;
                startPauseResumeBtn.setClickable(true);
                mIntentLiveStreamingStopFinished.putExtra("LiveStreamingStopFinished", 1);
                this.sendBroadcast(mIntentLiveStreamingStopFinished);
                break;
            case MSG_SWITCH_CAMERA_FINISHED:
                showToast("相机切换成功");
                break;
            case MSG_CAMERA_NOT_SUPPORT_FLASH:
                showToast("不支持闪光灯");
                break;
            case 12:
                showToast("无法开启；录音，可能没有相关的权限");
                Log.i(TAG, "test: in handleMessage, MSG_AUDIO_RECORD_ERROR");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveStreamingActivity.this.finish();
                    }
                }, 3000);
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
            case 28:
                Log.i(TAG, "test: in handleMessage: MSG_STOP_AUDIO_CAPTURE_FINISHED");
                break;
            case 26:
                Log.i(TAG, "test: in handleMessage: MSG_STOP_VIDEO_CAPTURE_FINISHED");
                break;
            case 7:
                Log.i(TAG, "test: in handleMessage, MSG_START_PREVIEW_ERROR");
                showToast("无法打开相机，可能没有相关的权限或者自定义分辨率不支持");
                break;
            // Repacks the Statistics object into a Bundle under the keys that mHandler reads back,
            // with the resolution as width x height text.
            case MSG_GET_STATICS_INFO:
                android.os.Message m = android.os.Message.obtain(mHandler, MSG_GET_STATICS_INFO);
                Statistics statisticsBitrate = (Statistics) msg;
                Bundle staticsMsg = new Bundle();
                staticsMsg.putInt("FR", statisticsBitrate.videoEncodeFrameRate);
                staticsMsg.putInt("VBR", statisticsBitrate.videoRealSendBitRate);
                staticsMsg.putInt("ABR", statisticsBitrate.audioRealSendBitRate);
                staticsMsg.putInt("TBR", statisticsBitrate.totalRealSendBitRate);
                staticsMsg.putInt("networkLevel", statisticsBitrate.networkLevel);
                String liveStreamResolution = statisticsBitrate.videoEncodeWidth + " x " + statisticsBitrate.videoEncodeHeight;
                staticsMsg.putString("resolution", liveStreamResolution);
                m.setData(staticsMsg);
                if (mHandler != null) {
                    mHandler.sendMessage(m);
                }
                break;
            case MSG_SCREENSHOT_FINISHED:
                getScreenShotByteBuffer((Bitmap) msg);
                break;
            // Re-posted to mHandler for the toast and result text. mSpeedCalcRunning is cleared so
            // the next button press starts a new test.
            case MSG_SPEED_CALC_SUCCESS:
            case MSG_SPEED_CALC_FAIL:
                android.os.Message m1 = android.os.Message.obtain(mHandler, msgId);
                m1.obj = msg;
                mHandler.sendMessage(m1);
                mSpeedCalcRunning = false;
                break;
            default:
                break;
        }
    }

    /**
     * Writes the engine's screenshot bitmap as a full-quality PNG to the fixed screenshot path.
     * Errors are printed, and the stream is closed in the finally block.
     */
    public void getScreenShotByteBuffer(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            String pathStr = mScreenShotFilePath + mScreenShotFileName;
            out = new FileOutputStream(pathStr);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            showToast("截图已保存到SD下的test.jpg");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Touch down refocuses the camera. Lift hides the filter and config panels. A two-finger move
     * zooms: each change of more than 5 px in finger distance steps zoom by 2, clamped to the
     * range 0 to max.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //设置聚焦
                if (mLSMediaCapture != null) {
                    mLSMediaCapture.setCameraFocus();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (filterLayout != null) {
                    filterLayout.setVisibility(View.GONE);
                }
                if (configLayout != null) {
                    configLayout.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    // Example: with a baseline of 290 px, fingers now 300 px apart give +2 zoom
                    // and a new baseline of 300. A change of only 4 px leaves both zoom and
                    // baseline unchanged.
                    mCurrentDistance = (float) Math.sqrt(x * x + y * y);
                    if (mLastDistance < 0) {
                        mLastDistance = mCurrentDistance;
                    } else {
                        if (mLSMediaCapture != null) {
                            mMaxZoomValue = mLSMediaCapture.getCameraMaxZoomValue();
                            mCurrentZoomValue = mLSMediaCapture.getCameraZoomValue();
                        }
                        if(mCurrentDistance - mLastDistance > 5.0f) {
                            mCurrentZoomValue = mCurrentZoomValue + 2;
                            if (mCurrentZoomValue > mMaxZoomValue) {
                                mCurrentZoomValue = mMaxZoomValue;
                            }
                            if (mLSMediaCapture != null) {
                                mLSMediaCapture.setCameraZoomPara(mCurrentZoomValue);
                            }
                            mLastDistance = mCurrentDistance;
                        } else if(mLastDistance - mCurrentDistance > 5.0f) {
                            mCurrentZoomValue = mCurrentZoomValue - 2;
                            if (mCurrentZoomValue < 0) {
                                mCurrentZoomValue = 0;
                            }
                            if (mLSMediaCapture != null) {
                                mLSMediaCapture.setCameraZoomPara(mCurrentZoomValue);
                            }
                            mLastDistance = mCurrentDistance;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        // Returning true consumes every touch event that reaches the activity.
        return true;
    }

    //广播接收类
    public class MsgReceiver extends BroadcastReceiver {
        /**
         * Commands 1 start, 2 resume, 3 pause and 4 stop the mixed music; any other value does
         * nothing. The file path is re-resolved on every broadcast. Start is skipped when the
         * named file resolves outside mMP3AppFileDirectory and yields an empty path.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int msg = intent.getIntExtra("AudioMixMSG", 0);
            mMixAudioFilePath = resolveMixAudioFilePath(intent.getStringExtra("AudioMixFilePathMSG"));
            if (msg == 1) {
                if (mMixAudioFilePath.isEmpty()){
                    return;
                } else {
                    if(mLSMediaCapture != null) {
                        mLSMediaCapture.startPlayMusic(mMixAudioFilePath, false);
                    }
                }
            } else if (msg == 2) {
                if(mLSMediaCapture != null) {
                    mLSMediaCapture.resumePlayMusic();
                }
            } else if (msg == 3) {
                if(mLSMediaCapture != null) {
                    mLSMediaCapture.pausePlayMusic();
                }
            } else if(msg == 4) {
                if(mLSMediaCapture != null) {
                    mLSMediaCapture.stopPlayMusic();
                }
            }
        }
    }

    /**
     * Joins the name onto mMP3AppFileDirectory. The path is returned only if its canonical form
     * still lies under the directory's canonical path plus a separator; otherwise, or on
     * IOException, the result is empty. Example: a name of ../x.mp3 canonicalises to the parent
     * directory, so the result is empty.
     */
    private String resolveMixAudioFilePath(String fileName) {
        String path = mMP3AppFileDirectory.toString() + "/" + fileName;
        try {
            String base = mMP3AppFileDirectory.getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to resolve mix audio file", e);
        }
        return "";
    }

    public class audioMixVolumeMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int mixAudioVolume = intent.getIntExtra("AudioMixVolumeMSG", 0);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Maps the broadcast level, 0 to 10, onto the music stream's maximum with integer
            // division. With a maximum of 15, level 7 gives 7 * 15 / 10 = 10.
            int adjustedVolume = mixAudioVolume * maxVolume / 10;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, adjustedVolume, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onBackPressed() {
        // Once initLiveStream has succeeded, back only shows a toast.
        if (m_liveStreamingInitFinished){
           showToast("正在直播中,请手动结束");
        }else {
            super.onBackPressed();
        }
    }
}
