/*
 * An immutable record of the video decoder mode a player reports when prepared.
 */
package io.dalnenex.uniplugin_im.playerkit.sdk.model;

public class MediaInfo {
    private final String videoDecoderMode;

    public MediaInfo(String videoDecoderMode) {
        this.videoDecoderMode = videoDecoderMode;
    }

    public String getVideoDecoderMode() {
        return videoDecoderMode;
    }
}
