/*
 * Drives the on-screen live duration. Each COUNT_DOWN message adds one second to the activity's
 * counter and posts the next tick a second later. A STOP_COUNT_DOWN message renders the counter as
 * mm:ss in the duration label.
 */
package io.dalnenex.uniplugin_im.live.ui;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

class DurationCallback implements Handler.Callback {

    final LiveStreamingActivity activity;

    DurationCallback(LiveStreamingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == LiveStreamingActivity.COUNT_DOWN) {
            activity.seconds++;
            // The tick is re-sent through postDelayed instead of being counted in a loop. This is
            // what keeps the chain going: one handled message per second.
            activity.handler.postDelayed(() -> activity.handler.sendEmptyMessage(LiveStreamingActivity.COUNT_DOWN), 1000);
        } else if (msg.what == LiveStreamingActivity.STOP_COUNT_DOWN) {
            // Example: 125 seconds gives minutes 2 and seconds 5, shown as 02:05. Past 99 minutes
            // the minute part simply prints more digits, such as 100:00.
            long minutes = activity.seconds / 60;
            long seconds = activity.seconds % 60;
            String minuteStr;
            String secondStr;
            if (minutes < 10) {
                minuteStr = "0" + minutes;
            } else {
                minuteStr = String.valueOf(minutes);
            }
            if (seconds < 10) {
                secondStr = "0" + seconds;
            } else {
                secondStr = String.valueOf(seconds);
            }
            activity.tvLiveDuration.setText("直播时长: " + minuteStr + ":" + secondStr);
        }
        return false;
    }
}
