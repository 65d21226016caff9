package io.dalnenex.uniplugin_im.playerkit.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * The view a LivePlayer renders into, through a Surface over its SurfaceTexture.
 */
public class AdvanceTextureView extends TextureView {
    private Surface surface;

    public AdvanceTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until the SurfaceTexture is available.
     */
    public Surface getSurface() {
        if (surface == null && isAvailable()) {
            surface = new Surface(getSurfaceTexture());
        }
        return surface;
    }

    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
