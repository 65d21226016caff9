/*
 * Plays a live stream full-screen for a viewer and runs a chat room beside it. onCreate reads a
 * course model from either a JSON string extra or a serializable extra, then sets up views, the
 * anchor's avatar and audience count, the chat-room login and the player, in that order. Chat-room
 * messages arrive in onEventMainThread: control texts switch orientation, hide or load a reference
 * picture and update the audience count, and other text is added to the chat list. A Handler ticks
 * once a second to update the watch time and playback position until releasePlayer clears its
 * queue. Collect and share taps are reported through a static callback set by start and through
 * EventBus posts.
 */
package io.dalnenex.uniplugin_im.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.LSMediaCapture.util.sys.ScreenUtil;

import io.dalnenex.uniplugin_im.im.IMHelper;
import io.dalnenex.uniplugin_im.live.adapter.ChatRoomAdapter;
import io.dalnenex.uniplugin_im.live.model.LiveCourseDetailModel;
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
import io.dalnenex.uniplugin_im.util.KeyboardUtils;
import io.dalnenex.uniplugin_im.util.TimeUtils;
import io.dalnenex.uniplugin_im.util.ToastUtil;
import io.dalnenex.uniplugin_im.util.eventbus.EventBusEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import uni.dcloud.io.uniplugin_module.R;

public class AudienceFullActivity extends FragmentActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private String mVideoPath;
    private Uri mUri;
    private TextView tvTopMask, tvBottomMask;
    private LinearLayout llBtnLayoutTop;

    /**
     * Compared against "localaudio" by findViews, to show the audio reminder, and by the snapshot
     * listener, to pick its toast.
     */
    private String mMediaType;
    /**
     * Passed to VideoOptions.hardwareDecode in initPlayer; this class does not reassign it.
     */
    private boolean mHardware = true;
    private TextView mEndTime, mCurrentTime;
    private SeekBar mProgress;

    // 关于观看人数的参数
    private SimpleDraweeView sivAvatar;
    private TextView tvPopularity;
    private ImageView mPauseButton;
    private ImageView ivCollection;
    private LiveCourseDetailModel courseDetailModel;
    /**
     * Message codes for mHandler. Each kind reschedules itself, so the loop keeps running until
     * releasePlayer removes all pending messages.
     */
    private static final int SHOW_PROGRESS = 1;
    private static final int WATCH_TIME = 2;
    /**
     * Seconds watched. It is incremented by one on each WATCH_TIME tick and rendered into tvTime.
     */
    private long watchTime;
    private TextView tvTime;
    private LinearLayout llInputText;
    private EditText etInput;
    private ImageView mSnapshotButton;
    private AdvanceTextureView textureView;
    protected LivePlayer player;
    private View mBuffer;
    private ImageButton mPlayBack;
    private String mTitle;
    private ImageView mAudioRemind;
    private SimpleDraweeView sivExamplePicture;
    private RelativeLayout rlVideo;
    private TextView tvLiveEnd;

    /**
     * Static, so the caller's callback reaches the instance created from the Intent. Each call to
     * start replaces it, and the collect and share taps use it.
     */
    private static uniplugin_module.ActionCallback actionCallback;

    private RecyclerView rvChatList;
    private LinearLayout llChat;
    private ChatRoomAdapter chatRoomAdapter;
    private MediaInfo mediaInfo;

    /**
     * @param context
     * @param json
     * @param actionCallback 回调
     */
    public static void start(Activity context, String json, int requestCode, uniplugin_module.ActionCallback actionCallback) {
        // The model travels as a JSON string; onCreate parses it with fastjson into
        // LiveCourseDetailModel.
        Intent intent = new Intent(context, AudienceFullActivity.class);
        intent.putExtra("audience_live_json", json);
        context.startActivityForResult(intent, requestCode);
        // Set after startActivityForResult returns, which is still before onCreate runs, because
        // the activity is created later on the same thread.
        AudienceFullActivity.actionCallback = actionCallback;
    }

    /**
     * Passes the model as a serializable extra. onCreate only falls back to it when no
     * "audience_live_json" extra is present.
     */
    public static void start(Activity context, LiveCourseDetailModel liveCourseDetailModel, int requestCode,
                             uniplugin_module.ActionCallback actionCallback) {
        Intent intent = new Intent(context, AudienceFullActivity.class);
        intent.putExtra("intent_key_model", liveCourseDetailModel);
        context.startActivityForResult(intent, requestCode);
        AudienceFullActivity.actionCallback = actionCallback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audience_full);

        // The player SDK must be initialised before initPlayer calls
        // PlayerManager.buildLivePlayer.
        PlayerManager.init(this, new SDKOptions());
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The JSON extra takes precedence over the serializable one. Either way,
        // courseDetailModel.course must be non-null for the next line.
        String json = getIntent().getStringExtra("audience_live_json");
        if (null != json) {
            courseDetailModel = JSON.parseObject(json, LiveCourseDetailModel.class);
        } else {
            courseDetailModel = (LiveCourseDetailModel) getIntent().getSerializableExtra("intent_key_model");
        }
        mVideoPath = courseDetailModel.course.httpPullUrl;
        if (TextUtils.isEmpty(mVideoPath)) {
            showToast("拉流地址为空");
            // An early return leaves the views, the handler loops, the IM receiver and the player
            // all unset. The lifecycle methods check player for null for this reason.
            return;
        }
        // Order matters: initViews finds the views that setAnchorView, initIM and initPlayer write
        // to, and initIM builds the chat adapter before any event can use it.
        initViews();
        setAnchorView();
        mUri = Uri.parse(mVideoPath);
        initIM();
        initPlayer();
    }

    @Override
    public void onBackPressed() {
        // Releases the player before the default back handling runs. onDestroy calls releasePlayer
        // again, and that second call returns at once on the null check.
        this.finish();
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

    /**
     * Becomes true only in the loginChatRoom success callback. Until then the send button shows a
     * wait toast instead of sending.
     */
    private boolean hadLogin = false;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {
            if (!hadLogin) {
                showToast("正在初始化,请稍后再试试");
                return;
            }
            String msg = "";
            try {
                // If getText yields null, msg stays empty and the send is skipped.
                msg = etInput.getText().toString();
            } catch (NullPointerException e) {
            }
            if (msg.isEmpty()) {
                return;
            }
            // On success the sent message is appended locally, the input bar is hidden, and the
            // list scrolls to getItemCount(), one past the last index.
            IMHelper.getInstance().sendChatRoomTxtMsg(courseDetailModel.course.chatroomId, msg, new IMHelper.SimpleCallback() {
                @Override
                public void onSuccess(cn.jpush.im.android.api.model.Message message) {
                    etInput.setText("");
                    llInputText.setVisibility(View.GONE);
                    KeyboardUtils.hideSoftInput(AudienceFullActivity.this, view);
                    chatRoomAdapter.addMsg(message);
                    rvChatList.smoothScrollToPosition(chatRoomAdapter.getItemCount());
                }

                @Override
                public void onError(String error) {
                    // A "user baned to pos" error means the user is muted, so a fixed muted notice
                    // is shown; any other error text is shown as is.
                    if (error.contains("user baned to pos")) {
                        Toast.makeText(AudienceFullActivity.this, "您已经被禁言", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AudienceFullActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (id == R.id.iv_full_screen) {
            finish();
        } else if (id == R.id.iv_collection) {
            // A logged-in user toggles the collect state, the icon and the callback action
            // together. A guest instead returns a "login" result to the caller and the screen
            // closes.
            if (isUser()) {
                if (courseDetailModel.course.isCollect == 1) {//点击前收藏,点击后未收藏
                    actionCallback.onAction("collectCancel");
                    ivCollection.setImageResource(R.mipmap.ic_uncollect);
                    courseDetailModel.course.isCollect = 0;
                } else {
                    actionCallback.onAction("collect");
                    ivCollection.setImageResource(R.mipmap.ic_collect);
                    courseDetailModel.course.isCollect = 1;
                }
                // Event code 1 carries the new isCollect value (0 or 1) to other EventBus
                // subscribers.
                EventBus.getDefault().post(new EventBusEvent<>(1, courseDetailModel.course.isCollect));
            } else {
                Intent intent = new Intent();
                intent.putExtra("appCallBack", "login");
                // REQUEST_CODE_LIVE_AUDIENCE is used as the result code here, and the extra tells
                // the caller to open login.
                setResult(uniplugin_module.REQUEST_CODE_LIVE_AUDIENCE, intent);
                finish();
            }
        } else if (id == R.id.tv_input_bar) {
            llInputText.setVisibility(View.VISIBLE);
            // The 200 ms delay lets the input bar become visible and laid out before it takes
            // focus and the keyboard opens.
            llInputText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etInput.requestFocus();
                    KeyboardUtils.showSoftInput(AudienceFullActivity.this);
                }
            }, 200);
        } else if (id == R.id.iv_audience_back) {
            finish();
        } else if (id == R.id.iv_share) {
            // Sharing notifies the callback, posts EventBus event code 2 and closes the screen.
            actionCallback.onAction("shareLive");
            EventBus.getDefault().post(new EventBusEvent<>(2));
            finish();
        } else if (id == R.id.iv_chat_room) {
            llChat.setVisibility(llChat.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.rl_video) {
            // Tapping the video area discards the draft text, hides the input bar and the
            // keyboard, and scrolls the chat to its end.
            etInput.setText("");
            llInputText.setVisibility(View.GONE);
            KeyboardUtils.hideSoftInput(this, view);
            rvChatList.smoothScrollToPosition(chatRoomAdapter.getItemCount());
        }
    }

    /**
     * Created on the main thread, so both timer loops run there and may touch views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case WATCH_TIME: {
                    // The next tick is queued before counting, so the loop keeps itself alive
                    // until its messages are removed.
                    sendMessageDelayed(obtainMessage(WATCH_TIME), 1000);
                    watchTime++;
                    tvTime.setText(TimeUtils.formatLongToTimeStr(watchTime));
                }
                break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // Aligns the next tick with the next whole second of playback: at position
                    // 12,340 ms the delay is 1000 - 340 = 660 ms. With no player, setProgress
                    // returns 0 and the delay is a full 1000 ms.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
                    break;
            }
        }
    };


    /**
     * 判断当前用户是否登录了
     *
     * @return
     */
    private boolean isUser() {
        // A user counts as logged in only with a user object and a non-empty uid.
        return courseDetailModel.user != null && !TextUtils.isEmpty(courseDetailModel.user.uid);
    }

    private void initIM() {
        // The stored reference image is shown only when the flag is "1", the course status is 1
        // and the URL is non-empty.
        if (courseDetailModel.course.isShowReferenceImg.equals("1")) {//显示参考图
            if (courseDetailModel.course.status == 1) {
                if (!courseDetailModel.course.referenceImgUrl.isEmpty()) {
                    Glide.with(this).load(courseDetailModel.course.referenceImgUrl).into(sivExamplePicture);
                    sivExamplePicture.setVisibility(View.VISIBLE);
                }
            }
        }
        // IM is initialised once per process; later screens reuse the existing client.
        if (!IMHelper.hadInit()) {
            JMessageClient.setDebugMode(true);
            IMHelper.init(getApplicationContext());
        }
        //注册事件接收器
        JMessageClient.registerEventReceiver(this);
        IMHelper imHelper = IMHelper.getInstance();
        imHelper.loginChatRoom(courseDetailModel.user, courseDetailModel.course.chatroomId, new IMHelper.SimpleCallback() {
            @Override
            public void onSuccess(cn.jpush.im.android.api.model.Message message) {
                hadLogin = true;
                //发送虚拟人数，倍率
                imHelper.sendChatRoomTxtMsg(courseDetailModel.course.chatroomId,
                        "virtualNum_" + courseDetailModel.course.virtualNum + "," + "multiple_" + courseDetailModel.course.multiple);
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(AudienceFullActivity.this, error);
            }
        });
        // Runs right after the login request is issued, not after it succeeds, so the adapter
        // exists before any chat event or send.
        initChatRoom();
    }

    /**
     * Called on the main thread for each batch of chat-room messages. Only messages whose room ID
     * matches this course's chatroomId are handled. The last orientation command in a batch wins,
     * and only the last image in a batch is downloaded.
     */
    public void onEventMainThread(ChatRoomMessageEvent event) {
        Log.i(TAG, "onEventMainThread: ");
        List<cn.jpush.im.android.api.model.Message> messages = event.getMessages();
        List<cn.jpush.im.android.api.model.Message> messagesImage = new ArrayList<>();
        boolean hasImage = false;
        // 0 = no orientation command in this batch, 1 = portrait, 2 = landscape.
        int type = 0;
        for (cn.jpush.im.android.api.model.Message msg : messages) {
            ChatRoomInfo targetInfo = (ChatRoomInfo) msg.getTargetInfo();
            if (targetInfo != null) {
                if (targetInfo.getRoomID() == courseDetailModel.course.chatroomId) {
                    MessageContent content = msg.getContent();
                    if (content instanceof TextContent) {
                        TextContent textContent = (TextContent) content;
                        String text = textContent.getText();
                        Log.i(TAG, "onEventMainThread: msg == " + textContent.getText());
                        if ("SCREEN_ORIENTATION_PORTRAIT".equals(textContent.getText())) {
                            type = 1;
                        } else if ("SCREEN_ORIENTATION_LANDSCAPE".equals(textContent.getText())) {
                            type = 2;
                        } else if ("zms_remove_pic".equals(textContent.getText())) {
                            sivExamplePicture.setVisibility(View.GONE);
                            // Clears hasImage, so a "zms_remove_pic" that comes after an image in
                            // the same batch cancels that image's download. An image that arrives
                            // later in the batch sets hasImage again.
                            hasImage = false;
                        } else if (textContent.getText().contains("virtualNum_")) {
                            // 虚拟人数消息不显示
                        } else if (text.contains("JOIN_ROOM_NUM_")) {
                            // The text after the prefix is the head count. For example,
                            // "JOIN_ROOM_NUM_12345" becomes "1.23万人" and "JOIN_ROOM_NUM_850"
                            // becomes "850人". A number that fails to parse leaves the previous
                            // text.
                            String num = text.substring("JOIN_ROOM_NUM_".length());
                            try {
                                float popularityNum = Float.parseFloat(num);
                                if (popularityNum > 9999) {
                                    String popularity = String.format("%.2f", popularityNum / 10000);
                                    tvPopularity.setText(popularity + "万人");
                                } else {
                                    tvPopularity.setText(num + "人");
                                }
                            } catch (Exception e) {
                            }
                        } else if (!textContent.getText().contains("JOIN_ROOM")) {
                            chatRoomAdapter.addMsg(msg);
                            rvChatList.smoothScrollToPosition(chatRoomAdapter.getItemCount() - 1);
                        }
                    }
                    if (content instanceof ImageContent) {
                        messagesImage.add(msg);
                        hasImage = true;
                    }
                }
            }
        }
        // Only the newest image in the batch is fetched. The result is dropped if the download
        // failed (status not 0) or the activity was destroyed in the meantime.
        if (messagesImage.size() > 0 && hasImage) {
            ImageContent imageContent = (ImageContent) messagesImage.get(messagesImage.size() - 1).getContent();
            imageContent.downloadOriginImage(messagesImage.get(messagesImage.size() - 1), new DownloadCompletionCallback() {
                @Override
                public void onComplete(int status, String desc, File file) {
                    if (status != 0 || isDestroyed()) {
                        return;
                    }
                    Glide.with(AudienceFullActivity.this).load(file).into(sivExamplePicture);
                    sivExamplePicture.setVisibility(View.VISIBLE);
                }
            });
        }
        // The requested orientation is applied once, after the whole batch has been scanned.
        if (type == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (type == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void initChatRoom() {
        rvChatList = findViewById(R.id.rv_chat_list);
        llChat = findViewById(R.id.ll_chat);
        // Chat lines stack in a vertical linear list.
        rvChatList.setLayoutManager(new LinearLayoutManager(this));
        chatRoomAdapter = new ChatRoomAdapter();
        chatRoomAdapter.setViewTypeTopVisibility(View.VISIBLE);
        rvChatList.setAdapter(chatRoomAdapter);
        chatRoomAdapter.addMsg(null);
    }


    private void initViews() {
        //页面初始化
        findViews();
        // Swaps the input bar background to show focus.
        etInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                llInputText.setBackgroundResource(R.drawable.shp_input_bg_focus);
            } else {
                llInputText.setBackgroundResource(R.drawable.shp_input_bg);
            }
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the collection icon from the model's state, where 1 means collected.
        ivCollection.setImageResource(courseDetailModel.course.isCollect == 1 ? R.mipmap.ic_collect : R.mipmap.ic_uncollect);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the overlays for the new orientation; the returned label is not used here.
        getOrientation(this);
    }

    /**
     * Sizes the overlays for the current orientation. In portrait the reference picture is 165x281
     * dp at the end edge, the masks are 170 dp and the chat list is 300 dp tall. In landscape the
     * picture fills the height above the bottom buttons at the start edge with a 60 dp top margin,
     * the masks are 70 dp and the chat list fills its parent. Returns "portrait" or "landscape".
     */
    private String getOrientation(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sivExamplePicture.getLayoutParams();
            layoutParams.width = ScreenUtil.dip2px(165);
            layoutParams.height = ScreenUtil.dip2px(281);
            layoutParams.topMargin = 0;
            // Rules from the landscape branch must be removed, or they would combine with the
            // portrait ones.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            sivExamplePicture.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams topMsk = (RelativeLayout.LayoutParams) tvTopMask.getLayoutParams();
            topMsk.height = ScreenUtil.dip2px(170);
            tvTopMask.setLayoutParams(topMsk);

            RelativeLayout.LayoutParams bottomMsk = (RelativeLayout.LayoutParams) tvBottomMask.getLayoutParams();
            bottomMsk.height = ScreenUtil.dip2px(170);
            tvBottomMask.setLayoutParams(bottomMsk);

            LinearLayout.LayoutParams chatLayoutParams = (LinearLayout.LayoutParams) rvChatList.getLayoutParams();
            chatLayoutParams.height = ScreenUtil.dip2px(300);
            rvChatList.setLayoutParams(chatLayoutParams);
            return "portrait";
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sivExamplePicture.getLayoutParams();
            layoutParams.topMargin = ScreenUtil.dip2px(60);
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // In landscape the width keeps whatever value it had before; only the height, margin
            // and anchoring change.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.ll_btn_layout_bottom);
            sivExamplePicture.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams topMsk = (RelativeLayout.LayoutParams) tvTopMask.getLayoutParams();
            topMsk.height = ScreenUtil.dip2px(70);
            tvTopMask.setLayoutParams(topMsk);

            RelativeLayout.LayoutParams bottomMsk = (RelativeLayout.LayoutParams) tvBottomMask.getLayoutParams();
            bottomMsk.height = ScreenUtil.dip2px(70);
            tvBottomMask.setLayoutParams(bottomMsk);

            LinearLayout.LayoutParams chatLayoutParams = (LinearLayout.LayoutParams) rvChatList.getLayoutParams();
            chatLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rvChatList.setLayoutParams(chatLayoutParams);

            return "landscape";
        }
    }

    /**
     * Returns the current position in milliseconds, truncated to int, and shows it as hh:mm:ss.
     * Without a player it returns 0 and changes nothing.
     */
    private long setProgress() {
        if (player == null)
            return 0;
        int position = (int) player.getCurrentPosition();
        if (mCurrentTime != null)
            mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private void findLiveViews() {
        tvTopMask = findViewById(R.id.top_mask);
        tvBottomMask = findViewById(R.id.bottom_mask);
        llBtnLayoutTop = findViewById(R.id.ll_btn_layout);

        ivCollection = findViewById(R.id.iv_collection);
        tvTime = findViewById(R.id.tv_time);
        llInputText = findViewById(R.id.ll_input_text);
        etInput = findViewById(R.id.et_input_text);
        rlVideo = findViewById(R.id.rl_video);
        // The video area takes clicks so that a tap can dismiss the text input.
        rlVideo.setOnClickListener(this);
    }

    /**
     * Called from initViews. It starts both handler loops at its end, after the text views they
     * write to have been found.
     */
    protected void findViews() {
        findLiveViews();
        sivExamplePicture = findViewById(R.id.siv_example_picture);
        sivAvatar = findViewById(R.id.siv_avatar);
        tvPopularity = findViewById(R.id.tv_value);

        textureView = findViewById(R.id.live_texture);
        tvLiveEnd = findViewById(R.id.tv_live_end);

        mPlayBack = findViewById(R.id.player_exit);
        // Makes the exit button's background fully transparent.
        mPlayBack.getBackground().setAlpha(0);
        mAudioRemind = findViewById(R.id.audio_remind);

        if (mMediaType != null && mMediaType.equals("localaudio")) {
            mAudioRemind.setVisibility(View.VISIBLE);
        } else {
            mAudioRemind.setVisibility(View.INVISIBLE);
        }

        mBuffer = findViewById(R.id.buffering_prompt);
        mPauseButton = findViewById(R.id.mediacontroller_play_pause);
        mPauseButton.setImageResource(R.drawable.nemediacontroller_play);
        mPauseButton.setOnClickListener(mPauseListener);
        mPlayBack.setOnClickListener(mPlayBackOnClickListener);

        mSnapshotButton = findViewById(R.id.snapShot);
        mMuteButton = findViewById(R.id.video_player_mute);
        mMuteButton.setOnClickListener(mMuteListener);
        mProgress = findViewById(R.id.mediacontroller_seekbar);
        // Seeking is disabled, and both time labels start as "--:--:--" until progress updates
        // arrive.
        mProgress.setEnabled(false);
        mEndTime = findViewById(R.id.mediacontroller_time_total);
        mEndTime.setText("--:--:--");
        mCurrentTime = findViewById(R.id.mediacontroller_time_current);
        mCurrentTime.setText("--:--:--");
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(WATCH_TIME);
        mSnapshotButton = findViewById(R.id.snapShot);
        mSnapshotButton.setOnClickListener(mSnapShotListener);
    }


    /**
     * Toggles by the player's current state: a playing stream is stopped, and any other state is
     * started again.
     */
    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (player.isPlaying()) {
                mPauseButton.setImageResource(R.drawable.nemediacontroller_pause);
                showToast("销毁播放");
                player.stop();
            } else {
                mPauseButton.setImageResource(R.drawable.nemediacontroller_play);
                showToast("重新播放");
                player.start();
            }
        }
    };

    /**
     * Closes the screen, then tears the player down straight away rather than waiting for
     * onDestroy.
     */
    private final View.OnClickListener mPlayBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "player_exit");
            AudienceFullActivity.this.finish();
            releasePlayer();
        }
    };

    /**
     * Registered in initPlayer and unregistered in releasePlayer. Its callbacks drive the
     * buffering spinner and the live-ended label.
     */
    private final LivePlayerObserver playerObserver = new LivePlayerObserver() {
        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared(MediaInfo mediaInfo) {
            tvLiveEnd.setVisibility(View.GONE);
            // Kept so that getSnapshot can check the decoder mode.
            AudienceFullActivity.this.mediaInfo = mediaInfo;
        }

        @Override
        public void onError(int what, int extra) {
            mBuffer.setVisibility(View.INVISIBLE);
            // Per the code's own branch comments, -10001 is a parse failure and only shows a
            // toast. Every other error shows the live-ended label.
            if (what == -10001) {
                // 解析失败
                showToast("视频解析出错");
            } else {
                // 播放失败
                tvLiveEnd.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFirstVideoRendered() {
            tvLiveEnd.setVisibility(View.GONE);

        }

        @Override
        public void onFirstAudioRendered() {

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
        public void onBuffering(int percent) {
            Log.d(TAG, "缓冲中..." + percent + "%");
        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {
            if (stateInfo == null)
                return;
            // Cause code -10103 triggers the network-disconnected toast; other state changes are
            // ignored.
            if (stateInfo.getCauseCode() == -10103) {
                showToast("网络已断开");
            }
        }

        @Override
        public void onVideoDecoderOpen(int videoDecoderMode) {

        }

        @Override
        public void onHttpResponseInfo(int code, String header) {
            Log.i(TAG, "onHttpResponseInfo,code:" + code + " header:" + header);
        }
    };

    private final View.OnClickListener mSnapShotListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ("localaudio".equals(mMediaType)) {
                showToast("音频播放不支持截图！");
            } else {
                showToast("硬件解码不支持截图！");
            }
        }
    };

    /**
     * Shows the anchor photo and the booked count, using float division for large numbers: a
     * bookNum of 25000 becomes "2.50万人", and 850 becomes "850人".
     */
    private void setAnchorView() {
        sivAvatar.setImageURI(courseDetailModel.course.photo);
        if (courseDetailModel.course.bookNum > 9999) {
            String popularity = String.format("%.2f", courseDetailModel.course.bookNum / 10000f);
            tvPopularity.setText(popularity + "万人");
        } else {
            tvPopularity.setText(courseDetailModel.course.bookNum + "人");
        }
    }

    /**
     * 计算播放时间
     */
    private static String stringForTime(long timeMs) {
        // Rounds to the nearest second: 3,725,600 ms gives 3725.6 + 0.5, which is 3726 s and shows
        // as 01:02:06. Hours are not wrapped, so 100 h shows as 100.
        int totalSeconds = (int) ((timeMs / 1000.0) + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Tracks the mute state set on the player; the listener below flips it along with the icon.
     */
    private boolean isMute = false;

    private final View.OnClickListener mMuteListener = new View.OnClickListener() {
        public void onClick(View v) {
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

    private ImageView mMuteButton;

    /**
     * Builds a low-latency live player with background playback off. The observer is registered
     * before start so that early callbacks are caught, and the render view is attached after
     * start.
     */
    private void initPlayer() {
        VideoOptions options = new VideoOptions();
        options.hardwareDecode = mHardware;
        options.isPlayLongTimeBackground = false;
        options.bufferStrategy = VideoBufferStrategy.LOW_LATENCY;
        player = PlayerManager.buildLivePlayer(this, mVideoPath, options);
        player.registerPlayerObserver(playerObserver, true);
        player.start();
        player.setupRenderView(textureView, VideoScaleMode.FIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (player != null) {
            // Lets the player resume its output when the screen returns; this mirrors
            // onActivityStop in onStop.
            player.onActivityResume(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from chat events first, so no event handler can run against a screen being
        // torn down.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        releasePlayer();
    }


    /**
     * Can be called more than once: after the first call player is null and later calls return at
     * once. The observer is detached before stop so that teardown does not fire UI callbacks.
     * Removing all handler messages ends both timer loops.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        Log.i(TAG, "releasePlayer");
        player.registerPlayerObserver(playerObserver, false);
        player.setupRenderView(null, VideoScaleMode.NONE);
        textureView.releaseSurface();
        // Dropped because its surface has been released and cannot be reused.
        textureView = null;
        player.stop();
        player = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Saves a frame only when media info is known and the decoder is not "MediaCodec". The file
     * path is "/sdcard/NESnapshot" joined directly to the current millis and ".jpg", with no
     * separator, so the file lands in /sdcard. Because the name always ends in ".jpg", the JPEG
     * branch at quality 100 is the one taken.
     */
    public void getSnapshot() {
        if (mediaInfo == null) {
            Log.d(TAG, "mediaInfo is null,截图不成功");
            showToast("截图不成功");
        } else if (mediaInfo.getVideoDecoderMode().equals("MediaCodec")) {
            Log.d(TAG, "hardware decoder unsupport snapshot");
            showToast("截图不支持硬件解码");
        } else {
            Bitmap bitmap = player.getSnapshot();
            String pathBase = "/sdcard/NESnapshot";
            String pathAppend = System.currentTimeMillis() + ".jpg";
            String pathName = pathBase + pathAppend;
            File file = new File(pathName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fOut;
            try {
                fOut = new FileOutputStream(file);
                String end = pathName.substring(pathName.lastIndexOf(".") + 1);
                if (end.equals("jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                } else if (end.equals("png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }
                fOut.flush();
                fOut.close();
                showToast("截图成功");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
