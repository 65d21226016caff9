/*
 * Tests the audience live-room screen that gotoLiveRoom opens, by sending chat messages through
 * ImServer as a teacher account and reading the resulting views. The static open, idle and texts
 * helpers are shared with AudienceFullActivityTest. open registers the pull URL with the media
 * player shadow, starts the host and opens the room, idle drains the main looper so posted work
 * runs, and texts flattens visible text. The tests cover paid-room limits, filtering of control
 * messages from chat, the reference picture, player controls and errors, cleanup on close,
 * recreation and a failed login.
 */
package io.dalnenex.uniplugin_im.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import io.dalnenex.uniplugin_im.HostExample;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class AudienceActivityTest {
    /**
     * The pull URL every room uses unless the course overrides httpPullUrl.
     */
    static final String URL = "http://media.test/live.flv";
    final HostExample host = new HostExample();

    @After
    public void stopHost() {
        Fresco.shutDown();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** gotoLiveRoom as JS calls it; keys in course override the defaults before them. */
    static ActivityController<? extends Activity> open(HostExample host, String course, String user) throws Exception {
        // MediaInfo gives the stream a 100000 ms duration and no preparation delay, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(100000, 0));
        host.startHost();
        // user is inserted into the JSON as given, so passing null opens the room with no user.
        host.call("gotoLiveRoom", JSON.parseObject("{course:{httpPullUrl:'" + URL + "',isShowReferenceImg:'0',"
                + "referenceImgUrl:'',status:1," + course + "},live:[],user:" + user + "}"));
        ActivityController<? extends Activity> screen = host.openScreen();
        idle();
        return screen;
    }

    /**
     * Walks the view tree depth first and joins the text of each shown TextView, each followed by
     * '|', so a test can match whole messages such as |hello|.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void paidRoomChatsAndAsksGuestToLogIn() throws Exception {
        ActivityController<? extends Activity> screen = open(host, "chatroomId:3001,price:9.9,payStatus:0", "null");
        Activity room = screen.get();
        // With a price set and payStatus 0, the player controls are hidden and the pay button is
        // shown.
        assertEquals(View.GONE, room.findViewById(R.id.ibtn_play_pause).getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.iv_full_screen).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_pay).getVisibility());

        for (String text : new String[]{"hello", "SCREEN_ORIENTATION_PORTRAIT", "zms_remove_pic", "JOIN_ROOM",
                "JOIN_ROOM_NUM_8", "virtualNum_3,multiple_1"}) {
            // Each text goes into room 3001 from the teacher account. All except hello are control
            // messages and must stay out of the chat list.
            ImServer.speak("artclass-t3001", 3001, new TextContent(text));
        }
        EditText input = room.findViewById(R.id.et_input_text);
        input.setText("hi all");
        // The IME send action posts the typed text, which appears in the list next to the received
        // messages.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        String chat = texts(room.findViewById(R.id.rvChatList));
        assertTrue(chat, chat.contains("|hello|") && chat.contains("|hi all|"));
        assertFalse(chat, chat.matches(".*(SCREEN|zms|JOIN|virtualNum).*"));

        // With no user, collecting asks the host to log in; the login callback is seen once the
        // screen closes.
        room.findViewById(R.id.iv_collection).performClick();
        host.finishScreen(screen);
        assertTrue(host.payloads.toString(), host.payloads.toString().contains("{\"appCallBack\":\"login\"}"));
    }

    @Test
    public void referencePictureFollowsTheLastImageOfABatch() throws Exception {
        ActivityController<? extends Activity> screen = open(host,
                "chatroomId:3002,isShowReferenceImg:'1',referenceImgUrl:'http://img.test/r.png'", "{uid:'u3002'}");
        View picture = screen.get().findViewById(R.id.siv_example_picture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        File png = File.createTempFile("ref", ".png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});

        // Both messages arrive before idle, so the last one in the batch decides. A removal after
        // the image hides the picture, and an image after a removal shows it again.
        ImServer.speak("artclass-t3002", 3002, new ImageContent(png));
        ImServer.speak("artclass-t3002", 3002, new TextContent("zms_remove_pic"));
        idle();
        assertEquals(View.GONE, picture.getVisibility());

        ImServer.speak("artclass-t3002", 3002, new TextContent("zms_remove_pic"));
        ImServer.speak("artclass-t3002", 3002, new ImageContent(png));
        idle();
        assertEquals(View.VISIBLE, picture.getVisibility());
        host.finishScreen(screen);
    }

    @Test
    public void playerPlaysMutesAndReportsErrors() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each shadow player as it is created, so a replacement player made after an
        // error shows up as the next entry.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<? extends Activity> screen = open(host, "chatroomId:3003", "null");
        Activity room = screen.get();
        View play = room.findViewById(R.id.ibtn_play_pause);
        // Clicking play starts the first player and hides the cover image.
        play.performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.GONE, room.findViewById(R.id.siv_cover).getVisibility());
        room.findViewById(R.id.video_player_mute).performClick();
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
        room.findViewById(R.id.snapShot).performClick();
        assertEquals("硬件解码不支持截图！", ShadowToast.getTextOfLatestToast());

        // An IO error gives the network toast and a dialog showing the what code;
        // MEDIA_ERROR_UNKNOWN is 1.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
        assertEquals("错误码：1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing play again creates a second player. A malformed-stream error on it gives a
        // different toast, so the toast depends on the extra code.
        play.performClick();
        players.get(1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        assertEquals("视频解析出错", ShadowToast.getTextOfLatestToast());
        host.finishScreen(screen);
    }

    @Test
    public void roomWithoutPullUrlIgnoresPlayerButtonsAndStopsItsLoop() throws Exception {
        ActivityController<? extends Activity> screen = open(host, "chatroomId:3005,httpPullUrl:''", "null");
        Activity room = screen.get();
        // With an empty httpPullUrl, these clicks must do nothing and must not throw.
        room.findViewById(R.id.ibtn_play_pause).performClick();
        room.findViewById(R.id.video_player_mute).performClick();
        host.finishScreen(screen);
        // mHandler is private, so it is read by reflection. No pending what=1 message after
        // finishing means the repeating task was not left scheduled.
        Field loop = room.getClass().getDeclaredField("mHandler");
        loop.setAccessible(true);
        assertFalse(((Handler) loop.get(room)).hasMessages(1));
    }

    @Test
    public void chatTabReportsTheCountDropsFailedPicturesAndMovesToTheNewScreen() throws Exception {
        ActivityController<? extends Activity> screen = open(host, "chatroomId:3006", "{uid:'u3006'}");
        Activity room = screen.get();
        // JOIN_ROOM_NUM_8 sets the title to 8.
        ImServer.speak("artclass-t3006", 3006, new TextContent("JOIN_ROOM_NUM_8"));
        // the next message's download finds a folder where its file goes, and fails
        File png = File.createTempFile("ref", ".png");
        // A throwaway Message shows the current id, and the image sent next is expected to take
        // the following one, which names the blocked file.
        new File(ImServer.context.getCacheDir(), "im_" + (new Message(null, null, null).getId() + 1) + ".jpg").mkdirs();
        ImServer.speak("artclass-t3006", 3006, new ImageContent(png));
        idle();
        assertEquals("8", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        // The failed picture is dropped rather than shown.
        assertEquals(View.GONE, room.findViewById(R.id.siv_example_picture).getVisibility());

        RecyclerView chat = room.findViewById(R.id.rvChatList);
        int rows = chat.getAdapter().getItemCount();
        // After recreation a new message must go to the new screen: the old list keeps its row
        // count while the new list shows hello.
        screen.recreate();
        idle();
        ImServer.speak("artclass-t3006", 3006, new TextContent("hello"));
        idle();
        assertEquals(rows, chat.getAdapter().getItemCount());
        assertTrue(texts(screen.get().findViewById(R.id.rvChatList)).contains("hello"));
        host.finishScreen(screen);
    }

    @Test
    public void refusedChatLoginIsShown() throws Exception {
        // Registering the user's account with a different password first makes the room's own
        // login fail, and the server's error text is shown as a toast.
        JMessageClient.register("artclass-u3008", "another password", null);
        ActivityController<? extends Activity> screen = open(host, "chatroomId:3008", "{uid:'u3008'}");
        assertTrue(ShadowToast.showedToast("invalid username or password"));
        host.finishScreen(screen);
    }
}
