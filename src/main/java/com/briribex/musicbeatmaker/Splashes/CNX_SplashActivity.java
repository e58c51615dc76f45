/*
 * Shows the splash layout full screen, then after a fixed delay opens CNX_MainActivity and
 * finishes itself, so back from there does not return to the splash.
 */
package com.briribex.musicbeatmaker.Splashes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.R;

public class CNX_SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The delay is 6000 ms. This Handler uses the main thread's looper, and nothing removes
        // the posted task, so it still starts the main screen if the user leaves earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(CNX_SplashActivity.this, CNX_MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 6000);
    }
}
