/*
 * Gathers string constants for intent-extra keys, default stream addresses, action names and
 * join-room prefixes, plus one long value. All are compile-time constants, so Java copies their
 * values into every class that uses them, and changing one means rebuilding those classes too.
 */
package io.dalnenex.uniplugin_im.live;

public class Const {
    public static final String LIVE_ROOM_JSON = "live_room_json";
    public static final String SCREEN_ORIENTATION_LANDSCAPE = "SCREEN_ORIENTATION_LANDSCAPE";
    public static final String SCREEN_ORIENTATION_PORTRAIT = "SCREEN_ORIENTATION_PORTRAIT";
    public static final String AUDIENCE_LIVE_JSON = "audience_live_json";


    public static final String KEY_PUSH_STREAM_URL = "key_push_stream_url";
    public static final String KEY_PULL_STREAM_URL = "key_pull_stream_url";
    /**
     * Has the same text as the key LiveCourseDetailActivity stores the course model under. That
     * activity writes the literal rather than this constant, so renaming one leaves the other
     * unchanged.
     */
    public static final String INTENT_KEY_MODEL = "intent_key_model";

    public static final String INTENT_KEY_CALLBACK = "appCallBack";

    public static final String PUSH_STREAM_URL = "rtmp://p09b39e5f.live.126.net/live/YOUR_STREAM_ID?wsSecret=YOUR_WS_SECRET&wsTime=1608112723";

    public static final String PULL_STREAM_URL = "rtmp://v09b39e5f.live.126.net/live/YOUR_STREAM_ID";
    public static final String REMOVE_EXAMPLE_PIC = "zms_remove_pic";
    public static final String DEFAULT_AVATAR = "http://img.example/memberImg/avatar.png";

    public static final String ACTION_BEGIN_LIVE = "startLive";
    public static final String ACTION_LEAVE_LIVE_ROOM = "leaveLiveRoom";
    public static final String ACTION_END_LIVE = "endLive";
    public static final String ACTION_REMOVE_PIC = "removePic";
    public static final String ACTION_SHARE_LIVE = "shareLive";
    public static final String ACTION_REMIND_LIVE = "liveRemind";
    public static final String ACTION_CANCEL_REMIND_LIVE = "liveRemindCancel";
    public static final String ACTION_COLLECT_LIVE = "collect";
    public static final String ACTION_CANCEL_COLLECT_LIVE = "collectCancel";
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_CANCEL_FOLLOW = "followCancel";
    public static final String ACTION_LOGIN = "login";
    public static final String TO_USER_PAGE = "toUserPage";
    public static final String ACTION_PAY_FOR_COURSE = "livePay";
    /**
     * The trailing underscore is part of the value, as in ACTION_PLAY_BACK and USER_JSON_NUM, so
     * any code that compares or concatenates these must keep it.
     */
    public static final String ACTION_FILEPATH_ = "filePath_";
    public static final String ACTION_PLAY_BACK = "playback_";

    public static final String USER_JSON = "JOIN_ROOM";
    public static final String USER_JSON_NUM = "JOIN_ROOM_NUM_";

    public static final long chatRoom = 25122479;
}
