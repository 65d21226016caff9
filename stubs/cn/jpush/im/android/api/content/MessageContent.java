// Stand-in for the JMessage IM SDK (in-process replacement): base of a message's content, with string extras.
package cn.jpush.im.android.api.content;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageContent {
    private final Map<String, String> extras = new HashMap<>();

    public String getStringExtra(String key) {
        return extras.get(key);
    }

    public void setStringExtra(String key, String value) {
        extras.put(key, value);
    }
}
