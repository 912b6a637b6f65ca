/*
 * Shows the about screen. It builds the version text from two string resources and renders a hint
 * line from HTML with a coloured span. A hidden layout appears 70 seconds after the screen opens
 * and hides itself when tapped. The back button closes the activity.
 */
package com.solnonor.in;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.pelrinor.util._AbstractActivity;

public class AboutActivity extends _AbstractActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
    }

    private void init() {
        cQuery.id(R.id.txtVersion).text(getString(R.string.about_version) + getString(R.string.app_version));
        // Created on the UI thread, this Handler is bound to the main looper, so the delayed task
        // runs where it may change views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cQuery.id(R.id.layoutEasterEgg).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        }, 70 * 1000); // 70 sec

        cQuery.id(R.id.about_text_hint1).text(
                Html.fromHtml("添加官方 <font color=\"#ea5e48\">微信号（wx_example）</font>为好友，随时向我们反馈信息！")
        );
    }
}
