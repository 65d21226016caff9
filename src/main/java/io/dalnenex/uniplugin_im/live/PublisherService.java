/*
 * Keeps one shared instance that shows and hides a preview inside frameLayout. showPreview adds a
 * new cropped view filling that layout and starts the Previewer, which is created on first use and
 * reused after that; dismissPreview stops it and clears the layout. Code in this package has to
 * assign frameLayout before showPreview, which does not check it.
 */
package io.dalnenex.uniplugin_im.live;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.netease.vcloud.video.render.NeteaseView;

public class PublisherService {
    private static PublisherService service = new PublisherService();
    private boolean init = false;

    private Previewer previewer;
    private Publisher publisher;

    FrameLayout frameLayout;

    private PublisherService() {
    }

    public static PublisherService getService() {
        return service;
    }

    public void attachPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public void showPreview(Context context, Intent data) {
        NeteaseView neteaseView = new NeteaseView(context);
        neteaseView.asCrop();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(neteaseView, layoutParams);

        if (previewer == null) {
            previewer = new Previewer(context);
        }
        previewer.startPreview(neteaseView);
    }

    public void dismissPreview() {
        if (previewer != null) {
            previewer.stopPreview();
        }
        // A null frameLayout throws here and the exception is ignored, so dismissPreview works
        // before any layout is set.
        try {
            frameLayout.removeAllViews();
        } catch (NullPointerException e) {
            // ignore
        }
    }

    public boolean hadInit() {
        return init;
    }
}
