// Stand-in for the live push SDK: dp to px with the density of the context given to init (the system's before).
package com.netease.LSMediaCapture.util.sys;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
