// Stand-in for the JMessage IM SDK (in-process replacement): chat rooms of ImServer for the
// logged-in user; results come on the main looper.
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.callback.GetChatRoomSilencesCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.SilenceInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Chat room calls in this stub run against ImServer's in-process maps on the main looper, not a
 * JMessage server, so a room comes into being when it is first entered, its first member becomes
 * its owner, and silences live only in memory.
 */
public class ChatRoomManager {

    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        ImServer.post(() -> {
            int code = ImServer.enter(JMessageClient.getMyInfo(), roomId);
            callback.gotResult(code, ImServer.desc(code), code == 0 ? Conversation.createChatRoomConversation(roomId) : null);
        });
    }

    public static void leaveChatRoom(long roomId, BasicCallback callback) {
        ImServer.post(() -> JMessageClient.reply(callback,
                ImServer.members(roomId).remove(JMessageClient.getMyInfo()) ? 0 : 851004));
    }

    public static void getChatRoomInfos(Set<Long> roomIds, RequestCallback<List<ChatRoomInfo>> callback) {
        ImServer.post(() -> {
            List<ChatRoomInfo> infos = new ArrayList<>();
            for (long roomId : roomIds) {
                if (ImServer.owner(roomId) != null) {
                    infos.add(new ChatRoomInfo(roomId));
                }
            }
            int code = infos.size() == roomIds.size() ? 0 : 851002;
            callback.gotResult(code, ImServer.desc(code), infos);
        });
    }

    public static void addChatRoomSilence(long roomId, Collection<UserInfo> users, long duration, BasicCallback callback) {
        ImServer.post(() -> {
            for (UserInfo user : users) {
                ImServer.silences(roomId).remove(user);
                ImServer.silences(roomId).put(user, System.currentTimeMillis() + duration);
            }
            JMessageClient.reply(callback, 0);
        });
    }

    public static void delChatRoomSilence(long roomId, Collection<UserInfo> users, BasicCallback callback) {
        ImServer.post(() -> {
            ImServer.silences(roomId).keySet().removeAll(users);
            JMessageClient.reply(callback, 0);
        });
    }

    public static void getChatRoomSilencesFromNewest(long roomId, int start, int count, GetChatRoomSilencesCallback callback) {
        ImServer.post(() -> {
            List<SilenceInfo> all = new ArrayList<>();
            for (Map.Entry<UserInfo, Long> e : ImServer.silences(roomId).entrySet()) {
                if (e.getValue() > System.currentTimeMillis()) {
                    all.add(0, new SilenceInfo(e.getKey()));
                }
            }
            callback.gotResult(0, ImServer.desc(0),
                    all.subList(Math.min(start, all.size()), Math.min(start + count, all.size())), all.size());
        });
    }
}
