/*
 * Stand-in for the video upload SDK: a small working replacement whose video store is a local
 * folder, named by the System property "vod.store.dir" (default: <context files dir>/vod-store).
 * start() uploads the listed files one after another on a worker thread: onUploadStarted (where
 * the caller sets auth and address), then the bytes are copied in 64 KiB chunks into the store
 * under the address's last path segment, with onUploadProgress after each chunk and
 * onUploadSucceed at the end. A missing file, auth or address gives onUploadFailed. Callbacks run
 * on the worker thread. pause() holds the worker before its next chunk; stop() ends the upload
 * with no further callbacks and removes the partial object.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private static final int CHUNK = 64 * 1024;

    private final File store;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;
    private Thread worker;
    private boolean paused;
    private volatile String auth, address;

    public VODUploadClientImpl(Context context) {
        String dir = System.getProperty("vod.store.dir");
        store = dir != null ? new File(dir) : new File(context.getFilesDir(), "vod-store");
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath));
    }

    @Override
    public synchronized void clearFiles() {
        files.clear();
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        auth = uploadAuth;
        address = uploadAddress;
    }

    @Override
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        List<UploadFileInfo> queue = new ArrayList<>(files);
        worker = new Thread(() -> {
            for (UploadFileInfo info : queue) {
                if (!running()) {
                    return;
                }
                upload(info);
            }
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    worker = null;
                }
            }
        }, "vod-upload");
        worker.start();
    }

    @Override
    public synchronized void pause() {
        paused = true;
    }

    @Override
    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    @Override
    public synchronized void stop() {
        worker = null;
        paused = false;
        notifyAll();
    }

    /** Waits while paused; false once this worker was stopped. */
    private synchronized boolean running() {
        try {
            while (paused && worker == Thread.currentThread()) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        return worker == Thread.currentThread();
    }

    private void upload(UploadFileInfo info) {
        auth = address = null;
        callback.onUploadStarted(info);
        String name = address == null ? "" : address.substring(address.replace('\\', '/').lastIndexOf('/') + 1);
        String path = info.getFilePath();
        if (TextUtils.isEmpty(auth) || name.isEmpty() || name.equals(".") || name.equals("..")) {
            fail(info, "MissingAuthOrAddress", "upload auth or address is missing");
            return;
        }
        if (path == null || !new File(path).isFile()) {
            fail(info, "FileNotExist", "file not found: " + path);
            return;
        }
        File src = new File(path), dst = new File(store, name);
        long total = src.length(), done = 0;
        store.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[CHUNK];
            int n;
            do {
                if (halted(dst)) {
                    return;
                }
                n = Math.max(in.read(buf), 0);
                out.write(buf, 0, n);
                done += n;
                if (halted(dst)) {
                    return;
                }
                callback.onUploadProgress(info, done, total);
            } while (n > 0 && done < total);
        } catch (IOException e) {
            dst.delete();
            fail(info, "UploadError", e.getMessage());
            return;
        }
        if (!halted(dst)) {
            callback.onUploadSucceed(info);
        }
    }

    private boolean halted(File partial) {
        if (running()) {
            return false;
        }
        partial.delete();
        return true;
    }

    private void fail(UploadFileInfo info, String code, String message) {
        if (running()) {
            callback.onUploadFailed(info, code, message);
        }
    }
}
