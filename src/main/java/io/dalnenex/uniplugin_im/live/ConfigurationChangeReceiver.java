package io.dalnenex.uniplugin_im.live;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Told of device configuration changes, such as a rotation. Subclasses say what to do.
 */
public abstract class ConfigurationChangeReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    }
}
