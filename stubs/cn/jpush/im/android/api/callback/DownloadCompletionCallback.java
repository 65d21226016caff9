// Stand-in for the JMessage IM SDK (in-process replacement): result of a file download.
package cn.jpush.im.android.api.callback;

import java.io.File;

public interface DownloadCompletionCallback {
    void onComplete(int responseCode, String responseMessage, File file);
}
