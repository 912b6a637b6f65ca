/*
 * Shows a full-screen image read from the file at the "path" extra, then after a delay closes
 * itself and opens either the tutorial or the main screen. The "keep_time" extra, in seconds, sets
 * that delay.
 */
package com.solnonor.in;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelrinor.util._AbstractFragmentActivity;

import java.io.File;

/**
 * 开篇界面
 *
 */
public class GuideActivity extends _AbstractFragmentActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_guide);

        init();
    }

    private void init()
    {

        String path = getIntent().getStringExtra("path");

        // The "path" extra must be present, because new File(null) throws a NullPointerException.
        File file = new File(path);

        // The image is decoded from the local file, downsampled to a target width of 480.
        cQuery.id(R.id.image_guide).image(file, 480);

        // Seconds are converted to milliseconds, and 500 ms is added when the result is non-zero.
        // For example, keep_time 3 gives 3500 ms, while a missing or 0 value posts with no delay.
        int keeptime = getIntent().getIntExtra("keep_time", 0) * 1000;

        if (keeptime != 0)
        {
            keeptime += 500;
        }

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Finishing before starting the next screen keeps this one out of the back stack.
                finish();

                // The tutorial opens until TutorialActivity has cleared its flag, as on the splash.
                if (sharedPreferences.getBoolean("show_240512_tutorials", true))
                {
                    startActivity(new Intent(GuideActivity.this, TutorialActivity.class));
                }
                else
                {
                    startActivity(new Intent(GuideActivity.this, MainFragmentActivity.class));
                }

                // Replaces the default transition with the alpha fade pair.
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        }, keeptime);
    }
}
