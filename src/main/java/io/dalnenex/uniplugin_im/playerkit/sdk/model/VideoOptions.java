package io.dalnenex.uniplugin_im.playerkit.sdk.model;

/**
 * The platform player always decodes with MediaCodec and sizes its own buffer, so hardwareDecode
 * and bufferStrategy change nothing.
 */
public class VideoOptions {
    public boolean hardwareDecode;
    /** When false, the player pauses while its screen is stopped. */
    public boolean isPlayLongTimeBackground;
    public VideoBufferStrategy bufferStrategy;
}
