// Stand-in for the JMessage IM SDK (in-process replacement): a chat room message.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

/**
 * Ids come from a static counter, and getDirect is recomputed on each call against whoever is
 * logged in now.
 */
public class Message {
    private static int lastId;

    private final int id = ++lastId;
    private final UserInfo fromUser;
    private final ChatRoomInfo target;
    private final MessageContent content;
    private final long createTime = System.currentTimeMillis();
    private BasicCallback onSendComplete;

    public Message(UserInfo fromUser, ChatRoomInfo target, MessageContent content) {
        this.fromUser = fromUser;
        this.target = target;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public Object getTargetInfo() {
        return target;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageDirect getDirect() {
        return fromUser == JMessageClient.getMyInfo() ? MessageDirect.send : MessageDirect.receive;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return onSendComplete;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }
}
