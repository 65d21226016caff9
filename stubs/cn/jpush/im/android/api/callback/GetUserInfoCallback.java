// Stand-in for the JMessage IM SDK (in-process replacement): result of a user look-up.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public interface GetUserInfoCallback {
    void gotResult(int responseCode, String responseMessage, UserInfo info);
}
