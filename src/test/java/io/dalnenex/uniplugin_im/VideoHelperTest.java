package io.dalnenex.uniplugin_im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;

import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        helper.joinChannel("room-j12", "token-j12", 12);
        assertSame(view, getField(rtc, "localCanvas"));
        assertTrue(getField(rtc, "localVideo"));
        assertEquals("token-j12", getField(rtc, "token"));
        assertEquals("room-j12", getField(rtc, "channelName"));
        assertEquals(12L, (long) getField(rtc, "uid"));
        rtc.release();
    }
}
