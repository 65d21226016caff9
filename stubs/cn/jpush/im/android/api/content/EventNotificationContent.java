// Stand-in for the JMessage IM SDK (in-process replacement): notice content.
package cn.jpush.im.android.api.content;

public class EventNotificationContent extends MessageContent {
    private final String eventText;

    public EventNotificationContent(String eventText) {
        this.eventText = eventText;
    }

    public String getEventText() {
        return eventText;
    }
}
