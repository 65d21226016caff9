/*
 * A focusable popup whose single TextView is rewritten from each statistics broadcast. The
 * receiver is registered at construction and unregistered on dismiss.
 */
package io.dalnenex.uniplugin_im.live.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Shows the push statistics of each "com.netease.netInfo" broadcast while it is open.
 */
public class NetWorkInfoDialog extends PopupWindow {
    /**
     * Filled by the receiver on the thread that delivers broadcasts, which is the main thread for
     * a receiver registered without a handler.
     */
    private final TextView tvNetInfo;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Integer extras missing from the broadcast show as 0.
            tvNetInfo.setText(context.getString(R.string.net_info,
                    intent.getIntExtra("videoFrameRate", 0),
                    intent.getIntExtra("videoBitRate", 0),
                    intent.getIntExtra("audioBitRate", 0),
                    intent.getIntExtra("totalRealBitrate", 0),
                    intent.getIntExtra("networkLevel", 0),
                    intent.getStringExtra("resolution")));
        }
    };

    /**
     * Listens from here until dismissed, so it is made only to be shown.
     */
    public NetWorkInfoDialog(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_network_info, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The layout's root must itself be a TextView, or this cast throws.
        tvNetInfo = (TextView) getContentView();
        // Registered on the caller's context, so the dismiss listener unregisters from that same
        // context.
        context.registerReceiver(receiver, new IntentFilter("com.netease.netInfo"));
        setOnDismissListener(() -> context.unregisterReceiver(receiver));
    }
}
