/*
 * Application subclass whose onCreate only runs the framework's default startup.
 */
package io.dalnenex.uniplugin_im.live;

import android.app.Application;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
