// Stand-in for the JMessage IM SDK (in-process replacement): a chat room conversation that makes messages from the
// logged-in user.
package cn.jpush.im.android.api.model;

import java.io.File;
import java.io.FileNotFoundException;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;

/**
 * Holds only the room id and keeps no messages, unlike the SDK's locally stored conversation.
 */
public class Conversation {
    private final long roomId;

    private Conversation(long roomId) {
        this.roomId = roomId;
    }

    public static Conversation createChatRoomConversation(long roomId) {
        return new Conversation(roomId);
    }

    public Message createSendTextMessage(String text) {
        return create(new TextContent(text));
    }

    public Message createSendImageMessage(File file) throws FileNotFoundException {
        return create(new ImageContent(file));
    }

    private Message create(MessageContent content) {
        return new Message(JMessageClient.getMyInfo(), new ChatRoomInfo(roomId), content);
    }
}
