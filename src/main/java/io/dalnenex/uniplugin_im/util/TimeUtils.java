package io.dalnenex.uniplugin_im.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 将时间戳转为时间字符串, e.g. pattern "HH:mm:ss" gives "14:05:09".
     */
    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Seconds as "HH:mm:ss": 3725 gives "01:02:05". Hours do not wrap at 24.
     */
    public static String formatLongToTimeStr(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
