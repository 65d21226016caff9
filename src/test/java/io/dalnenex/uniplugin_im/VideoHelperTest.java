/*
 * Checks that VideoHelper forwards its calls to the NERtcEx singleton. Preview binds the given
 * view, joinChannel puts channel, token and uid into the right engine fields, and a callback set
 * after construction still hears the join. Each test releases the singleton before and after, so
 * engine state cannot carry over between tests.
 */
package io.dalnenex.uniplugin_im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoHelperTest {
    @Test
    public void previewsAndJoinsWithTokenAndChannelInPlace() {
        NERtcEx rtc = NERtcEx.getInstance();
        rtc.release();
        Context context = RuntimeEnvironment.getApplication();
        VideoHelper helper = new VideoHelper(context);
        NERtcVideoView view = new NERtcVideoView(context);
        helper.startLocalPreview(view);
        helper.joinChannel("room-1", "token-1", 12);
        // The engine's private fields are read by reflection to see where each argument landed,
        // since joinChannel takes the channel first and the token second.
        assertSame(view, getField(rtc, "localCanvas"));
        assertTrue(getField(rtc, "localVideo"));
        assertEquals("token-1", getField(rtc, "token"));
        assertEquals("room-1", getField(rtc, "channelName"));
        assertEquals(12L, (long) getField(rtc, "uid"));
        rtc.release();
    }

    @Test
    public void callbackSetAfterConstructionGetsTheJoin() {
        NERtcEx rtc = NERtcEx.getInstance();
        rtc.release();
        List<String> events = new ArrayList<>();
        VideoHelper helper = new VideoHelper(RuntimeEnvironment.getApplication());
        helper.setRTCCallback((NERtcCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NERtcCallback.class}, (proxy, method, args) -> events.add(method.getName())));
        helper.joinChannel("room-1", "token-1", 12);
        // The join callback is posted to the main looper, so it only arrives after idling. The
        // proxy records each callback method name, and only onJoinChannel appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onJoinChannel]", events.toString());
        rtc.release();
    }
}
