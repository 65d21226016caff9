// Stand-in for the push SDK's entry: no push server here; it keeps the debug flag and logs the init.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i("JPushInterface", "init " + context.getPackageName() + " debug=" + debugMode);
    }
}
