/*
 * Tests the full-screen audience view that opens from the live room's full-screen button, built
 * from the intent the room started. It reuses AudienceActivityTest.open, idle and texts, and sends
 * chat through the input box and send button. The tests check playback, the popularity count, the
 * clock, control messages, chat lines, muting and host callbacks. They also check that a picture
 * arriving after the screen is destroyed is ignored.
 */
package io.dalnenex.uniplugin_im.live;

import static io.dalnenex.uniplugin_im.live.AudienceActivityTest.idle;
import static io.dalnenex.uniplugin_im.live.AudienceActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import io.dalnenex.uniplugin_im.HostExample;
import io.dalnenex.uniplugin_im.live.ui.AudienceFullActivity;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class AudienceFullActivityTest {
    final HostExample host = new HostExample();

    @After
    public void stopHost() {
        Fresco.shutDown();
    }

    /**
     * Types the text, presses send, then idles so the sent message shows in the list.
     */
    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_input_text)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        idle();
    }

    @Test
    public void fullScreenPlaysChatsAndFollowsTheRoom() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<? extends Activity> room = AudienceActivityTest.open(host, "chatroomId:3004,bookNum:9999",
                "{uid:'u3004',nickname:'Bo'}");
        room.get().findViewById(R.id.iv_full_screen).performClick();
        // The room only records the start request, so the full-screen activity is built and set up
        // from the intent the room recorded.
        ActivityController<AudienceFullActivity> full = Robolectric.buildActivity(AudienceFullActivity.class,
                shadowOf(room.get()).getNextStartedActivity()).setup();
        Activity screen = full.get();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        TextView popularity = screen.findViewById(R.id.tv_value);
        // bookNum from the course becomes the starting popularity, shown with the 人 suffix.
        assertEquals("9999人", popularity.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 seconds of main-looper time, the elapsed-time clock reads 00:00:03.
        assertEquals("00:00:03", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        for (String text : new String[]{"JOIN_ROOM_NUM_12345", "SCREEN_ORIENTATION_LANDSCAPE", "hello"}) {
            ImServer.speak("artclass-t3004", 3004, new TextContent(text));
        }
        send(screen, "hi");
        // JOIN_ROOM_NUM_12345 sets popularity. 9999 stayed plain, while 12345 is divided by 10000
        // and cut to two decimals, giving 1.23万.
        assertEquals("1.23万人", popularity.getText().toString());
        // SCREEN_ORIENTATION_LANDSCAPE switches the screen to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        String chat = texts(screen.findViewById(R.id.rv_chat_list));
        // Chat lines read sender:text, using the teacher account for received messages and the
        // nickname Bo for the user's own. None of the control messages, each of which contains _,
        // is listed.
        assertTrue(chat, chat.contains("|artclass-t3004:hello|") && chat.contains("|Bo:hi|"));
        assertFalse(chat, chat.contains("_"));

        // Silencing the user in room 3004 for 60000 ms makes the next send show the muted toast
        // instead of posting.
        ChatRoomManager.addChatRoomSilence(3004, Collections.singleton(JMessageClient.getMyInfo()), 60000, null);
        send(screen, "again");
        assertEquals("您已经被禁言", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.iv_collection).performClick();
        screen.findViewById(R.id.iv_share).performClick();
        // After collect and share, the room behind the full screen is finishing too. The callbacks
        // come back as collect, shareLive and leaveLiveRoom in that order, with repeats removed.
        assertTrue(room.get().isFinishing());
        assertEquals("[collect, shareLive, leaveLiveRoom]", host.payloads.stream()
                .map(p -> p.getString("appCallBack")).distinct().collect(Collectors.toList()).toString());
        full.pause().stop().destroy();
        host.finishScreen(room);
    }

    @Test
    public void pictureDownloadedAfterTheScreenClosedIsDropped() throws Exception {
        ActivityController<? extends Activity> room = AudienceActivityTest.open(host, "chatroomId:3007", "{uid:'u3007'}");
        room.get().findViewById(R.id.iv_full_screen).performClick();
        ActivityController<AudienceFullActivity> full = Robolectric.buildActivity(AudienceFullActivity.class,
                shadowOf(room.get()).getNextStartedActivity()).setup();
        idle();
        ImServer.speak("artclass-t3007", 3007, new ImageContent(File.createTempFile("ref", ".png")));
        // Only one main-looper task runs, enough to receive the message but not to finish its
        // download before the screen is destroyed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        full.pause().stop().destroy();
        idle(); // the download completes now, and loading into the closed screen would throw
        host.finishScreen(room);
    }
}
