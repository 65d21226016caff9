/*
 * Hosts a live-publishing screen: it reads a PublishParam from the launching intent, builds a
 * Publisher whose callback drives the toasts and the main stream button state, and hands that
 * publisher and the preview container to the shared PublisherService. Screen capture goes through
 * the system MediaProjection consent dialog, and the result arrives in onActivityResult, which
 * passes the consent intent to publisher.startScreenCapture, along with a NeteaseView for the
 * render variant. Paired start/stop buttons are wired by ToggleUi, which only swaps which button
 * is visible, while PublishUi follows the four PublishState values of the main stream button.
 * Configuration changes, destroy and back presses are forwarded to the publisher.
 */
package io.dalnenex.uniplugin_im.live;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.netease.LSMediaCapture.Statistics;
import com.netease.vcloud.video.render.NeteaseView;

import io.dalnenex.uniplugin_im.live.ui.ConfigActivity;

import uni.dcloud.io.uniplugin_module.R;

public class ScreenCaptureActivity extends Activity {
    /**
     * The two request codes let onActivityResult tell whether the approved capture should render
     * locally (11) or run without a render view (12).
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 11;
    private static final int CAPTURE_PERMISSION_REQUEST_CODE_NO_RENDER = 12;

    private Publisher publisher;
    /**
     * Created eagerly, but it has no views until setup assigns them near the end of onCreate.
     */
    private PublishUi publishUi = new PublishUi();

    private ConfigActivity.PublishParam publishParam;

    /**
     * The param travels under the "data" key, and onCreate reads it back with getSerializableExtra
     * under the same key.
     */
    public static void launch(Context context, ConfigActivity.PublishParam param) {
        Intent intent = new Intent(context, ScreenCaptureActivity.class);
        intent.putExtra("data", param);
        context.startActivity(intent);
    }

    /**
     * Constructed with the activity, so it posts to the main thread; it is used only to delay
     * finish after a fatal publisher error.
     */
    private Handler mainHandler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Brightness is a fraction of full scale and applies only to this window.
        params.screenBrightness = 0.7f;
        getWindow().setAttributes(params);

        publishParam = (ConfigActivity.PublishParam) getIntent().getSerializableExtra("data");


        publisher = new Publisher(this, publishParam, new Publisher.Callback() {
            @Override
            public void onPublisherFinishWithError(String errMsg) {
                showToastErr(errMsg);
                // The 3000 ms delay lets the error toast be seen before the activity closes.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },3000);
            }

            @Override
            public void onPublisherStarted() {
                showToast("开启直播成功");
                publishUi.sync(PublishState.STARTED);
            }

            @Override
            public void onPublisherStopped(int code) {
                // Only a zero stop code shows the success toast, but any code returns the stream
                // button to INIT.
                if (code == 0) {
                    showToast("关闭直播成功");
                }
                publishUi.sync(PublishState.INIT);
            }

            @Override
            public void onPublisherError(String errMsg) {
                showToastErr(errMsg);
            }

            @Override
            public void onPublisherMessage(int opt, Object object) {

            }

            @Override
            public void onPublisherStatics(Statistics statistics) {
                publishUi.updateStatistics(statistics);
            }
        });
        publisher.init();

        PublisherService.getService().attachPublisher(publisher);
        PublisherService.getService().frameLayout = findViewById(R.id.preview_container);

        // Both capture toggles only ask for consent, and capture starts later in onActivityResult.
        // ToggleUi switches to the stop button at click time, before the user answers the dialog.
        ToggleUi.init(findViewById(R.id.screen_capture_with_render_start), v -> {
            requestScreenCapturer(CAPTURE_PERMISSION_REQUEST_CODE);
        }, findViewById(R.id.screen_capture_with_render_stop), v -> {
            publisher.stopScreenCapture();
        });
        ToggleUi.init(findViewById(R.id.screen_capture_without_render_start), v -> {
            requestScreenCapturer(CAPTURE_PERMISSION_REQUEST_CODE_NO_RENDER);
        }, findViewById(R.id.screen_capture_without_render_stop), v -> {
            publisher.stopScreenCapture();
        });
        ToggleUi.init(findViewById(R.id.preview_start), v -> {
            PublisherService.getService().showPreview(v.getContext(), null);
        }, findViewById(R.id.preview_stop), v -> {
            PublisherService.getService().dismissPreview();
        });
        ToggleUi.init(findViewById(R.id.placeholder_start), v -> {
            // The placeholder bitmap is decoded again on every click and handed to pause; resume
            // takes no argument.
            Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.livestream_placeholder);
            publisher.pause(placeholder);
        }, findViewById(R.id.placeholder_stop), v -> {
            publisher.resume();
        });


        publishUi.setup(findViewById(R.id.av_start), findViewById(R.id.av_stop), findViewById(R.id.statistics));

        publishUi.getStartView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("正在开启直播，请稍后。。。");
                // The toast shows whatever the result, but only a return of 0 moves the UI to
                // STARTING; any other value leaves the buttons as they were.
                int ret = publisher.startAV(true);
                if (ret == 0) {
                    publishUi.sync(PublishState.STARTING);
                }
            }
        });

        publishUi.getStopView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("停止直播中，请稍等。。。");
                // Stopping uses the same startAV call with false; a 0 return moves the UI to
                // STOPPING, and onPublisherStopped later returns it to INIT.
                int ret = publisher.startAV(false);
                if (ret == 0) {
                    publishUi.sync(PublishState.STOPPING);
                }
            }
        });
    }

    /**
     * createScreenCaptureIntent needs API 21. The action code becomes the request code so that
     * onActivityResult knows which capture variant was asked for.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void requestScreenCapturer(int action) {
        MediaProjectionManager projectionManager = (MediaProjectionManager)
                getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), action);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        publisher.onConfigurationChanged();
    }

    @Override
    protected void onDestroy() {
        // The preview is dismissed before super.onDestroy, and the publisher is destroyed after
        // it.
        PublisherService.getService().dismissPreview();
        super.onDestroy();
        publisher.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity by default, and the publisher is told
        // afterwards.
        publisher.backPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE || requestCode == CAPTURE_PERMISSION_REQUEST_CODE_NO_RENDER) {
            // A cancelled dialog or missing data shows the refusal toast and returns without
            // capturing. The toggle that launched the request is not switched back here.
            if (resultCode != Activity.RESULT_OK || data == null) {
                showToastErr("你拒绝了录屏请求");
                return;
            }

            // For the no-render code renderView stays null and startScreenCapture receives null;
            // asAspect runs only on a view that was found.
            NeteaseView renderView = null;
            if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
                renderView = findViewById(R.id.videoview);
            }
            if (renderView != null) {
                renderView.asAspect();
            }
            publisher.startScreenCapture(renderView, data);
        }
    }

    /**
     * Two-view toggle: state 0 shows only the start view and state 1 shows only the stop view. The
     * state field just records the last sync.
     */
    private static class ToggleUi {
        private final View startView, stopView;
        private int state = 0;

        private ToggleUi(View startView, View stopView) {
            this.startView = startView;
            this.stopView = stopView;
        }

        /**
         * Either listener may be null and the views still swap. The user listener runs before
         * sync, so if it throws the visibility does not change. The instance is returned in state
         * 0; onCreate drops the return value, and the click listeners that capture it keep it
         * alive.
         */
        public static ToggleUi init(View start, @Nullable View.OnClickListener startListener,
                View stop, @Nullable View.OnClickListener stopListener) {
            final ToggleUi ui = new ToggleUi(start, stop);
            ui.startView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (startListener != null) {
                        startListener.onClick(view);
                    }
                    ui.sync(1);
                }
            });
            ui.stopView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stopListener != null) {
                        stopListener.onClick(view);
                    }
                    ui.sync(0);
                }
            });
            ui.sync(0);
            return ui;
        }

        private void sync(int state) {
            this.state = state;
            this.startView.setVisibility(this.state == 0 ? View.VISIBLE : View.GONE);
            this.stopView.setVisibility(this.state == 1 ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * The states cycle INIT, STARTING, STARTED, STOPPING and back to INIT, driven by button clicks
     * and publisher callbacks.
     */
    private enum PublishState {
        INIT,
        STARTING,
        STARTED,
        STOPPING
    }

    private static class PublishUi {
        private View start;
        private View stop;
        private TextView statistics;

        void setup(View start, View stop, TextView statistics) {
            this.start = start;
            this.stop = stop;
            this.statistics = statistics;
            sync(PublishState.INIT);
        }

        /**
         * Start is visible in INIT and STOPPING, stop is visible in STARTING and STARTED, and both
         * are disabled in the two transitional states. For example, STOPPING shows a disabled
         * start button until onPublisherStopped moves the UI to INIT.
         */
        void sync(PublishState state) {
            start.setVisibility((state == PublishState.INIT || state == PublishState.STOPPING) ? View.VISIBLE : View.GONE);
            stop.setVisibility((state == PublishState.STARTED || state == PublishState.STARTING) ? View.VISIBLE : View.GONE);
            start.setEnabled(!(state == PublishState.STARTING || state == PublishState.STOPPING));
            stop.setEnabled(!(state == PublishState.STARTING || state == PublishState.STOPPING));
        }

        void updateStatistics(Statistics data) {
            // A null statistics object clears the text instead of printing "null".
            statistics.setText(data != null ? data.toString() : "");
        }

        View getStartView() {
            return start;
        }

        View getStopView() {
            return stop;
        }
    }

    private void showToast(String message){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }
    /**
     * Shows the same long toast as showToast; errors get no different styling.
     */
    private void showToastErr(String message){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }
}
