/*
 * Runs a one-to-one video room screen launched from the uni-app plugin. start passes a JSON model
 * string and a callback; onCreate parses the model and builds the views. Once camera, microphone,
 * storage and phone-state permissions are held, it initialises the NERtc SDK, joins the channel
 * and logs into a JMessage chat room. NERtc callbacks on this object track one remote user,
 * subscribe to its streams and swap local and remote video between a big and a small container. A
 * student (isTeacher 0) polls over HTTP to show or hide an example picture for the room, while a
 * teacher can pick a gallery picture that is reported through the static callback; a one-second
 * Handler loop shows the call duration, and leaving goes through a confirmation dialog.
 */
package io.dalnenex.uniplugin_im;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.jmessage.support.okhttp3.Call;
import cn.jmessage.support.okhttp3.Callback;
import cn.jmessage.support.okhttp3.OkHttpClient;
import cn.jmessage.support.okhttp3.Request;
import cn.jmessage.support.okhttp3.Response;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.dalnenex.uniplugin_im.im.IMHelper;
import io.dalnenex.uniplugin_im.live.model.VideoCallModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Registered as the NERtc callback in setupNERtc and as the click listener for the views wired in
 * initViews, so SDK events and taps both arrive at this instance.
 */
public class MeetingActivity extends Activity implements NERtcCallback, View.OnClickListener {





  private ImageView cameraFlipImg;

  private ImageButton enableAudioIb;
  private ImageButton enableVideoIb;
  private ImageButton leaveIb;
  /**
   * These mirror what was last passed to the SDK through setLocalVideoEnable and
   * setLocalAudioEnable; the toggle methods flip them and push the new value.
   */
  private boolean enableLocalVideo = true;
  private boolean enableLocalAudio = true;
  /**
   * Set only when onJoinChannel reports result 0 and cleared in leaveChannel; exit uses it to
   * decide whether the SDK must leave before the screen finishes.
   */
  private boolean joinedChannel = false;
  private static final String TAG = "MeetingActivity";
  private NERtcVideoView localUserVv;
  private NERtcVideoView remoteUserVv;
  private TextView waitHintTv;
  private static final int PERMISSION_REQUEST_CODE = 100;



  /**
   * Parsed in onCreate from the JSON extra; its uid, roomId, token, chatroomId and isTeacher drive
   * joining, chat login, polling and the returned result.
   */
  private VideoCallModel videoCallModel;

  /**
   * Launches the screen for a result with the model as a JSON string under intent_key_model. The
   * callback goes into a static field that onDestroy, the close-picture button and the gallery
   * result call without a null check, so the screen has to be opened through this method.
   */
  public static void start(Activity activity, String model, int requestCode, uniplugin_module.ActionCallback callback) {
    Intent intent = new Intent(activity, MeetingActivity.class);
    intent.putExtra("intent_key_model", model);
    activity.startActivityForResult(intent, requestCode);
    actionCallback = callback;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_meeting);
    // fastjson maps the extra onto VideoCallModel; the rest of onCreate dereferences the result,
    // so the extra must be present and valid JSON.
    videoCallModel = JSONObject.parseObject(getIntent().getStringExtra("intent_key_model"), VideoCallModel.class);

    initViews();

    // If any permission is missing, the request is sent and SDK and chat setup wait for
    // onRequestPermissionsResult, which runs the same two calls once every permission is granted.
    bPermission = checkPublishPermission();
    if (bPermission) {
      setupNERtc();
      initIM();
    }


    // A student (isTeacher 0) gets no gallery button and polls the server for a picture instead;
    // any other value shows the button.
    if (videoCallModel.isTeacher == 0){
      ivShowPhoto.setVisibility(View.GONE);
      getPhotoUrl();
    }else {
      ivShowPhoto.setVisibility(View.VISIBLE);
    }


  }

  /**
   * true puts the local view in rlBig and the remote view in rlSmall; each layout change sets this
   * flag and then calls switchLocalVideo.
   */
  boolean switchLocalVideoIsBig = true;

  private static uniplugin_module.ActionCallback actionCallback;
  SimpleDraweeView sivExamplePicture;
  private ImageView imgClosePic;
  TextView tvDuration;

  private RelativeLayout rlBig, rlSmall;

  /**
   * Last state seen by the poll, so the layout swaps only when the picture appears or disappears,
   * and the image reloads only when the URL changes.
   */
  boolean lastIsShowPic = false;
  String lastUrl = "";
  final void getPhotoUrl() {
    MeetingActivity activity = this;
    // Polling loop for a student: intervalRange(0, 5, 0, 1, s) emits at 0..4 s and completes after
    // about 4 s, then one request is sent. Each response starts the next cycle until the screen is
    // destroyed; onFailure schedules nothing, so a failed request ends the polling.
    disposable = Flowable.intervalRange(0, 5, 0, 1, TimeUnit.SECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .doOnComplete(() -> {
        String url = "http://app.example/business/app/live1v1/cover/" + videoCallModel.roomId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
          .url(url)
          .get()
          .build();
        // enqueue runs the callbacks on an OkHttp worker thread, so the UI work below is posted
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

          @Override
          public void onFailure(@NonNull Call call, @NonNull IOException e) {
          }

          @Override
          public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            if (activity.isDestroyed()) {
              return;
            }
            // The next cycle is scheduled before the body is read, and it replaces disposable, so
            // onDestroy disposes only the newest countdown.
            activity.getPhotoUrl();
            String json = response.body().string();
            String content = "";
            try {
              org.json.JSONObject jsonObject = new org.json.JSONObject(json);
              // A body that is not JSON or lacks content leaves content empty, which counts as no
              // picture.
              content = jsonObject.getString("content");
            } catch (Exception ignore) {
            }
            boolean isShowPic = content != null && !content.isEmpty();
            String finalContent = content;
            activity.runOnUiThread(() -> {
              if (activity.isDestroyed()) {
                return;
              }
              // Example: the previous poll had no picture and this one returns a URL, so the image
              // loads, the picture shows and the local view goes big. A later poll with the same
              // URL changes nothing. One with empty content hides the picture and makes the remote
              // view big.
              if (lastIsShowPic != isShowPic) {
                if (isShowPic) {
                  Glide.with(activity).load(finalContent).into(sivExamplePicture);
                  activity.lastUrl = finalContent;
                  changeExamplePictureVisibility(View.VISIBLE);
                } else {
                  changeExamplePictureVisibility(View.GONE);
                }
                switchLocalVideoIsBig = isShowPic;
                switchLocalVideo();
                lastIsShowPic = isShowPic;
              } else {
                if (!lastUrl.equals(finalContent) && isShowPic) {
                  Glide.with(activity).load(finalContent).into(sivExamplePicture);
                  lastUrl = finalContent;
                }
              }
            });
          }
        });
      }).subscribe();

  }

  /**
   * Holds the current poll countdown; disposed in onDestroy.
   */
  private Disposable disposable;


  /**
   * JMessage is initialised once per process through IMHelper. Registering this object routes chat
   * room events to onEventMainThread until onDestroy unregisters it.
   */
  private void initIM() {
    if (!IMHelper.hadInit()) {
      JMessageClient.setDebugMode(true);
      IMHelper.init(getApplicationContext());
    }
    JMessageClient.registerEventReceiver(this);
    // 加入聊天室
    IMHelper.getInstance().loginChatRoom(String.valueOf(videoCallModel.uid), videoCallModel.chatroomId);
  }


  private boolean bPermission = false;

  /**
   * Below API 23 permissions are granted at install, so it returns true at once. Otherwise it
   * collects each missing permission, requests them all in one call under PERMISSION_REQUEST_CODE
   * and returns false.
   */
  private boolean checkPublishPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      List<String> permissionList = new ArrayList<>();
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.CAMERA);
      }

      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.RECORD_AUDIO);
      }

      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
      }

      if (permissionList.size() != 0) {
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]),
          PERMISSION_REQUEST_CODE);
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case PERMISSION_REQUEST_CODE:
        // One denied permission shows a toast and returns, leaving the SDK and chat uninitialised.
        for (int ret : grantResults) {
          if (ret != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplication(), "请先允许app所需要的权限", Toast.LENGTH_LONG).show();
            return;
          }
        }
        bPermission = true;
        setupNERtc();
        initIM();
        break;
      default:
        break;
    }
  }


  /**
   * Joining is asynchronous and onJoinChannel reports the outcome; the local canvas is bound right
   * after the request so the preview renders in localUserVv.
   */
  private void joinChannel(long userId, String channelName, String token) {
    Log.i(TAG, "joinChannel userId: " + userId);
    NERtcEx.getInstance().joinChannel(token, channelName, userId);
    localUserVv.setScalingType(0);
    // 设置本地预览视图
    NERtcEx.getInstance().setupLocalVideoCanvas(localUserVv);
  }

  @Override
  public void onBackPressed() {
    close();
  }

  /**
   * Parameters are set before init, init binds this activity as the callback, and only then are
   * local audio and video enabled and the channel joined.
   */
  private void setupNERtc() {
    NERtcParameters neRtcParameters = new NERtcParameters();
    // 关闭自动订阅音频,需要手动订阅远端用户音频流
    neRtcParameters.set(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO, false);
    // Because automatic audio subscription is off, onUserAudioStart subscribes each tracked user's
    // audio by hand.
    NERtcEx.getInstance().setParameters(neRtcParameters);
    //音频配置:0-默认配置
    NERtcEx.getInstance().setAudioProfile(0, 2);
    // 初始化SDK
    try {
      NERtcEx.getInstance().init(this.getApplicationContext(), getString(R.string.app_key) /* APP_KEY */, this /* rtc回调 */, null);
    } catch (Exception e) {
      // 首次初始化失败时释放后重试
      NERtcEx.getInstance().release();
      try {
        NERtcEx.getInstance().init(this.getApplicationContext(), getString(R.string.app_key) /* APP_KEY */, this /* rtc回调 */, null);
      } catch (Exception e1) {
        Toast.makeText(this, "SDK初始化失败", Toast.LENGTH_LONG).show();
        finish();
        // Returning here keeps the join below from running on an uninitialised SDK.
        return;
      }
    }
    setLocalAudioEnable(true);
    setLocalVideoEnable(true);
    joinChannel(videoCallModel.uid, videoCallModel.roomId, videoCallModel.token);
  }


  /**
   * Clears joinedChannel and disables local media before leaving; returns true only when the SDK
   * returns 0, and exit finishes the screen only in that case.
   */
  private boolean leaveChannel() {
    joinedChannel = false;
    setLocalAudioEnable(false);
    setLocalVideoEnable(false);
    return NERtcEx.getInstance().leaveChannel() == 0;
  }


  /**
   * Creates the two video views in code rather than from the layout, then places them through
   * switchLocalVideo with the local view big until a remote user joins.
   */
  private void initViews() {

    imgClosePic = findViewById(R.id.img_close_pic);
    rlBig = findViewById(R.id.rl_big);
    rlSmall = findViewById(R.id.rl_small);

    remoteUserVv = new NERtcVideoView(this);
    localUserVv = new NERtcVideoView(this);
    switchLocalVideoIsBig = true;
    switchLocalVideo();


    waitHintTv = findViewById(R.id.tv_wait_hint);
    enableAudioIb = findViewById(R.id.ib_audio);
    leaveIb = findViewById(R.id.ib_leave);
    enableVideoIb = findViewById(R.id.ib_video);
    cameraFlipImg = findViewById(R.id.img_camera_flip);
    imgLogHint = findViewById(R.id.img_log_hint);
    sivExamplePicture = findViewById(R.id.siv_example_picture);
    tvDuration = findViewById(R.id.tv_duration);
    ivShowPhoto = findViewById(R.id.call_show_photo);

    imgLogHint.setOnClickListener(this);
    enableAudioIb.setOnClickListener(this);
    leaveIb.setOnClickListener(this);
    enableVideoIb.setOnClickListener(this);
    cameraFlipImg.setOnClickListener(this);
    imgClosePic.setOnClickListener(this);
  }

  @Override
  public void onJoinChannel(int result, long channelId, long elapsed) {
    Log.i(TAG, "onJoinChannel result: " + result + " channelId: " + channelId + " elapsed: " + elapsed);
    if (result == 0) {
      joinedChannel = true;
    }
  }

  @Override
  public void onLeaveChannel(int result) {
    Log.i(TAG, "onLeaveChannel result: " + result);
  }

  /**
   * Teardown order: stop the poll and the duration timer, stop chat events, release the SDK with
   * any exception ignored, tell the plugin to remove the picture, then set the teacher result.
   */
  @Override
  protected void onDestroy() {
    if (disposable != null) {
      disposable.dispose();
    }
    handler.removeCallbacksAndMessages(null);
    JMessageClient.unRegisterEventReceiver(this);
    try {
      NERtcEx.getInstance().release();
    } catch (Exception e) {

    }
    actionCallback.onAction("removePic");
    setResult();
    super.onDestroy();
  }

  /**
   * Only the first remote user is accepted. The tag on remoteUserVv stores its id, and later joins
   * are ignored until onUserLeave clears it. The duration timer starts and the remote view becomes
   * big.
   */
  @Override
  public void onUserJoined(long accountId) {
    Log.i(TAG, "onUserJoined uid: " + accountId);
    Object tag = remoteUserVv.getTag();
    if (tag != null) {
      return;
    }
    remoteUserVv.setTag(accountId);

    waitHintTv.setVisibility(View.INVISIBLE);
    // 避免重复加入时启动多个计时循环
    handler.removeCallbacksAndMessages(null);
    // seconds is not reset here, so a second join continues the count from where it stopped.
    handler.sendEmptyMessage(COUNT_DOWN);


    switchLocalVideoIsBig = false;
    switchLocalVideo();
   
  }

  @Override
  public void onUserLeave(long accountId, int event) {
    Log.i(TAG, "onUserLeave uid: " + accountId + " reason: " + event);
    // Leaves from any user other than the tracked one are ignored.
    if (!isCurrentUser(accountId)) {
      return;
    }
    remoteUserVv.setTag(null);
    // Stops the high-quality video subscription, then shows the waiting hint and returns the local
    // view to the big container.
    NERtcEx.getInstance().subscribeRemoteVideoStream(accountId,
      NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, false);
    waitHintTv.setVisibility(View.VISIBLE);

    switchLocalVideoIsBig = true;
    switchLocalVideo();
  }

  @Override
  public void onUserAudioStart(long accountId) {
    Log.i(TAG, "onUserAudioStart uid: " + accountId);
    if (!isCurrentUser(accountId)) {
      return;
    }
    // Needed because automatic audio subscription is turned off in setupNERtc.
    NERtcEx.getInstance().subscribeRemoteAudioStream(accountId, true);
  }

  @Override
  public void onUserAudioStop(long accountId) {
    Log.i(TAG, "onUserAudioStop, uid=" + accountId);
  }

  @Override
  public void onUserVideoStart(long accountId, int maxProfile) {
    Log.i(TAG, "onUserVideoStart uid: " + accountId + " profile: " + maxProfile);
    if (!isCurrentUser(accountId)) {
      return;
    }
    // Subscribes to the high-quality stream and binds it to remoteUserVv, so it renders in
    // whichever container holds that view.
    NERtcEx.getInstance().subscribeRemoteVideoStream(accountId,
      NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh, true);
    remoteUserVv.setScalingType(0);
    // 设置渲染对象
    NERtcEx.getInstance().setupRemoteVideoCanvas(remoteUserVv, accountId);



  }

  @Override
  public void onUserVideoStop(long accountId) {
    Log.i(TAG, "onUserVideoStop, uid=" + accountId);
    if (!isCurrentUser(accountId)) {
      return;
    }
  }

  @Override
  public void onDisconnect(int reason) {
    Log.i(TAG, "onDisconnect reason: " + reason);
    // Reason 0 is ignored; any other reason sets the teacher result and finishes without calling
    // leaveChannel.
    if (reason != 0) {
      setResult();
      finish();
    }
  }



  /**
   * setTag(accountId) boxed the id to a Long, and equals(accountId) boxes the argument the same
   * way, so the comparison is by value: a tag of 42L matches 42, and a null tag matches nothing.
   */
  private boolean isCurrentUser(long accountId) {
    Object tag = remoteUserVv.getTag();
    Log.i(TAG, "isCurrentUser tag=" + tag);
    return tag != null && tag.equals(accountId);
  }

  private void changeAudioEnable() {
    enableLocalAudio = !enableLocalAudio;
    setLocalAudioEnable(enableLocalAudio);
  }

  private void changeVideoEnable() {
    enableLocalVideo = !enableLocalVideo;
    setLocalVideoEnable(enableLocalVideo);
  }

  /**
   * Also refreshes the audio button icon; enabling audio turns the speakerphone on if it is off.
   */
  private void setLocalAudioEnable(boolean enable) {
    enableLocalAudio = enable;
    NERtcEx.getInstance().enableLocalAudio(enableLocalAudio);
    //开启音频时确保扬声器已打开
    if (enable) {
      if (!NERtcEx.getInstance().isSpeakerphoneOn()) {
        NERtcEx.getInstance().setSpeakerphoneOn(true);
      }
    }
    enableAudioIb.setImageResource(enable ? R.mipmap.ic_enable_audio : R.mipmap.ic_disable_audio);
  }

  /**
   * Turning video off while the local view is big empties rlBig; any other call empties rlSmall.
   * Turning it on rebuilds both containers through switchLocalVideo.
   */
  private void setLocalVideoEnable(boolean enable) {
    enableLocalVideo = enable;
    NERtcEx.getInstance().enableLocalVideo(enableLocalVideo);
    enableVideoIb.setImageResource(enable ? R.mipmap.ic_camera_open : R.mipmap.ic_camera_close);
    // 关闭视频时，清空容器
    if (!enable && switchLocalVideoIsBig) {
      rlBig.removeAllViews();
    } else {
      rlSmall.removeAllViews();
    }
    if (enableLocalVideo) {
      switchLocalVideo();
    }
  }


  /**
   * If the channel was joined, the timer stops and the screen finishes only when leaveChannel
   * succeeded; otherwise it finishes at once.
   */
  private void exit() {
    if (joinedChannel) {
      boolean ret = leaveChannel();
      handler.removeCallbacksAndMessages(null);
      if (ret) {
        setResult();
        finish();
      }
    } else {
      setResult();
      finish();

    }
  }

  /**
   * Only a teacher returns a result, with appCallBack=endLive under uniplugin_module.REQUEST_CODE;
   * for a student the result is left unchanged.
   */
  private void setResult() {
    if (videoCallModel.isTeacher == 1) {
      Intent intent = new Intent();
      intent.putExtra("appCallBack", "endLive");
      this.setResult(uniplugin_module.REQUEST_CODE, intent);
    }

  }

  /**
   * Dispatches on view id. The close-picture branch tells the plugin to remove the picture, hides
   * it locally and makes the remote view big.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.ib_audio) {
      changeAudioEnable();
    } else if (v.getId() == R.id.ib_leave) {
      close();
    } else if (v.getId() == R.id.ib_video) {
      changeVideoEnable();
    } else if (v.getId() == R.id.img_camera_flip) {
      NERtcEx.getInstance().switchCamera();
    } else if (
      v.getId() == R.id.call_show_photo) {
      selectPicture();
    } else if (v.getId() == R.id.rl_small){
      switchLocalVideoIsBig = !switchLocalVideoIsBig;
      switchLocalVideo();
    } else if (v.getId() == R.id.img_close_pic) {
      actionCallback.onAction("removePic");
      changeExamplePictureVisibility(View.GONE);
      switchLocalVideoIsBig = false;
      switchLocalVideo();
    }
    else if (v.getId() == R.id.img_log_hint) {
      uploadLog();
    }
  }


  /**
   * Both containers are emptied before adding because an Android view can have only one parent;
   * adding a view still attached elsewhere would throw. Only the view going big gets new
   * MATCH_PARENT params.
   */
  final void switchLocalVideo() {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    if (switchLocalVideoIsBig) {
      rlBig.removeAllViews();
      rlSmall.removeAllViews();
      localUserVv.setLayoutParams(layoutParams);
      rlBig.addView(localUserVv);
      rlSmall.addView(remoteUserVv);
    } else {
      rlBig.removeAllViews();
      rlSmall.removeAllViews();
      remoteUserVv.setLayoutParams(layoutParams);
      rlBig.addView(remoteUserVv);
      rlSmall.addView(localUserVv);
    }

  }
  /**
   * Asks for confirmation: the left button dismisses and uploads SDK diagnostics, the right one
   * only dismisses. Back and outside taps cannot cancel the dialog.
   */
  private void uploadLog() {
    View dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_common, null, false);
    AlertDialog dlg = new AlertDialog.Builder(this).setView(dlgView).setCancelable(false).create();
    TextView tvMessage = dlgView.findViewById(R.id.tv_message);
    tvMessage.setText("确定要上传异常日志吗?");
    dlgView.findViewById(R.id.btn_dlg_left).setOnClickListener(v -> {
      dlg.dismiss();
      NERtcEx.getInstance().uploadSdkInfo();
    });
    dlgView.findViewById(R.id.btn_dlg_right).setOnClickListener(v -> dlg.dismiss());
    dlg.show();
  }


  /**
   * Used by both the back key and the leave button, so leaving goes through this dialog; its left
   * button runs exit.
   */
  private void close() {
    View dlgView = LayoutInflater.from(this).inflate(R.layout.dlg_common, null, false);
    AlertDialog dlg = new AlertDialog.Builder(this).setView(dlgView).setCancelable(false).create();
    TextView tvMessage = dlgView.findViewById(R.id.tv_message);
    tvMessage.setText("是否关闭直播");
    dlgView.findViewById(R.id.btn_dlg_left).setOnClickListener(v -> {
      dlg.dismiss();
      exit();
    });
    dlgView.findViewById(R.id.btn_dlg_right).setOnClickListener(v -> dlg.dismiss());
    dlg.show();
  }

  private ImageView ivShowPhoto, imgLogHint;
  /**
   * 从相册选择图片
   */
  private void selectPicture() {
    // Single-image picker; the chosen item comes back in onActivityResult under
    // PictureConfig.CHOOSE_REQUEST.
    PictureSelector.create(this)
      .openGallery(PictureMimeType.ofImage())
      .maxSelectNum(1)
      .minSelectNum(1)
      .imageSpanCount(4)
      .selectionMode(PictureConfig.SINGLE)//单选
      .previewImage(true)
      .previewVideo(true)//预览视频
      .enablePreviewAudio(true)//音频
      .isCamera(false)
      .imageFormat(".png")
      .isZoomAnim(true) //开启动画
      .sizeMultiplier(0.5f)
      .setOutputCameraPath("/CustomPath")
      .enableCrop(false)
      .compress(true)
      .glideOverride(200, 200)
      .withAspectRatio(1, 1)//选择显示比例
      .hideBottomControls(true)//图片简单就隐藏 true 复杂就否 false
      .isGif(true)//gif 图是否显示
      .freeStyleCropEnabled(false)//裁剪框是否可拖拽
      .circleDimmedLayer(false)//是否圆形裁剪
      .showCropFrame(false)//是否显示裁剪矩形边框
      .showCropGrid(false)//是否显示裁剪矩形网格
      .openClickSound(false)
      .previewEggs(true)
      .minimumCompressSize(100)
      .synOrAsy(true) //同步或异步 true  /false 默认异步 压缩文件 ；也可让裁剪 同步或异步展示
      .rotateEnabled(true)   //裁剪是否可旋转
      .scaleEnabled(true)  //裁剪是否可放大
      .isDragFrame(false)   //是否可拖动裁剪框 (固定)
      .forResult(PictureConfig.CHOOSE_REQUEST);
  }

  /**
   * Shows a local file in the example picture view.
   */
  private void showPhoto(@NonNull String filePath) {
    changeExamplePictureVisibility(View.VISIBLE);
    Glide.with(this).load(new File(filePath)).into(sivExamplePicture);
  }

  /**
   * The close button appears only for a teacher; for a student it stays hidden whatever visibility
   * is passed.
   */
  final void changeExamplePictureVisibility(int isVisible) {
    if (videoCallModel.isTeacher == 1){
      imgClosePic.setVisibility(isVisible);
    }else {
      imgClosePic.setVisibility(View.GONE);
    }

    sivExamplePicture.setVisibility(isVisible);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // CHOOSE_REQUEST matches forResult in selectPicture. The first path goes to the plugin as
    // "filePath_<path>", and the local view goes big. An empty selection puts the remote view big.
    if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
      List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
      if (selectList.size() > 0 && videoCallModel != null) {
        actionCallback.onAction("filePath_" + selectList.get(0).getPath());
        showPhoto(selectList.get(0).getPath());
        switchLocalVideoIsBig = true;
      }else {
        switchLocalVideoIsBig = false;
      }
      switchLocalVideo();
    }
  }


  /**
   * Receives chat room messages once initIM has registered this object; the body is empty, so they
   * are not acted on.
   */
  public void onEventMainThread(ChatRoomMessageEvent chatRoomEvent) {
  }


  /**
   * Message code of the duration timer.
   */
  private static final int COUNT_DOWN = 0x270;
  //region Timer相关
  long seconds;
  //endregion Timer相关

  Handler handler = new Handler(msg -> {
    // Each message handled here posts another COUNT_DOWN one second later, so one message starts
    // an endless one-second chain that only removeCallbacksAndMessages stops. Example: at 75
    // ticks, minute is 1, second is 15, and the text reads 时长: 01:15.
    if (msg.what == COUNT_DOWN) {
      //每秒刷新时长
      seconds++;
      long minute = seconds / 60;
      long second = seconds % 60;
      String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
      String secondStr = second < 10 ? "0" + second : String.valueOf(second);
      tvDuration.setText("时长: " + minuteStr + ":" + secondStr);
    }
    this.handler.postDelayed(() -> this.handler.sendEmptyMessage(COUNT_DOWN), 1000);
    return false;
  });

}
