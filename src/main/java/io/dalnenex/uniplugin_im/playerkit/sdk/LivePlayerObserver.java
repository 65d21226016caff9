package io.dalnenex.uniplugin_im.playerkit.sdk;

import io.dalnenex.uniplugin_im.playerkit.sdk.model.MediaInfo;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.StateInfo;

/**
 * Player events, on the main thread. The platform player has no counterpart for
 * onHttpResponseInfo, onVideoDecoderOpen and onFirstAudioRendered, so LivePlayer never calls them.
 */
public interface LivePlayerObserver {
    void onPreparing();

    void onPrepared(MediaInfo mediaInfo);

    void onHttpResponseInfo(int code, String header);

    void onVideoDecoderOpen(int value);

    void onFirstVideoRendered();

    void onFirstAudioRendered();

    void onBuffering(int percent);

    /**
     * @param errorCode LivePlayer.ERROR_PARSE for a stream that can't be decoded, else the
     *                  platform player's error
     */
    void onError(int errorCode, int extra);

    void onBufferingStart();

    void onBufferingEnd();

    void onStateChanged(StateInfo stateInfo);
}
