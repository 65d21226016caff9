package io.dalnenex.uniplugin_im.playerkit.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.TextureView;

import io.dalnenex.uniplugin_im.playerkit.sdk.model.MediaInfo;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.StateInfo;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.VideoOptions;
import io.dalnenex.uniplugin_im.playerkit.sdk.model.VideoScaleMode;
import io.dalnenex.uniplugin_im.playerkit.sdk.view.AdvanceTextureView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one live stream URL with the platform MediaPlayer. start() opens and prepares the stream
 * and playback begins once it is prepared; stop() releases it, so a later start() opens it again.
 * Events reach the registered observers on the thread that called start().
 */
public class LivePlayer {
    /** onError code for a stream that can't be decoded. */
    public static final int ERROR_PARSE = -10001;
    /** StateInfo cause when the stream is lost to the network. */
    public static final int CAUSE_NETWORK_LOST = -10103;

    private final String url;
    private final VideoOptions options;
    private final List<LivePlayerObserver> observers = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean mute;
    private boolean pausedByStop;
    private AdvanceTextureView renderView;
    private VideoScaleMode scaleMode = VideoScaleMode.NONE;
    private int videoWidth;
    private int videoHeight;

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            attachSurface();
            applyScale();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            applyScale();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            renderView.releaseSurface();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    LivePlayer(String url, VideoOptions options) {
        this.url = url;
        this.options = options;
    }

    public void registerPlayerObserver(LivePlayerObserver observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * A null view detaches the current one.
     */
    public void setupRenderView(AdvanceTextureView view, VideoScaleMode scaleMode) {
        if (renderView != null) {
            renderView.setSurfaceTextureListener(null);
        }
        renderView = view;
        this.scaleMode = scaleMode;
        if (view != null) {
            view.setSurfaceTextureListener(surfaceListener);
        }
        attachSurface();
        applyScale();
    }

    public void start() {
        if (mediaPlayer != null) {
            // Still preparing, or prepared and paused.
            if (prepared) {
                mediaPlayer.start();
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            for (LivePlayerObserver o : observers) {
                o.onPrepared(new MediaInfo("MediaCodec"));
            }
            mp.start();
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            for (LivePlayerObserver o : observers) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    o.onFirstVideoRendered();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    o.onBufferingStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    o.onBufferingEnd();
                }
            }
            return false;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (LivePlayerObserver o : observers) {
                o.onBuffering(percent);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyScale();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(what, extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        setVolume();
        attachSurface();
        for (LivePlayerObserver o : observers) {
            o.onPreparing();
        }
        mediaPlayer.prepareAsync();
    }

    /**
     * Releases the stream; the player itself stays usable.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        pausedByStop = false;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            setVolume();
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The current picture of the render view.
     */
    public Bitmap getSnapshot() {
        return renderView.getBitmap();
    }

    /**
     * Pauses while the screen is stopped, unless the options keep playing in the background.
     */
    public void onActivityStop(boolean pause) {
        if (pause && !options.isPlayLongTimeBackground && isPlaying()) {
            mediaPlayer.pause();
            pausedByStop = true;
        }
    }

    /**
     * Resumes what onActivityStop paused.
     */
    public void onActivityResume(boolean resume) {
        if (resume && pausedByStop) {
            pausedByStop = false;
            mediaPlayer.start();
        }
    }

    /**
     * Malformed or unsupported streams report ERROR_PARSE; I/O errors and timeouts first report
     * the loss of the network. The stream is released so that start() can open it again.
     */
    private void onError(int what, int extra) {
        stop();
        int code = extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED ? ERROR_PARSE : what;
        for (LivePlayerObserver o : observers) {
            if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                o.onStateChanged(new StateInfo(CAUSE_NETWORK_LOST));
            }
            o.onError(code, extra);
        }
    }

    private void setVolume() {
        float volume = mute ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
    }

    private void attachSurface() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(renderView != null ? renderView.getSurface() : null);
        }
    }

    /**
     * A TextureView stretches the picture over itself; FIT scales it back to the video's aspect
     * ratio around the centre.
     */
    private void applyScale() {
        if (renderView == null || renderView.getWidth() == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (scaleMode == VideoScaleMode.FIT) {
            float viewWidth = renderView.getWidth();
            float viewHeight = renderView.getHeight();
            float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2, viewHeight / 2);
        }
        renderView.setTransform(matrix);
    }
}
