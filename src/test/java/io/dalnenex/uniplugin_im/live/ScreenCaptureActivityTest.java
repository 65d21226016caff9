/*
 * Robolectric tests for ScreenCaptureActivity, launched from a plain Activity through launch with
 * a PublishParam carrying only the push URL, then built from the intent that launch started.
 * Screen capture is granted or refused by answering the activity's result request. Pushing is
 * started and stopped with the av buttons, and the start answers from a worker thread. A receiver
 * registered before each test records the int extra of every LiveStreamingStopFinished broadcast,
 * so tests can check what each stop or destroy reported. Rendering is judged by whether the video
 * view has a background.
 */
package io.dalnenex.uniplugin_im.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dalnenex.uniplugin_im.live.ui.ConfigActivity;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureActivityTest {
    private static final String URL = "rtmp://push.example.com/live/demo";
    /**
     * One entry per LiveStreamingStopFinished broadcast in arrival order, 0 when the extra is
     * missing.
     */
    private final List<Integer> stopFinished = new ArrayList<>();
    private ActivityController<ScreenCaptureActivity> screen;

    @Before
    public void listen() {
        // Registered on the application, not on a screen, so it still hears broadcasts sent while
        // a screen is destroyed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopFinished.add(intent.getIntExtra("LiveStreamingStopFinished", 0));
            }
        }, new IntentFilter("LiveStreamingStopFinished"));
    }

    private ScreenCaptureActivity open(String url) {
        Activity host = Robolectric.setupActivity(Activity.class);
        ConfigActivity.PublishParam param = new ConfigActivity.PublishParam();
        param.pushUrl = url;
        ScreenCaptureActivity.launch(host, param);
        // Building from the started intent hands the screen the extras that launch put in it.
        screen = Robolectric.buildActivity(ScreenCaptureActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return screen.get();
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** The publisher starts on a worker thread that answers on the main looper. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // About 5 s in 10 ms rounds, idling the main looper each time; it fails the test if the
        // condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void later(long millis) {
        // Moves looper time forward, running whatever is posted to fire within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** startAV's debounce reads the wall clock. */
    private void stopAVLater() throws InterruptedException {
        Thread.sleep(1000);
        click(R.id.av_stop);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(int startId, int resultCode, Intent data) {
        click(startId);
        // The click is expected to start an activity for result; that request is answered with
        // resultCode and data as if the user had chosen.
        Intent request = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean rendered() {
        return view(R.id.videoview).getBackground() != null;
    }

    private void startAV() throws InterruptedException {
        click(R.id.av_start);
        // The stop button turns enabled only once the worker reports that the push started.
        await(() -> view(R.id.av_stop).isEnabled());
    }

    @Test
    public void pushesTheScreenWithPreviewPauseAndStatistics() throws Exception {
        open(URL);
        grant(R.id.screen_capture_with_render_start, Activity.RESULT_OK, new Intent());
        assertTrue(rendered());
        ViewGroup container = (ViewGroup) view(R.id.preview_container);
        click(R.id.preview_start);
        // Preview start adds one view to the container and preview stop removes it.
        assertEquals(1, container.getChildCount());
        click(R.id.preview_stop);
        assertEquals(0, container.getChildCount());

        startAV();
        assertTrue(ShadowToast.showedToast("开启直播成功"));
        assertEquals(View.GONE, view(R.id.av_start).getVisibility());
        assertFalse(((TextView) view(R.id.statistics)).getText().toString().isEmpty());
        click(R.id.placeholder_start);
        click(R.id.placeholder_stop);

        // The sleep inside lets this stop pass the one-second guard; stopping broadcasts 1.
        stopAVLater();
        assertTrue(ShadowToast.showedToast("关闭直播成功"));
        assertTrue(view(R.id.av_start).isShown() && view(R.id.av_start).isEnabled());
        assertEquals(Arrays.asList(1), stopFinished);
        click(R.id.screen_capture_with_render_stop);
        assertFalse(rendered());
    }

    @Test
    public void onlyAnAcceptedGrantCapturesAndOnlyWithRenderIntoTheView() {
        open(URL);
        grant(R.id.screen_capture_with_render_start, Activity.RESULT_CANCELED, new Intent());
        assertEquals("你拒绝了录屏请求", ShadowToast.getTextOfLatestToast());
        // An OK result without data also counts as a refusal, with the same toast and nothing
        // rendered.
        grant(R.id.screen_capture_with_render_start, Activity.RESULT_OK, null);
        assertEquals("你拒绝了录屏请求", ShadowToast.getTextOfLatestToast());
        assertFalse(rendered());

        // A second screen: capture without render leaves the view bare, and a later grant with
        // render still draws into it.
        open(URL);
        grant(R.id.screen_capture_without_render_start, Activity.RESULT_OK, new Intent());
        assertFalse(rendered());
        grant(R.id.screen_capture_with_render_start, Activity.RESULT_OK, new Intent());
        assertTrue(rendered());
    }

    @Test
    public void stopWithinASecondOfStartIsIgnored() throws Exception {
        open(URL);
        startAV();
        // Within a second of start, this stop is ignored and the stop button stays shown and
        // enabled.
        click(R.id.av_stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.av_stop).isShown() && view(R.id.av_stop).isEnabled());
        stopAVLater();
        assertTrue(view(R.id.av_start).isShown());
    }

    @Test
    public void destroyStopsWhatRunsAndSaysHow() throws Exception {
        open(URL);
        // Destroying with nothing running still broadcasts 1; with capture running it also clears
        // the view; with the push running too it broadcasts 2, so the list grows to [1], [1, 1],
        // then [1, 1, 2].
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), stopFinished);

        open(URL);
        grant(R.id.screen_capture_with_render_start, Activity.RESULT_OK, new Intent());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rendered());
        assertEquals(Arrays.asList(1, 1), stopFinished);

        open(URL);
        grant(R.id.screen_capture_with_render_start, Activity.RESULT_OK, new Intent());
        startAV();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rendered());
        assertEquals(Arrays.asList(1, 1, 2), stopFinished);
    }

    @Test
    public void publisherErrorsReachTheToastsAndClose() throws Exception {
        ScreenCaptureActivity activity = open("http://push.example.com/live/demo");
        click(R.id.av_start);
        await(() -> ShadowToast.showedToast("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。"));
        // The raw error name is toasted as well.
        assertTrue(ShadowToast.showedToast("MSG_URL_FORMAT_NOT_RIGHT"));
        // The screen closes 3000 ms of looper time after the error: it is not finishing at 2999
        // ms, but is one millisecond later.
        later(2999);
        assertFalse(activity.isFinishing());
        later(1);
        assertTrue(activity.isFinishing());
    }
}
