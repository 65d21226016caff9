// Stand-in for the JMessage IM SDK: the server side, in-process. Users, chat rooms (members, owner,
// silences) live in these maps; speak() is the server-side entry for talking as another user.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo;

/**
 * Keeps users, passwords, room owners, members and silences in static in-process maps, not on a
 * JMessage server, so they are lost when the process ends and no other device sees them.
 */
public class ImServer {
    public static Context context;
    static final Map<String, UserInfo> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<Long, UserInfo> owners = new HashMap<>();
    private static final Map<Long, Set<UserInfo>> members = new HashMap<>();
    private static final Map<Long, LinkedHashMap<UserInfo, Long>> silences = new HashMap<>();

    /**
     * Server-side entry: the user userName (made if new) enters the room and sends content there,
     * e.g. a TextContent with setStringExtra("avatar", url) or an ImageContent. The logged-in user
     * gets it as a ChatRoomMessageEvent. Returns the send code (847001 when silenced).
     */
    public static int speak(String userName, long roomId, MessageContent content) {
        if (!users.containsKey(userName)) {
            users.put(userName, new UserInfo(users.size() + 1, userName, null, null));
        }
        UserInfo user = users.get(userName);
        enter(user, roomId);
        return send(new Message(user, new ChatRoomInfo(roomId), content));
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static UserInfo owner(long roomId) {
        return owners.get(roomId);
    }

    static int register(String name, String password, RegisterOptionalUserInfo info) {
        if (users.containsKey(name)) {
            return 898001;
        }
        users.put(name, info == null ? new UserInfo(users.size() + 1, name, null, null)
                : new UserInfo(users.size() + 1, name, info.getNickname(), info.getExtras()));
        passwords.put(name, password);
        return 0;
    }

    static int login(String name, String password) {
        return password != null && password.equals(passwords.get(name)) ? 0 : 801003;
    }

    static Set<UserInfo> members(long roomId) {
        return members.computeIfAbsent(roomId, k -> new HashSet<>());
    }

    static LinkedHashMap<UserInfo, Long> silences(long roomId) {
        return silences.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
    }

    static int enter(UserInfo user, long roomId) {
        if (user == null) {
            return 871300;
        }
        owners.putIfAbsent(roomId, user);
        return members(roomId).add(user) ? 0 : 851003;
    }

    static int send(Message message) {
        UserInfo from = message.getFromUser();
        long roomId = ((ChatRoomInfo) message.getTargetInfo()).getRoomID();
        if (from == null) {
            return 871300;
        }
        if (!members(roomId).contains(from)) {
            return 851004;
        }
        Long until = silences(roomId).get(from);
        if (until != null && until > System.currentTimeMillis()) {
            return 847001;
        }
        UserInfo me = JMessageClient.getMyInfo();
        if (from != me && members(roomId).contains(me)) {
            JMessageClient.deliver(roomId, message);
        }
        return 0;
    }

    static String desc(int code) {
        switch (code) {
            case 0: return "Success";
            case 898001: return "user exist";
            case 898002: return "user not exist";
            case 801003: return "invalid username or password";
            case 851002: return "chatroom not exist";
            case 851003: return "user already in chatroom";
            case 851004: return "user not in chatroom";
            case 847001: return "user baned to pos";
            default: return "user not login"; // 871300
        }
    }
}
