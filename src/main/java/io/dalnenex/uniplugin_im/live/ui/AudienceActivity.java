/*
 * Plays a live course stream for a viewer beside a two-tab pager of course details and chat, and
 * passes viewer actions to a plugin callback. start stores the callback in a static field and
 * passes the course JSON as an extra. onCreate parses that JSON into liveRoomModel, which
 * findViews, initView, initPlayer and initCourseDetail then use in that order; the click and
 * EventBus handlers keep updating it. A handler loop refreshes the current-time label from the
 * player position about once a second. Exits run through finish or onDestroy into leaveRoom, which
 * tears down the chat room, subscriptions and player and reports the leave once.
 */
package io.dalnenex.uniplugin_im.live.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
import io.dalnenex.uniplugin_im.live.ui.fragment.ConversationFragment;
import io.dalnenex.uniplugin_im.live.ui.fragment.CourseDetailFragment;
import io.dalnenex.uniplugin_im.playerkit.sdk.LivePlayer;
import io.dalnenex.uniplugin_im.playerkit.sdk.LivePlayerObserver;
import io.dalnenex.uniplugin_im.playerkit.sdk.PlayerManager;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.MediaInfo;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.SDKOptions;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.StateInfo;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.VideoBufferStrategy;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.VideoOptions;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.VideoScaleMode;
import io.dalnenex.uniplugin_im.playerkit.sdk.view.AdvanceTextureView;
import io.dalnenex.uniplugin_im.uniplugin_module;
import io.dalnenex.uniplugin_im.util.eventbus.EventBusEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uni.dcloud.io.uniplugin_module.R;

public class AudienceActivity extends FragmentActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    protected LivePlayer player;
    private SimpleDraweeView sivExamplePicture;
    private LiveCourseDetailModel liveRoomModel;
    private AdvanceTextureView textureView;
    SimpleDraweeView ivCover;
    ImageButton ibtnPlayPause;
    private RelativeLayout mPlayToolbar;
    private ImageButton mPlayBack;
    private View mBuffer;
    private SeekBar mProgress;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private ImageView ivCollection;
    private TextView tvTitle;
    private String mVideoPath;
    private String json;
    /**
     * Static so that start can hand it over before the activity exists. It is shared by every
     * instance, the two fragments and the full-screen screen, and the last start call replaces it.
     */
    private static uniplugin_module.ActionCallback actionCallback;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * 启动观众页面
     *
     * @param from             Activity
     * @param json           json
     * @param requestCode    requestCode
     * @param actionCallback actionCallback
     */
    public static void start(Activity from, String json, int requestCode, uniplugin_module.ActionCallback actionCallback) {
        Intent intent = new Intent(from, AudienceActivity.class);
        intent.putExtra("audience_live_json", json);
        from.startActivityForResult(intent, requestCode);
        AudienceActivity.actionCallback = actionCallback;
    }

    /**
     * Rounds to the nearest whole second before splitting. For example, 3,661,499 ms becomes
     * 3661.999 and then 3661 seconds, printed as 01:01:01, while 1,500 ms rounds up to 00:00:02.
     * Hours do not wrap, so 100 hours prints as 100:00:00.
     */
    private static String stringForTime(long timeMs) {
        int totalSeconds = (int) ((timeMs / 1000.0) + 0.5);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audience);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //防锁屏

        // Registered before the early return below, so a screen with no stream URL still receives
        // events and still needs leaveRoom to unregister.
        EventBus.getDefault().register(this);

        json = getIntent().getStringExtra("audience_live_json");
        SDKOptions sdkOptions = new SDKOptions();
        // Set up with default options here because initPlayer later builds its player through
        // PlayerManager.
        PlayerManager.init(this, sdkOptions);

        // Must come before initView and initPlayer: they use ivFullScreen and textureView, which
        // are bound here. This call also starts the progress loop.
        findViews();

        liveRoomModel = JSON.parseObject(json, LiveCourseDetailModel.class);
        // course is read without a null check, so the JSON must carry a course object.
        mVideoPath = liveRoomModel.course.httpPullUrl;
        // With no pull URL the screen stays open, but the cover, player and tabs are never set up
        // and player stays null; the lifecycle and button handlers check for that before use.
        if (TextUtils.isEmpty(mVideoPath)) {
            showToast("拉流地址为空");
            return;
        }
        Log.d("我是json", JSON.toJSONString(liveRoomModel));
        //显示本场直播示例图
        if (liveRoomModel.course.isShowReferenceImg.equals("1") && liveRoomModel.course.status == 1 && !liveRoomModel.course.referenceImgUrl.isEmpty()) {
            sivExamplePicture.setVisibility(View.VISIBLE);
            Glide.with(this).load(liveRoomModel.course.referenceImgUrl).into(sivExamplePicture);
        }
        initView();
        initPlayer();
        initCourseDetail();
    }

    private void initView() {
        ivCover.setImageURI(liveRoomModel.course.cover);
        ivCollection.setImageResource((liveRoomModel.course.isCollect == 1) ? R.mipmap.ic_collect : R.mipmap.ic_uncollect);
        // A course with a non-zero price whose payStatus is not 1 loses the play/pause,
        // full-screen and refresh controls. A free course keeps them whatever its payStatus.
        if (liveRoomModel.course.price != 0 && liveRoomModel.course.payStatus != 1) {
            ibtnPlayPause.setVisibility(View.GONE);
            ivFullScreen.setVisibility(View.GONE);
            findViewById(R.id.iv_refresh).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // finish has already run leaveRoom and released the player, so this call finds player null
        // and only clears pending progress messages.
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            player.onActivityStop(true);
        }
    }

    private ImageView ivFullScreen;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_full_screen) {
            mIsFullScreen = !mIsFullScreen;
            // Opens the full-screen player with the same model, the same request code and the
            // shared callback; this screen is not finished.
            AudienceFullActivity.start(this, liveRoomModel, uniplugin_module.REQUEST_CODE_LIVE_AUDIENCE, actionCallback);
        } else if (id == R.id.iv_audience_back) {
            finish();
        } else if (id == R.id.iv_collection) {
            // Collecting needs a logged-in user as isUser defines it; without one, the screen
            // closes with a login request result.
            if (!isUser()) {
                returnForLogin();
                return;
            }
            // The icon and the local flag change at once, without waiting for any outcome from the
            // callback; an EventBus code 1 event can later overwrite the flag.
            if (liveRoomModel.course.isCollect == 1) {
                actionCallback.onAction("collectCancel");
                ivCollection.setImageResource(R.mipmap.ic_uncollect);
                liveRoomModel.course.isCollect = 0;
            } else {
                actionCallback.onAction("collect");
                ivCollection.setImageResource(R.mipmap.ic_collect);
                liveRoomModel.course.isCollect = 1;
            }
        } else if (id == R.id.iv_share) {
            // The share is reported first, then the screen closes, and that close triggers
            // leaveRoom.
            actionCallback.onAction("shareLive");
            finish();
        }
    }

    private void returnForLogin() {
        Intent intent = new Intent();
        intent.putExtra("appCallBack", "login");//向回调传值
        // The request-code constant is reused here as the result code.
        setResult(uniplugin_module.REQUEST_CODE_LIVE_AUDIENCE, intent);// 至此login回传成功
        finish();
    }

    private boolean isUser() {
        // A user counts only when the user object is non-null and uid is non-empty; an empty uid
        // fails the same as a null one.
        if (liveRoomModel.user != null && !TextUtils.isEmpty(liveRoomModel.user.uid)) {
            return true;
        }
        return false;
    }

    /**
     * 获取视频当前播放的位置
     */
    private long setProgress() {
        // With no player this returns 0, so the loop keeps ticking every 1,000 ms while the labels
        // stay at --:--:--.
        if (player == null) {
            return 0;
        }
        // The position is in milliseconds and is narrowed to int, which covers about 24.8 days of
        // playback.
        int position = (int) player.getCurrentPosition();
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private static final int SHOW_PROGRESS = 1; //每隔１秒更新一次播放进度条
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    msg = obtainMessage(SHOW_PROGRESS);
                    // Lines the ticks up with whole seconds of playback. At position 2,300 ms the
                    // next tick comes 700 ms later, near 3,000 ms; exactly on a boundary it waits
                    // the full 1,000 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
            }
        }
    };

    protected void findViews() {
        sivExamplePicture = findViewById(R.id.siv_example_picture);
        tvTitle = findViewById(R.id.tv_title);
        textureView = findViewById(R.id.live_texture);
        ivCover = findViewById(R.id.siv_cover);
        ibtnPlayPause = findViewById(R.id.ibtn_play_pause);
        ibtnPlayPause.setOnClickListener(mPauseListener);
        ivFullScreen = findViewById(R.id.iv_full_screen);
        mPlayToolbar = findViewById(R.id.play_toolbar);
        mPlayBack = findViewById(R.id.player_exit);
        // Alpha 0 makes the exit button's background fully transparent while the icon stays
        // visible.
        mPlayBack.getBackground().setAlpha(0);
        mBuffer = findViewById(R.id.buffering_prompt);
        mPlayBack.setOnClickListener(mPlayBackOnClickListener);
        mSnapshotButton = findViewById(R.id.snapShot);
        mMuteButton = findViewById(R.id.video_player_mute);
        mMuteButton.setOnClickListener(mMuteListener);
        mProgress = findViewById(R.id.mediacontroller_seekbar);
        // Seeking is disabled; the loop only updates the current-time label.
        mProgress.setEnabled(false);
        mEndTime = findViewById(R.id.mediacontroller_time_total);
        mEndTime.setText("--:--:--");
        mCurrentTime = findViewById(R.id.mediacontroller_time_current);
        mCurrentTime.setText("--:--:--");
        // The loop starts here, before any player exists; only releasePlayer removes its messages.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mSnapshotButton = findViewById(R.id.snapShot);
        mSnapshotButton.setOnClickListener(mSnapShotListener);
        ivCollection = findViewById(R.id.iv_collection);
    }

    final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void initPlayer() {
        VideoOptions options = new VideoOptions();
        // mHardware is a final true, so hardware decoding is always requested.
        options.hardwareDecode = mHardware;
        options.isPlayLongTimeBackground = false;
        //set buffer strategy.
        options.bufferStrategy = VideoBufferStrategy.LOW_LATENCY;
        // Relies on PlayerManager.init from onCreate and on a non-empty mVideoPath, which onCreate
        // checks before it gets here.
        player = PlayerManager.buildLivePlayer(this, mVideoPath, options);
        // Registered with true here and removed with false in releasePlayer. The observer drives
        // the buffering indicator and error messages, and supplies mediaInfo.
        player.registerPlayerObserver(playerObserver, true);
        // set picture scale mode
        player.setupRenderView(textureView, VideoScaleMode.NONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (player != null) {
            player.onActivityResume(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void finish() {
        // Must run before super.finish: once that runs, isFinishing is true and leaveRoom would do
        // nothing.
        leaveRoom();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        leaveRoom();
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * On leaving, the activity exits the chat room, unregisters from EventBus and JMessage,
     * releases the player and reports "leaveLiveRoom" to the callback, once: the back key
     * finishes twice, and onDestroy repeats this only for a screen that was not finished.
     */
    private void leaveRoom() {
        if (!isFinishing()) {
            // The null callback means the result of leaving the room is not observed.
            ChatRoomManager.leaveChatRoom(liveRoomModel.course.chatroomId, null);
            EventBus.getDefault().unregister(this);
            JMessageClient.unRegisterEventReceiver(this);
            releasePlayer();
            // The callback hears about the leave only after the player has been released.
            actionCallback.onAction("leaveLiveRoom");
        }
    }

    @Subscribe
    public void onEventMainThread(EventBusEvent event) {
        // Code 0 sets the title from a String payload, 1 sets the collect flag from an Integer, 2
        // closes the screen, and 4 updates the reference picture; code 3 and any other code are
        // ignored. A payload of another type throws ClassCastException at the cast.
        switch (event.getCode()) {
            case 0:
                String title = (String) event.getData();
                tvTitle.setText(title);
                break;
            case 1:
                liveRoomModel.course.isCollect = ((Integer) event.getData());
                ivCollection.setImageResource((liveRoomModel.course.isCollect == 1) ? R.mipmap.ic_collect : R.mipmap.ic_uncollect);
                break;
            case 2:
                finish();
                break;
            case 4:
                // A null payload hides the picture; any other payload must be a JMessage message
                // with image content.
                if (event.getData() == null) {
                    sivExamplePicture.setVisibility(View.GONE);
                } else {
                    cn.jpush.im.android.api.model.Message msg = (cn.jpush.im.android.api.model.Message) event.getData();
                    ImageContent imageContent = (ImageContent) msg.getContent();
                    // The download finishes asynchronously, so the callback proceeds only on
                    // status 0 and only if the activity is not yet destroyed before it touches the
                    // view.
                    imageContent.downloadOriginImage(msg, new DownloadCompletionCallback() {
                        @Override
                        public void onComplete(int status, String desc, File file) {
                            if (status != 0 || isDestroyed()) {
                                return;
                            }
                            Glide.with(AudienceActivity.this).load(file).into(sivExamplePicture);
                            sivExamplePicture.setVisibility(View.VISIBLE);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void releasePlayer() {
        // Once player is null, later calls only end the progress loop, which findViews starts
        // even when onCreate returns before the player is built.
        if (player == null) {
            mHandler.removeCallbacksAndMessages(null);
            return;
        }
        Log.i(TAG, "releasePlayer");
        // The observer is removed and the render view detached before the surface is released and
        // the player stopped. textureView is then nulled, which is safe because the player null
        // check above turns any later call into an early return.
        player.registerPlayerObserver(playerObserver, false);
        player.setupRenderView(null, VideoScaleMode.NONE);
        textureView.releaseSurface();
        textureView = null;
        player.stop();
        player = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private final boolean mHardware = true;
    /**
     * 播放状态回调
     */
    private final LivePlayerObserver playerObserver = new LivePlayerObserver() {
        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared(MediaInfo mediaInfo) {
            // Stored for getSnapshot, which refuses to capture until this callback has run.
            AudienceActivity.this.mediaInfo = mediaInfo;
        }

        @Override
        public void onHttpResponseInfo(int code, String header) {
            Log.i(TAG, "onHttpResponseInfo,code:" + code + " header:" + header);
        }

        @Override
        public void onVideoDecoderOpen(int value) {
        }

        @Override
        public void onFirstVideoRendered() {
        }

        @Override
        public void onFirstAudioRendered() {
        }

        @Override
        public void onBuffering(int percent) {
            Log.d(TAG, "缓冲中..." + percent + "%");
        }

        @Override
        public void onError(int errorCode, int extra) {
            // An error also hides the buffering indicator. Code -10001 gets a toast; any other
            // code gets a dialog that cannot be cancelled and shows the number.
            mBuffer.setVisibility(View.INVISIBLE);
            if (errorCode == -10001) {
                showToast("视频解析出错");
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AudienceActivity.this);
                dialog.setTitle("播放错误").setMessage("错误码：" + errorCode).setPositiveButton("确定", null).setCancelable(false).show();
            }
        }

        @Override
        public void onBufferingStart() {
            mBuffer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            mBuffer.setVisibility(View.GONE);
        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {
            if (stateInfo == null) {
                return;
            }
            // Only cause -10103 is handled, with a toast; every other state change is ignored.
            if (stateInfo.getCauseCode() == -10103) {
                showToast("网络已断开");
                return;
            }
        }

    };
    /**
     * 退出播放页面
     */
    private final View.OnClickListener mPlayBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i(TAG, "player_exit");
            finish();
            // As in onBackPressed, finish has already released the player, so this only clears
            // leftover handler messages.
            releasePlayer();

        }
    };
    /**
     * 视觉上暂停(起)按钮
     */
    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            // The icon shows the next action, play after stopping and pause after starting, and in
            // both cases the button hides 1.5 s later.
            if (player.isPlaying()) {
                ibtnPlayPause.setImageResource(R.mipmap.ic_play_live);
                ibtnPlayPause.postDelayed(() -> {
                    ibtnPlayPause.setVisibility(View.GONE);
                }, 1500);
                showToast("停止播放");
                player.stop();
            } else {
                ibtnPlayPause.setImageResource(R.mipmap.ic_pause_live);
                ibtnPlayPause.postDelayed(() -> {
                    ibtnPlayPause.setVisibility(View.GONE);
                }, 1500);
                showToast("播放");
                player.start();
                // Starting hides the cover image; stopping does not bring it back.
                ivCover.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 获取截图按钮
     */
    private ImageView mSnapshotButton;
    private MediaInfo mediaInfo;
    private final View.OnClickListener mSnapShotListener = new View.OnClickListener() {
        public void onClick(View v) {
            // This button only shows a toast, chosen by mMediaType; it never calls getSnapshot.
            if ("localaudio".equals(mMediaType)) {
                showToast("音频播放不支持截图！");
            } else {
                showToast("硬件解码不支持截图！");
            }
            return;
        }
    };
    private String mMediaType;
    private ImageView mMuteButton;
    /**
     * 静音
     */
    private boolean isMute = false;
    private final View.OnClickListener mMuteListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (player == null) {
                return;
            }
            if (!isMute) {
                mMuteButton.setImageResource(R.drawable.nemediacontroller_mute01);
                player.setMute(true);
                isMute = true;
            } else {
                mMuteButton.setImageResource(R.drawable.nemediacontroller_mute02);
                player.setMute(false);
                isMute = false;
            }
        }
    };

    private boolean mIsFullScreen = false;

    /**
     * 获取截图
     */
    public void getSnapshot() {
        // Needs mediaInfo from onPrepared and refuses to capture when the decoder mode is
        // "MediaCodec".
        if (mediaInfo == null) {
            Log.d(TAG, "mediaInfo is null,截图不成功");
            showToast("截图不成功");
            return;
        }
        if (mediaInfo.getVideoDecoderMode().equals("MediaCodec")) {
            Log.d(TAG, "hardware decoder unsupport snapshot");
            showToast("截图不支持硬件解码");
            return;
        }
        Bitmap bitmap = player.getSnapshot();
        // The millisecond timestamp gives repeated captures distinct file names.
        String path = "/sdcard/NESnapshot" + System.currentTimeMillis() + ".jpg";
        File snapshotFile = new File(path);
        try {
            // A failed createNewFile is only logged; opening the stream below then decides whether
            // the capture succeeds.
            snapshotFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(snapshotFile);
            // The format follows the file extension. This path always ends in .jpg, so the JPEG
            // branch runs, at quality 100.
            if (path.substring(path.lastIndexOf(".") + 1).equals("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else if (path.substring(path.lastIndexOf(".") + 1).equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            out.close();
            // Success is reported only when writing, flushing and closing all finish without an
            // IOException.
            showToast("截图成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initCourseDetail() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.slidingTabLayout);
        List<Fragment> fragments = new ArrayList<>();
        // Both fragments get the same Bundle, which holds liveRoomModel under intent_key_model,
        // plus the shared callback.
        CourseDetailFragment courseDetailFragment = CourseDetailFragment.newInstance(this, actionCallback);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_key_model", liveRoomModel);
        courseDetailFragment.setArguments(bundle);
        fragments.add(courseDetailFragment);
        ConversationFragment conversationFragment = ConversationFragment.newInstance(this, actionCallback);
        conversationFragment.setArguments(bundle);
        fragments.add(conversationFragment);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        // The titles must follow the order of the fragments list: index 0 is the course details
        // and index 1 the chat.
        String[] titles = {"课程详情", "聊天"};
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager, titles);
        // The pager opens on the details tab. Selecting a tab moves the pager; reselecting the
        // current tab does nothing.
        viewPager.setCurrentItem(0);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

}
