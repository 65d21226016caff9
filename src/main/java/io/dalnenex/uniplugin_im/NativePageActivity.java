/*
 * Demo screen built in code: a single text view that, when tapped, returns the extra respond under
 * result code uniplugin_module.REQUEST_CODE and finishes, so the calling plugin can read the
 * value.
 */
package io.dalnenex.uniplugin_im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");
        frameLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");
                // The plugin's REQUEST_CODE is passed here as the result code, so the caller must
                // match on it.
                NativePageActivity.this.setResult(uniplugin_module.REQUEST_CODE, intent);
                NativePageActivity.this.finish();
            }
        });
        setContentView(frameLayout);
    }

}
