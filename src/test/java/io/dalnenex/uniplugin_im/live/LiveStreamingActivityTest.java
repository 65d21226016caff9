/*
 * Robolectric tests for the anchor's live streaming screen, opened by calling the plugin module's
 * gotoLiveAnchorRoom on a HostExample and taking the screen it starts. Each test drives the screen
 * through clicks, the main looper and the in-process IM server, then checks views, toasts,
 * dialogs, private fields read by reflection and the callback payloads the host collected.
 * Starting the push answers from another thread, so startLive and waitFor poll in real time while
 * idling the main looper. The module's static double-click guard is reset before each open and
 * after each test, since it would otherwise drop a call made within 2 s of the previous one.
 */
package io.dalnenex.uniplugin_im.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.dalnenex.uniplugin_im.HostExample;
import io.dalnenex.uniplugin_im.uniplugin_module;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {
    /**
     * An rtmp address the push starts with; the malformed-URL test uses http instead to make the
     * start fail.
     */
    private static final String URL = "rtmp://push.example/live/abc";
    private final HostExample host = new HostExample();
    /**
     * Set by open or openRefused; tearDown finishes it only when a test opened one.
     */
    private ActivityController<? extends Activity> screen;
    private Activity a;

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            host.finishScreen(screen);
        }
        Fresco.shutDown();
        resetDoubleClickGuard();
    }

    /** gotoLiveAnchorRoom ignores a call within 2 s of the last one. */
    private static void resetDoubleClickGuard() throws Exception {
        Field guard = uniplugin_module.class.getDeclaredField("lastClickTime");
        guard.setAccessible(true);
        // The field is static, so the instance argument is null; 0 puts the last click far enough
        // back that the next call is not ignored.
        guard.set(null, 0L);
    }

    private void open(String url, long room, long memberId) throws Exception {
        resetDoubleClickGuard();
        host.startHost();
        // fastjson's parser takes the unquoted keys and single-quoted strings built here; bookNum
        // 12345 is later expected as 1.23万人 on the end screen.
        host.call("gotoLiveAnchorRoom", JSON.parseObject("{pushUrl:'" + url + "',chatroomId:" + room + ",memberId:" + memberId
                + ",teacherName:'Li',cover:'http://img.example/c.png',photo:'http://img.example/p.png',name:'Sketch',bookNum:12345}"));
        screen = host.openScreen();
        a = screen.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of wall time; each round idles the main looper so
        // results the worker posts get run, and the last idle runs what arrived in the final
        // round. It returns without failing if the condition never holds, leaving that to the
        // caller's assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void startLive() throws InterruptedException {
        click(R.id.btn_start_live);
        // Done once the host has received a startLive callback.
        waitFor(() -> host.payloads.toString().contains("startLive"));
    }

    private static View topWindow() {
        // Each shown popup is a window of its own, and the last registered view is the one opened
        // most recently.
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    private static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // Without a layout pass a RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition gives null; measuring with 0 (unspecified) specs and
        // laying out at 600 by 1200 binds the visible rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 1200);
        return rv;
    }

    private String lastPayloads(int n) {
        // The last n payloads in order; a list shorter than n makes subList throw.
        List<?> p = host.payloads.subList(host.payloads.size() - n, host.payloads.size());
        return p.toString();
    }

    @Test
    public void anchorStartsLiveStopsAndLeaves() throws Exception {
        open(URL, 95001, 7);
        // Read right after open, before any start.
        assertTrue(text(R.id.text_fps).contains("camera fps: 30"));
        startLive();
        assertEquals("[{\"appCallBack\":\"startLive\"}]", host.payloads.toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_btn_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_start_live).getVisibility());

        // 64.5 s of looper time is expected to read as 01:05 on the end screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(64500));
        click(R.id.live_close);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_live_end_info).getVisibility());
        assertEquals("直播时长: 01:05", text(R.id.tv_live_duration));
        assertEquals("观看人次\n1.23万人", text(R.id.tv_audiences_count));

        click(R.id.btn_back);
        assertTrue(a.isFinishing());
        // Leaving sends removePic and then endLive as the last two callbacks.
        assertEquals("[{\"appCallBack\":\"removePic\"}, {\"appCallBack\":\"endLive\"}]", lastPayloads(2));
    }

    @Test
    public void malformedPushUrlClosesTheScreenAfterTheError() throws Exception {
        open("http://push.example/live", 95002, 7);
        click(R.id.btn_start_live);
        // The screen's worker thread field goes null once the failed start has been handled.
        waitFor(() -> get(a, "mThread") == null);
        assertEquals("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。", ShadowToast.getTextOfLatestToast());
        // The screen stays open while the toast shows and finishes only after 5 s more of looper
        // time.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(a.isFinishing());
        assertFalse(host.payloads.toString().contains("startLive"));
    }

    @Test
    public void popularityAndChatCountOnlyOtherUsersTexts() throws Exception {
        long room = 95003;
        // the anchor's own notices are those whose sender's IM user ID is the memberId
        ImServer.speak("anchor-twin", room + 1, new TextContent("made"));
        long[] twinId = new long[1];
        JMessageClient.getUserInfo("anchor-twin", null, (code, desc, info) -> twinId[0] = info.getUserID());
        // The lookup answers through its callback, and idling lets it run before twinId is read.
        idle();
        // With the twin's ID as memberId, the screen takes the twin's messages as the anchor's
        // own.
        open(URL, room, twinId[0]);
        // one batch: the anchor's own join notice, a viewer's join notice, control texts and two chat texts
        ImServer.speak("anchor-twin", room, new TextContent("virtualNum_5000,multiple_9"));
        ImServer.speak("pop-a", room, new TextContent("virtualNum_100,multiple_3"));
        ImServer.speak("pop-a", room, new TextContent("hello"));
        ImServer.speak("pop-a", room, new TextContent("SCREEN_ORIENTATION_LANDSCAPE"));
        ImServer.speak("pop-b", room, new TextContent("JOIN_ROOM"));
        ImServer.speak("pop-b", room, new TextContent("hi"));
        idle();
        // 103人 is expected after this batch; a later value of 20000 shows with two decimals as
        // 2.00万人.
        assertEquals("103人", text(R.id.tv_value));
        RecyclerView chat = laidOut(a.findViewById(R.id.rv_chat_list));
        // Three rows are expected after this batch, the third being pop-b's hi shown as
        // sender:text.
        assertEquals(3, chat.getAdapter().getItemCount());
        assertEquals("pop-b:hi", ((TextView) chat.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_msg_content)).getText().toString());

        ImServer.speak("pop-b", room, new TextContent("virtualNum_20000,multiple_1"));
        idle();
        assertEquals("2.00万人", text(R.id.tv_value));
    }

    @Test
    public void muteDialogSilencesTheSenderAndMuteListRemovesThem() throws Exception {
        long room = 95004;
        open(URL, room, 7);
        ImServer.speak("mute-a", room, new TextContent("spam"));
        idle();
        // Row 1 is the one expected to hold mute-a's spam; tapping it asks whether to mute the
        // sender.
        laidOut(a.findViewById(R.id.rv_chat_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否将mute-a加入禁言列表", ((TextView) dlg.findViewById(R.id.tv_message)).getText().toString());
        // The left button confirms, after which the server refuses mute-a's send with its silenced
        // code 847001.
        dlg.findViewById(R.id.btn_dlg_left).performClick();
        idle();
        assertEquals(847001, ImServer.speak("mute-a", room, new TextContent("more")));

        click(R.id.ivMuteList);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_student_list).getVisibility());
        // The mute list is expected to hold just mute-a; removing it closes the list and lets
        // mute-a send again with code 0.
        View row = laidOut(a.findViewById(R.id.rv_student_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("mute-a", ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString());
        row.findViewById(R.id.tv_item_remove).performClick();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.rl_student_list).getVisibility());
        assertEquals(0, ImServer.speak("mute-a", room, new TextContent("back")));
    }

    @Test
    public void mixPopupDrivesTheCaptureWithinTheMixFolder() throws Exception {
        open(URL, 95005, 7);
        // The capture object behind the screen; musicPath, musicPlaying and videoPaused are its
        // fields read below.
        Object capture = get(a, "mLSMediaCapture");
        click(R.id.live_music_btn);
        // The mix popup is the newest window, so its buttons are found on it, not on the activity.
        View popup = topWindow();
        popup.findViewById(R.id.btn_mix_play).performClick();
        idle();
        assertTrue(get(capture, "musicPath").toString().endsWith("/mix.wav"));
        popup.findViewById(R.id.btn_mix_pause).performClick();
        idle();
        assertEquals(false, get(capture, "musicPlaying"));
        popup.findViewById(R.id.btn_mix_resume).performClick();
        idle();
        assertEquals(true, get(capture, "musicPlaying"));
        popup.findViewById(R.id.btn_mix_stop).performClick();
        idle();
        assertNull(get(capture, "musicPath"));

        ((SeekBar) popup.findViewById(R.id.sb_mix_volume)).setProgress(5);
        idle();
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Progress 5, set above, is expected to put the music stream at half its maximum volume.
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A request to play a path that climbs out of the mix folder is expected to leave no music
        // path set.
        a.sendBroadcast(new Intent("AudioMix").putExtra("AudioMixMSG", 1).putExtra("AudioMixFilePathMSG", "../../mix.wav"));
        idle();
        assertNull(get(capture, "musicPath"));
    }

    @Test
    public void networkPopupShowsStatisticsAndSpeedTestShowsItsResult() throws Exception {
        open(URL, 95006, 7);
        startLive();
        click(R.id.live_net_info);
        // The popup's first child holds the statistics text; a second of looper time lets it fill
        // in.
        TextView info = (TextView) ((ViewGroup) topWindow()).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("视频帧率: 20 fps\n视频码率: 800000\n音频码率: 64000\n总码率: 864000\n网络等级: 1\n分辨率: 960 x 540",
                info.getText().toString());

        click(R.id.live_speed_test);
        // The speed test is expected to show the push URL and its result on two lines.
        assertEquals(URL + "\n512 kbps", text(R.id.speedResult));
    }

    @Test
    public void pausedVideoResumesWithoutRestartingTheStream() throws Exception {
        open(URL, 95007, 7);
        startLive();
        // The first tap pauses the video of the running push; the second, a second later, resumes
        // it.
        click(R.id.live_start_btn);
        assertEquals(true, get(get(a, "mLSMediaCapture"), "videoPaused"));
        Thread.sleep(1000); // the button ignores taps within a second of the last
        click(R.id.live_start_btn);
        assertEquals("恢复推流", ShadowToast.getTextOfLatestToast());
        assertEquals(false, get(get(a, "mLSMediaCapture"), "videoPaused"));
    }

    /** As open, with the camera refused until the test grants it. */
    private void openRefused(long room) throws Exception {
        resetDoubleClickGuard();
        host.startHost();
        // The camera is denied before the call, so the screen opens without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host.call("gotoLiveAnchorRoom", JSON.parseObject("{pushUrl:'" + URL + "',chatroomId:" + room + ",memberId:7}"));
        screen = host.openScreen();
        a = screen.get();
        idle();
    }

    @Test
    public void startWorksOnceTheCameraIsGrantedOutsideTheApp() throws Exception {
        openRefused(95008);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // This tap and the one inside startLive make two, yet exactly one startLive callback is
        // expected.
        click(R.id.btn_start_live);
        startLive();
        assertEquals("[{\"appCallBack\":\"startLive\"}]", host.payloads.toString());
    }

    @Test
    public void leavingWithoutTheCameraStillEndsTheLive() throws Exception {
        openRefused(95009);
        // Finishing directly, with no start and no camera, is still expected to send removePic and
        // endLive.
        a.finish();
        assertEquals("[{\"appCallBack\":\"removePic\"}, {\"appCallBack\":\"endLive\"}]", lastPayloads(2));
    }
}
