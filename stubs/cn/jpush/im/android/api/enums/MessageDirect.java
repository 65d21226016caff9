// Stand-in for the JMessage IM SDK (in-process replacement): whether a message was sent by the logged-in user.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
