/*
 * A factory for players: init does nothing, and buildLivePlayer returns a new, unstarted
 * LivePlayer.
 */
package io.dalnenex.uniplugin_im.playerkit.sdk;

import android.content.Context;

import io.dalnenex.uniplugin_im.playerkit.sdk.model.SDKOptions;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.VideoOptions;

public class PlayerManager {

    /**
     * The platform player needs no process-wide setup.
     */
    public static void init(Context context, SDKOptions options) {
    }

    /**
     * The context is unused; each call yields a separate player.
     */
    public static LivePlayer buildLivePlayer(Context context, String url, VideoOptions options) {
        return new LivePlayer(url, options);
    }
}
