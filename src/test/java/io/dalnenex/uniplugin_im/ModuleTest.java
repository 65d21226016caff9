/*
 * Drives the plugin module through HostExample the way JavaScript would. call runs a named module
 * method with a JSON argument, openScreen and finishScreen run the activity it started, and
 * payloads holds the JSON the module sends back. Each test starts the host first and shuts Fresco
 * down afterwards, so every test gets a fresh host. The tests cover the native page's answer, push
 * setup logging, and how onActivityResult turns screen results into callbacks.
 */
package io.dalnenex.uniplugin_im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
    private final HostExample host = new HostExample();

    @Before
    public void setUp() throws Exception {
        host.startHost();
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    @Test
    public void nativePageRespondsAndTheModuleKeepsItFromJs() throws Exception {
        host.call("gotoNativePage", null);
        ActivityController<? extends Activity> screen = host.openScreen();
        Activity page = screen.get();
        assertTrue(page instanceof NativePageActivity);

        ((FrameLayout) ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();

        // Clicking the innermost view of the page (first child of the first child of the content
        // frame) finishes the page with REQUEST_CODE as its result code.
        assertTrue(page.isFinishing());
        assertEquals(uniplugin_module.REQUEST_CODE, shadowOf(page).getResultCode());
        assertEquals("我是原生页面", shadowOf(page).getResultIntent().getStringExtra("respond"));
        host.finishScreen(screen);
        // The page set a result, yet finishing the screen adds no payload, so the module does not
        // pass that answer on.
        assertTrue(host.payloads.isEmpty());
    }

    @Test
    public void pushInitTurnsDebugOnFirst() throws Exception {
        host.call("gotoJpushInit", new JSONObject());
        // Only the first log line under the tag is checked, so debug mode must be switched on
        // before the push SDK logs anything else.
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(0).msg.endsWith("debug=true"));
    }

    @Test
    public void resultsOfTheThreeScreensReachTheirCallbacks() throws Exception {
        host.call("goto1V1Page", JSON.parseObject("{\"uid\":1,\"roomId\":\"r\",\"chatroomId\":1}"));
        host.call("gotoLiveAnchorRoom", JSON.parseObject("{\"chatroomId\":1}"));
        host.call("gotoLiveRoom", JSON.parseObject("{}"));
        // The shadow returns the newest start first, so the request codes come back in reverse
        // order of the three calls.
        assertEquals(uniplugin_module.REQUEST_CODE_LIVE_AUDIENCE, shadowOf(host.host).getNextStartedActivityForResult().requestCode);
        assertEquals(uniplugin_module.REQUEST_CODE_LIVE_ANCHOR, shadowOf(host.host).getNextStartedActivityForResult().requestCode);
        assertEquals(uniplugin_module.REQUEST_CODE_1V1, shadowOf(host.host).getNextStartedActivityForResult().requestCode);

        // A screen that sets no result (back press, a student, the anchor) returns no data.
        for (int code = 1000; code <= 1003; code++) {
            host.module.onActivityResult(code, Activity.RESULT_CANCELED, null);
        }
        host.module.onActivityResult(uniplugin_module.REQUEST_CODE_LIVE_ANCHOR, 0, new Intent());
        host.module.onActivityResult(uniplugin_module.REQUEST_CODE, 0, new Intent().putExtra("appCallBack", "x"));
        for (int code = 1001; code <= 1003; code++) {
            host.module.onActivityResult(code, 0, new Intent().putExtra("appCallBack", "r" + code));
        }
        // Only the three appCallBack values for 1001 to 1003 come through, in call order. The
        // cancelled results, the empty anchor intent and the REQUEST_CODE result add nothing.
        assertEquals("[{\"appCallBack\":\"r1001\"}, {\"appCallBack\":\"r1002\"}, {\"appCallBack\":\"r1003\"}]",
                host.payloads.toString());
    }
}
