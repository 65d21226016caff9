// Stand-in for the JMessage IM SDK (in-process replacement): a user as the server keeps it; an unset nickname reads "".
package cn.jpush.im.android.api.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    /**
     * Only nickname exists here, whereas the SDK's UserInfo.Field also lists birthday, signature,
     * gender, region and others.
     */
    public enum Field {
        nickname
    }

    private final long userID;
    private final String userName;
    private String nickname;
    private final Map<String, String> extras = new HashMap<>();

    public UserInfo(long userID, String userName, String nickname, Map<String, String> extras) {
        this.userID = userID;
        this.userName = userName;
        setNickname(nickname);
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    public String getExtra(String key) {
        return extras.get(key);
    }
}
