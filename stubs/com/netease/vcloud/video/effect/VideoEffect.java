// Stand-in for the live push SDK: filter types and watermark positions.
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType {
        brooklyn, clean, nature, healthy, pixar, tender, whiten
    }

    public enum Rect {
        leftTop, center
    }
}
