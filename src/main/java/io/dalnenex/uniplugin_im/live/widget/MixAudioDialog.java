/*
 * Builds a popup with one radio button per mix file, preselects the first, and turns each button
 * press and volume change into a broadcast. Nothing here plays audio; it only sends commands.
 */
package io.dalnenex.uniplugin_im.live.widget;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.IOException;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Lists the files of assets/mixAudio/ and drives the mix through the "AudioMix" broadcast
 * (AudioMixMSG 1 play, 2 resume, 3 pause, 4 stop, with the chosen file name as
 * AudioMixFilePathMSG) and the "AudioMixVolume" broadcast (AudioMixVolumeMSG 0..10).
 */
public class MixAudioDialog extends PopupWindow {
    /**
     * Kept so that broadcasts can be sent after construction.
     */
    private final Context context;
    private final RadioGroup rgFiles;

    public MixAudioDialog(Context context) {
        // The final true makes the popup focusable; its size follows the inflated content.
        super(LayoutInflater.from(context).inflate(R.layout.popup_mix_audio, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        View view = getContentView();
        rgFiles = view.findViewById(R.id.rg_mix_audio_files);
        try {
            // A listing failure is only logged, which leaves a dialog with no files, where Play
            // sends nothing.
            for (String name : context.getAssets().list("mixAudio")) {
                RadioButton rb = new RadioButton(context);
                rb.setText(name);
                rgFiles.addView(rb);
            }
        } catch (IOException e) {
            Log.e("MixAudioDialog", "Failed to list mix audio files", e);
        }
        // Selecting the first file lets Play work without a choice; an empty list leaves nothing
        // checked.
        if (rgFiles.getChildCount() > 0) {
            // RadioGroup gives children added in code generated ids, which check needs.
            rgFiles.check(rgFiles.getChildAt(0).getId());
        }
        view.findViewById(R.id.btn_mix_play).setOnClickListener(v -> sendMix(1));
        view.findViewById(R.id.btn_mix_resume).setOnClickListener(v -> sendMix(2));
        view.findViewById(R.id.btn_mix_pause).setOnClickListener(v -> sendMix(3));
        view.findViewById(R.id.btn_mix_stop).setOnClickListener(v -> sendMix(4));

        // The bar starts at the current music volume on the same 0..10 scale it sends.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        SeekBar sbVolume = view.findViewById(R.id.sb_mix_volume);
        // Integer scaling to 0..10, for example a music volume of 7 with a maximum of 15 gives 70
        // / 15 = 4.
        sbVolume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10 / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Attached after the initial setProgress, so opening the dialog broadcasts no volume.
        // Later changes broadcast whether or not the user made them.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                context.sendBroadcast(new Intent("AudioMixVolume").putExtra("AudioMixVolumeMSG", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Play needs a chosen file; the other commands act on the music already playing.
     */
    private void sendMix(int msg) {
        // With nothing checked the id is -1, and the lookup returns null.
        RadioButton checked = rgFiles.findViewById(rgFiles.getCheckedRadioButtonId());
        if (msg == 1 && checked == null) {
            return;
        }
        Intent intent = new Intent("AudioMix").putExtra("AudioMixMSG", msg);
        // Resume, pause and stop also carry the checked file name when there is one.
        if (checked != null) {
            intent.putExtra("AudioMixFilePathMSG", checked.getText().toString());
        }
        context.sendBroadcast(intent);
    }
}
