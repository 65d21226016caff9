// Stand-in for the NERtc RTC SDK: engine parameters as a key/value map.
package com.netease.lava.nertc.sdk;

import java.util.HashMap;
import java.util.Map;

public class NERtcParameters {
    public static final String KEY_AUTO_SUBSCRIBE_AUDIO = "auto_subscribe_audio";

    final Map<String, Object> values = new HashMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
