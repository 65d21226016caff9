/*
 * Tests MeetingActivity by opening it through HostExample's goto1V1Page call. Each test checks the
 * screen's effects on the NERtcEx engine, read through reflected fields such as token and
 * channelName, and on ImServer owners. It also checks which video view sits in rl_big or rl_small
 * and which payloads are sent to JS. The engine is released before and after each test, so no
 * channel or callback carries over. Cover tests also run a local HTTP server set as the JVM's HTTP
 * proxy, and they swap RxJava's computation scheduler for a TestScheduler, so each poll happens
 * only when a test advances the clock.
 */
package io.dalnenex.uniplugin_im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.jpush.im.android.api.ImServer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {
    private final HostExample host = new HostExample();
    private final NERtcEx rtc = NERtcEx.getInstance();
    private HttpServer server;
    /**
     * The cover JSON the server returns; volatile because the server thread reads what the test
     * writes.
     */
    private volatile String cover;
    /**
     * A count of 0 lets every request answer at once; a test sets 1 to hold responses until it
     * counts down.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        // Released before startHost so that state left by an earlier test cannot leak in.
        rtc.release();
        host.startHost();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // The proxy settings are JVM-wide and set only by serveCovers, so they are cleared for the
        // next test. reset likewise drops the scheduler handler.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        RxJavaPlugins.reset();
        rtc.release();
        Fresco.shutDown();
    }

    private ActivityController<? extends Activity> open(long room, int isTeacher) throws Exception {
        // For room 31001 and isTeacher 1 this parses
        // {token:'tk31001',roomId:'r31001',uid:31001,chatroomId:31001,isTeacher:1}; fastjson
        // accepts the unquoted keys and single quotes.
        host.call("goto1V1Page", JSON.parseObject("{token:'tk" + room + "',roomId:'r" + room + "',uid:" + room
                + ",chatroomId:" + room + ",isTeacher:" + isTeacher + "}"));
        ActivityController<? extends Activity> screen = host.openScreen();
        // Runs what the screen posted while starting, such as joining, before a test inspects it.
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first child of a container is the video view in it, so comparing it with assertSame
     * shows which view was moved where.
     */
    private static View in(Activity a, int container) {
        return ((ViewGroup) a.findViewById(container)).getChildAt(0);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void confirm() {
        // These tests press the left button of the latest dialog to confirm a leave or a log
        // upload.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dlg_left).performClick();
        idle();
    }

    @Test
    public void teacherCallJoinsSwapsOnRemoteUserAndEndsLive() throws Exception {
        ActivityController<? extends Activity> screen = open(31001, 1);
        MeetingActivity a = (MeetingActivity) screen.get();
        assertEquals("tk31001", getField(rtc, "token"));
        assertEquals("r31001", getField(rtc, "channelName"));
        assertEquals("artclass-31001", ImServer.owner(31001).getUserName());
        View local = in(a, R.id.rl_big);

        a.onUserJoined(7);
        idle();
        // Once a remote user joins, the local view moves from the big container to the small one.
        assertSame(local, in(a, R.id.rl_small));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_wait_hint).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("时长: 00:02", ((TextView) a.findViewById(R.id.tv_duration)).getText().toString());

        click(a, R.id.ib_audio);
        click(a, R.id.ib_video);
        click(a, R.id.img_camera_flip);
        // Each click toggles its setting, so one click each turns audio, video and the front
        // camera off.
        assertFalse(getField(rtc, "localAudio"));
        assertFalse(getField(rtc, "localVideo"));
        assertFalse(getField(rtc, "frontCamera"));
        // A second click turns video back on, while audio stays off.
        click(a, R.id.ib_video);
        click(a, R.id.img_log_hint);
        confirm();
        // Confirming the log dialog uploads the SDK info once.
        assertEquals(1, (int) getField(rtc, "sdkInfoUploads"));

        // When the remote user leaves, the local view returns to the big container and the wait
        // hint shows again.
        a.onUserLeave(7, 0);
        assertSame(local, in(a, R.id.rl_big));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_wait_hint).getVisibility());

        click(a, R.id.ib_leave);
        confirm();
        assertTrue(a.isFinishing());
        host.finishScreen(screen);
        // Leaving sends endLive and then removePic, in that order.
        assertEquals("[{\"appCallBack\":\"endLive\"}, {\"appCallBack\":\"removePic\"}]", host.payloads.toString());
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 s, idling the main looper every 20 ms so that results posted from
        // network threads are applied. The assertion fails if the condition never holds.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private TestScheduler serveCovers(List<String> asked) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Each request is recorded before it waits on hold, so a test can see that a request
            // is in flight while its answer is held.
            asked.add(ex.getRequestURI().toString());
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Only paths under /cover/ get the cover JSON; anything else gets a 404 with no body,
            // which a length of -1 declares.
            byte[] body = ex.getRequestURI().getPath().contains("/cover/") ? cover.getBytes() : new byte[0];
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // As the proxy, the server receives each plain-HTTP request the app makes, whatever host
        // its URL names.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now fire only when the test advances this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        return clock;
    }

    @Test
    public void studentPollsTheCoverAndShowsOrHidesThePicture() throws Exception {
        List<String> asked = new ArrayList<>();
        TestScheduler clock = serveCovers(asked);
        MeetingActivity a = (MeetingActivity) open(31002, 0).get();
        View picture = a.findViewById(R.id.siv_example_picture);
        // A student, isTeacher 0, gets no photo button.
        assertEquals(View.GONE, a.findViewById(R.id.call_show_photo).getVisibility());
        a.onUserJoined(5);
        View remote = in(a, R.id.rl_big);

        cover = "{\"content\":\"http://img.example/p.png\"}";
        // Five seconds on the test clock trigger the cover request.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> picture.getVisibility() == View.VISIBLE);
        // Requests through a proxy carry the absolute URL, so the full address is recorded, ending
        // in the room id r31002.
        assertEquals("http://app.example/business/app/live1v1/cover/r31002", asked.get(0));
        // While the picture shows, the remote view sits in the small container.
        assertSame(remote, in(a, R.id.rl_small));
        // The student has no button to close the picture.
        assertEquals(View.GONE, a.findViewById(R.id.img_close_pic).getVisibility());

        // Empty content hides the picture and puts the remote view back in the big container.
        cover = "{\"content\":\"\"}";
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> picture.getVisibility() == View.GONE);
        assertSame(remote, in(a, R.id.rl_big));
    }

    @Test
    public void closingWhileACoverRequestIsInFlightEndsThePolling() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        TestScheduler clock = serveCovers(asked);
        // Holds the server's answer so that the request is still open when the screen closes.
        hold = new CountDownLatch(1);
        cover = "{\"content\":\"http://img.example/p.png\"}";
        ActivityController<? extends Activity> screen = open(31006, 0);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitFor(() -> asked.size() == 1);
        host.finishScreen(screen);
        // Releases the held answer after the screen is gone; the sleep lets the answer arrive, and
        // the idle runs whatever it posted.
        hold.countDown();
        Thread.sleep(500);
        idle();
        // The polling subscription must end disposed, so a late answer does not keep the polling
        // alive.
        assertTrue(((Disposable) getField(screen.get(), "disposable")).isDisposed());
    }

    @Test
    public void disconnectEndsLiveAndStopsTheDuration() throws Exception {
        ActivityController<? extends Activity> screen = open(31007, 1);
        MeetingActivity a = (MeetingActivity) screen.get();
        a.onUserJoined(7);
        // A disconnect ends the live call as leaving does, with the same two payloads.
        a.onDisconnect(1);
        host.finishScreen(screen);
        assertEquals("[{\"appCallBack\":\"endLive\"}, {\"appCallBack\":\"removePic\"}]", host.payloads.toString());
        long seconds = a.seconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time leave the counter unchanged, so the duration timer has
        // stopped.
        assertEquals(seconds, a.seconds);
    }

    @Test
    public void pickedPictureGoesToJsAndPutsLocalViewBig() throws Exception {
        MeetingActivity a = (MeetingActivity) open(31003, 1).get();
        View local = in(a, R.id.rl_big);
        a.onUserJoined(8);
        click(a, R.id.call_show_photo);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/DCIM/p.png");
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        // Delivers a picked file as the picture selector would, as the result of the pick intent.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        idle();
        // The picked path reaches JS with the prefix filePath_.
        assertEquals("[{\"appCallBack\":\"filePath_/sdcard/DCIM/p.png\"}]", host.payloads.toString());
        assertSame(local, in(a, R.id.rl_big));
        assertEquals(View.VISIBLE, a.findViewById(R.id.siv_example_picture).getVisibility());

        click(a, R.id.img_close_pic);
        // Closing the picture sends removePic and moves the local view back to the small
        // container.
        assertEquals("removePic", host.payloads.get(1).getString("appCallBack"));
        assertEquals(View.GONE, a.findViewById(R.id.siv_example_picture).getVisibility());
        assertSame(local, in(a, R.id.rl_small));
    }

    @Test
    public void deniedPermissionLeavesRtcUnstartedUntilGranted() throws Exception {
        // The camera is denied after startHost granted everything, so it is the only permission
        // the screen asks for.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MeetingActivity a = (MeetingActivity) open(31004, 1).get();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals("[android.permission.CAMERA]", Arrays.toString(asked));

        // Answers with request code 100; a denial shows a toast and joins neither the RTC channel
        // nor IM.
        a.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请先允许app所需要的权限", ShadowToast.getTextOfLatestToast());
        assertNull(getField(rtc, "channelName"));
        assertNull(ImServer.owner(31004));

        // A later grant for the same request joins both.
        a.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("r31004", getField(rtc, "channelName"));
        assertEquals("artclass-31004", ImServer.owner(31004).getUserName());
    }

    @Test
    public void failedInitIsRetriedAfterRelease() throws Exception {
        // The engine is already initialized with another key before the screen opens. The asserts
        // require the screen still to register itself as the callback, join channel r31005 and set
        // joinedChannel without finishing.
        rtc.init(RuntimeEnvironment.getApplication(), "left-over", null, null);
        MeetingActivity a = (MeetingActivity) open(31005, 1).get();
        assertFalse(a.isFinishing());
        assertSame(a, getField(rtc, "callback"));
        assertEquals("r31005", getField(rtc, "channelName"));
        assertTrue(getField(a, "joinedChannel"));
    }
}
