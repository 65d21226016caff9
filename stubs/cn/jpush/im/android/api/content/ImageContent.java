// Stand-in for the JMessage IM SDK (in-process replacement): image content. The bytes are taken from the file when the
// message is made (the upload); a download writes them to a file in the cache directory.
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.model.Message;

public class ImageContent extends MessageContent {
    private final byte[] data;
    private String localThumbnailPath;

    public ImageContent(File file) throws FileNotFoundException {
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new FileNotFoundException(file.getPath());
        }
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void downloadThumbnailImage(Message message, DownloadCompletionCallback callback) {
        download(new File(ImServer.context.getCacheDir(), "im_" + message.getId() + "_thumb.jpg"), true, callback);
    }

    public void downloadOriginImage(Message message, DownloadCompletionCallback callback) {
        download(new File(ImServer.context.getCacheDir(), "im_" + message.getId() + ".jpg"), false, callback);
    }

    private void download(File file, boolean thumbnail, DownloadCompletionCallback callback) {
        ImServer.post(() -> {
            try {
                Files.write(file.toPath(), data);
            } catch (IOException e) {
                callback.onComplete(871310, e.toString(), null);
                return;
            }
            if (thumbnail) {
                localThumbnailPath = file.getPath();
            }
            callback.onComplete(0, "Success", file);
        });
    }
}
