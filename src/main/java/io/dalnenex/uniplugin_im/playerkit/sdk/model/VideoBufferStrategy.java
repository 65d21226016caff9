/*
 * Buffer strategies for VideoOptions; LOW_LATENCY is the only value.
 */
package io.dalnenex.uniplugin_im.playerkit.sdk.model;

public enum VideoBufferStrategy {
    LOW_LATENCY
}
