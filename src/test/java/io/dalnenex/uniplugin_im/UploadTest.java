/*
 * Exercises the upload module methods end to end. uploadAsyncFunc starts a background thread named
 * vod-upload that copies a file into vod-store under the files directory. That thread reports
 * onInit, then onProgress, then onSuccess or onFailed as payloads, and
 * asyncFuncUploadFileWithState pauses, resumes or stops it. The helpers build the request JSON,
 * read back payload codes, find the worker thread by name and poll for a condition, since results
 * arrive from that thread rather than the test thread.
 */
package io.dalnenex.uniplugin_im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final HostExample host = new HostExample();

    @Before
    public void setUp() throws Exception {
        host.startHost();
    }

    @After
    public void tearDown() {
        Fresco.shutDown();
    }

    /**
     * Writes size random bytes into the cache directory; seeding Random with size makes the same
     * size always give the same contents.
     */
    private File file(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return Files.write(new File(host.host.getCacheDir(), "v" + size).toPath(), bytes).toFile();
    }

    private void upload(String path, String object) throws Exception {
        host.call("uploadAsyncFunc", new JSONObject().fluentPut("filePath", path)
                .fluentPut("uploadAuth", "auth").fluentPut("uploadAddress", "videos/" + object));
    }

    private void state(String state) throws Exception {
        host.call("asyncFuncUploadFileWithState", new JSONObject().fluentPut("state", state));
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        // Copies the list before reading it, since the worker thread may add payloads at the same
        // time.
        for (JSONObject payload : new ArrayList<>(host.payloads)) {
            codes.add(payload.getString("code"));
        }
        return codes;
    }

    private long count(String code) {
        return codes().stream().filter(code::equals).count();
    }

    /**
     * True if a thread named vod-upload exists and is in the given state; a null state matches a
     * worker in any state.
     */
    private static boolean worker(Thread.State state) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("vod-upload") && (state == null || thread.getState() == state)) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms and fails with timed out once 10 seconds pass without the condition
        // holding.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void uploadReportsInitProgressAndSuccessAndStoresTheBytes() throws Exception {
        File video = file(150000);
        upload(video.getPath(), "lesson.mp4");
        await(() -> codes().contains("onSuccess"));

        // Progress moves in 65536-byte steps. For 150000 bytes that gives 65536, then 131072, then
        // the last 18928 bytes for 150000: three onProgress payloads between onInit and onSuccess.
        assertEquals("[{\"code\":\"onInit\"}, {\"code\":\"onProgress\",\"totalSize\":150000,\"uploadedSize\":65536},"
                + " {\"code\":\"onProgress\",\"totalSize\":150000,\"uploadedSize\":131072},"
                + " {\"code\":\"onProgress\",\"totalSize\":150000,\"uploadedSize\":150000}, {\"code\":\"onSuccess\"}]",
                host.payloads.toString());
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(new File(host.host.getFilesDir(), "vod-store/lesson.mp4").toPath()));
    }

    @Test
    public void pauseHoldsProgressUntilResumeAndStopEndsTheUpload() throws Exception {
        File video = file(640000);
        // The worker's first callback waits on the payload list, so pause comes mid-upload.
        synchronized (host.payloads) {
            upload(video.getPath(), "j9a.mp4");
            state("pause");
        }
        // A WAITING worker means the pause took hold; at most one step can have been reported
        // before it did.
        await(() -> worker(Thread.State.WAITING));
        assertTrue(codes().contains("pause"));
        assertTrue(count("onProgress") <= 1);
        assertFalse(codes().contains("onSuccess"));
        state("resume");
        await(() -> codes().contains("onSuccess"));
        assertTrue(codes().contains("resume"));
        // 640000 bytes at 65536 per step take 10 steps (nine full ones and one of 50176 bytes), so
        // the paused upload still reports every step exactly once.
        assertEquals(10, count("onProgress"));

        host.payloads.clear();
        synchronized (host.payloads) {
            upload(video.getPath(), "j9b.mp4");
            state("stop");
        }
        // Stop ends the worker thread itself, and the partly sent object is not kept in the store.
        await(() -> !worker(null));
        assertTrue(codes().contains("stop"));
        assertTrue(count("onProgress") <= 1);
        assertFalse(codes().contains("onSuccess"));
        assertFalse(new File(host.host.getFilesDir(), "vod-store/j9b.mp4").exists());
    }

    @Test
    public void stateBeforeAnyUploadAnswersEmpty() throws Exception {
        for (String s : new String[]{"stop", "resume", "pause"}) {
            state(s);
        }
        // With no upload running, each state call answers with an empty object and nothing more.
        assertEquals("[{}, {}, {}]", host.payloads.toString());
    }

    @Test
    public void missingFileFails() throws Exception {
        upload(new File(host.host.getCacheDir(), "none.mp4").getPath(), "none.mp4");
        await(() -> codes().contains("onFailed"));
        // A missing file still reports onInit, followed only by onFailed.
        assertEquals("[onInit, onFailed]", codes().toString());
    }
}
