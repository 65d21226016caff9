// Stand-in for the beauty SDK: a sticker entry.
package com.sensetime.stmobile.STEffect;

public class StickerItem {
    public String path;
}
