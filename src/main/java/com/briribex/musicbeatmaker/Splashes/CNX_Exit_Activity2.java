/*
 * Asks the user to confirm leaving. The yes button finishes this activity and those below it in
 * the task, then ends the process. The no button returns to CNX_MainActivity. Back reveals the
 * exit panel with a slide animation instead of closing.
 */
package com.briribex.musicbeatmaker.Splashes;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.R;

public class CNX_Exit_Activity2 extends AppCompatActivity {

    LinearLayout exit_lin;
    Button btn_exit_no, btn_exit_yes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_exit_);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bindview();
    }

    private void bindview() {
        exit_lin = findViewById(R.id.exit_lin);
        btn_exit_yes = findViewById(R.id.btn_exit_yes);
        btn_exit_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // finishAffinity exists from API 16 on, so older devices only finish this activity
                // before System.exit runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                }
                // Ends the process for this app, once its activities are finished.
                System.exit(0);
            }
        });

        btn_exit_no = findViewById(R.id.btn_exit_no);
        btn_exit_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back to the main screen finishes this one, so it does not stay beneath it.
                Intent intent = new Intent(CNX_Exit_Activity2.this, CNX_MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back never leaves this screen; each press makes exit_lin visible and plays right_to_left on
     * it again.
     */
    @Override
    public void onBackPressed() {
        exit_lin.setVisibility(View.VISIBLE);
        exit_lin.setAnimation(AnimationUtils.loadAnimation(CNX_Exit_Activity2.this, R.anim.right_to_left));

    }
}
