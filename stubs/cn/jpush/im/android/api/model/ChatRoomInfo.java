// Stand-in for the JMessage IM SDK (in-process replacement): a chat room; its owner is the first user who entered it.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.ImServer;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;

public class ChatRoomInfo {
    private final long roomID;

    public ChatRoomInfo(long roomID) {
        this.roomID = roomID;
    }

    public long getRoomID() {
        return roomID;
    }

    public void getOwnerInfo(GetUserInfoCallback callback) {
        ImServer.post(() -> callback.gotResult(0, "Success", ImServer.owner(roomID)));
    }
}
