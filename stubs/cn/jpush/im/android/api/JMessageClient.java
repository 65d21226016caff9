// Stand-in for the JMessage IM SDK (in-process replacement): the client of ImServer. Results and
// events come on the main looper; each room's new messages reach a receiver's public
// onEventMainThread(ChatRoomMessageEvent) as one batch per looper turn.
package cn.jpush.im.android.api;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static UserInfo me;
    private static final List<Object> receivers = new ArrayList<>();
    private static final Map<Long, List<Message>> batches = new HashMap<>();

    /**
     * The msgRoaming flag is ignored here, whereas the SDK uses it to turn message roaming on or
     * off.
     */
    public static void init(Context context, boolean msgRoaming) {
        ImServer.context = context.getApplicationContext();
    }

    /**
     * Does nothing in this stub, whereas the SDK turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void register(String userName, String password, BasicCallback callback) {
        register(userName, password, null, callback);
    }

    public static void register(String userName, String password, RegisterOptionalUserInfo info, BasicCallback callback) {
        ImServer.post(() -> reply(callback, ImServer.register(userName, password, info)));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        ImServer.post(() -> {
            int code = ImServer.login(userName, password);
            if (code == 0) {
                me = ImServer.users.get(userName);
            }
            reply(callback, code);
        });
    }

    public static void logout() {
        me = null;
    }

    public static UserInfo getMyInfo() {
        return me;
    }

    public static void getUserInfo(String userName, String appKey, GetUserInfoCallback callback) {
        ImServer.post(() -> {
            UserInfo info = ImServer.users.get(userName);
            int code = info == null ? 898002 : 0;
            callback.gotResult(code, ImServer.desc(code), info);
        });
    }

    /**
     * The field argument is ignored: only the nickname is copied, whatever field is named, unlike
     * the SDK, which updates the named field.
     */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        ImServer.post(() -> {
            if (me != null) {
                me.setNickname(info.getNickname());
            }
            reply(callback, me == null ? 871300 : 0);
        });
    }

    public static Conversation getChatRoomConversation(long roomId) {
        return ImServer.members(roomId).contains(me) ? Conversation.createChatRoomConversation(roomId) : null;
    }

    public static void sendMessage(Message message) {
        ImServer.post(() -> reply(message.getOnSendCompleteCallback(), ImServer.send(message)));
    }

    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    static void reply(BasicCallback callback, int code) {
        if (callback != null) {
            callback.gotResult(code, ImServer.desc(code));
        }
    }

    static void deliver(long roomId, Message message) {
        List<Message> batch = batches.get(roomId);
        if (batch == null) {
            batches.put(roomId, batch = new ArrayList<>());
            ImServer.post(() -> {
                ChatRoomMessageEvent event = new ChatRoomMessageEvent(batches.remove(roomId));
                for (Object receiver : new ArrayList<>(receivers)) {
                    try {
                        Method handler = receiver.getClass().getMethod("onEventMainThread", ChatRoomMessageEvent.class);
                        handler.setAccessible(true);
                        handler.invoke(receiver, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (ReflectiveOperationException ignored) {
                        // a receiver without that handler gets no chat room events
                    }
                }
            });
        }
        batch.add(message);
    }
}
