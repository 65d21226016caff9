// Stand-in for the JMessage IM SDK (in-process replacement): a page of a chat room's silences and their total.
package cn.jpush.im.android.api.callback;

import java.util.List;

import cn.jpush.im.android.api.model.SilenceInfo;

public interface GetChatRoomSilencesCallback {
    void gotResult(int responseCode, String responseMessage, List<SilenceInfo> silences, int total);
}
