// Stand-in for the JMessage IM SDK (in-process replacement): result of a request with a value.
package cn.jpush.im.android.api.callback;

public interface RequestCallback<T> {
    void gotResult(int responseCode, String responseMessage, T result);
}
