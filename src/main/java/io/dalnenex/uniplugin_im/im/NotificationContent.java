package io.dalnenex.uniplugin_im.im;

import cn.jpush.im.android.api.content.EventNotificationContent;

/**
 * A notice of the chat room, which ChatRoomAdapter shows in a notice row with its event text.
 */
public class NotificationContent extends EventNotificationContent {

    public NotificationContent(String eventText) {
        super(eventText);
    }
}
