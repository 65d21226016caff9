// Stand-in for the JMessage IM SDK (in-process replacement): a silenced member of a chat room.
package cn.jpush.im.android.api.model;

public class SilenceInfo {
    private final UserInfo userInfo;

    public SilenceInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
