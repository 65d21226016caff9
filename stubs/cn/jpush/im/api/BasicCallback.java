// Stand-in for the JMessage IM SDK (in-process replacement): result of a request.
package cn.jpush.im.api;

public interface BasicCallback {
    void gotResult(int responseCode, String responseMessage);
}
