package io.dalnenex.uniplugin_im.playerkit.sdk.model;

/**
 * NONE stretches the picture over the whole view; FIT keeps its aspect ratio inside the view.
 */
public enum VideoScaleMode {
    NONE, FIT
}
