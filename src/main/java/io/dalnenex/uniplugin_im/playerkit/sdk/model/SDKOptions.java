package io.dalnenex.uniplugin_im.playerkit.sdk.model;

/**
 * Process-wide player options. The platform player needs none.
 */
public class SDKOptions {
}
