/*
 * Robolectric test that starts the host, hands LiveCourseDetailActivity.start a JSON course with
 * five catalog entries, and opens the screen this starts. It reads the detail pager through the
 * texts helper shared with AudienceActivityTest. It reads the catalog one row view at a time.
 */
package io.dalnenex.uniplugin_im.live;

import static io.dalnenex.uniplugin_im.live.AudienceActivityTest.texts;
import static io.dalnenex.uniplugin_im.live.AudienceActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.dalnenex.uniplugin_im.HostExample;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class LiveCourseDetailActivityTest {
    final HostExample host = new HostExample();

    @After
    public void stopHost() {
        // Fresco keeps one process-wide setup; shutting it down after the test lets the next host
        // start initialize it again.
        Fresco.shutDown();
    }

    @Test
    public void courseDetailShowsCourseAndCatalogFromJson() throws Exception {
        host.startHost();
        // Worked values: viewNum 12345 is expected as 1.23万人在学 and price 0 as 免费; the entries
        // differ in vedioType (2, 2 with channelVedioType 1, 1, 0, 5), and A also has a
        // '#'-separated framework.
        LiveCourseDetailActivity.start(host.host, "{\"course\":{\"chatroomId\":3005,\"channelName\":\"Oils\",\"status\":1,"
                + "\"viewNum\":12345,\"price\":0},\"live\":[{\"name\":\"A\",\"vedioType\":2,\"framework\":\"x#y#\"},"
                + "{\"name\":\"B\",\"vedioType\":2,\"channelVedioType\":1},{\"name\":\"C\",\"vedioType\":1},"
                + "{\"name\":\"D\",\"vedioType\":0},{\"name\":\"E\",\"vedioType\":5}]}", 7);
        ActivityController<? extends Activity> screen = host.openScreen();
        idle();
        String detail = texts(screen.get().findViewById(R.id.viewPager));
        assertTrue(detail, detail.contains("|Oils|") && detail.contains("|1.23万人在学|免费|"));

        ViewGroup catalog = screen.get().findViewById(R.id.rv_catalog);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < catalog.getChildCount(); i++) {
            View row = catalog.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.tvCourseStatus)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.btnPlayback)).getText()).append(' ');
        }
        // Traced per entry: A gives 待播/进入, B with channelVedioType 1 gives 直播中/进入, C (type 1)
        // gives 回放 on both views, D (type 0) gives 录播/进入, and E's type 5 leaves the status empty.
        assertEquals("待播/进入 直播中/进入 回放/回放 录播/进入 /进入 ", rows.toString());
        // The live row B carries a left drawable and the waiting row A has none.
        assertNull(((TextView) catalog.getChildAt(0).findViewById(R.id.tvCourseStatus)).getCompoundDrawables()[0]);
        assertNotNull(((TextView) catalog.getChildAt(1).findViewById(R.id.tvCourseStatus)).getCompoundDrawables()[0]);
        // B has no framework, so its expand toggle is hidden but still takes space.
        assertEquals(View.INVISIBLE, catalog.getChildAt(1).findViewById(R.id.tvExpand).getVisibility());

        catalog.getChildAt(0).findViewById(R.id.tvExpand).performClick();
        idle();
        // Expanding A turns the toggle to 收起 and lists x and y as steps; the trailing '#' adds no
        // empty step.
        assertEquals("收起|x|y|", texts(catalog.getChildAt(0).findViewById(R.id.tvExpand))
                + texts(catalog.getChildAt(0).findViewById(R.id.rvSteps)));
        host.finishScreen(screen);
    }
}
