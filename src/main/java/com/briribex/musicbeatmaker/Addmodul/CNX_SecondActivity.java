/*
 * Screen for the multi-drum kit. Its hand-drum labels are passed to CNX_DrumPads, which draws the
 * pads and plays the bundled sounds at their recorded pitch.
 */
package com.briribex.musicbeatmaker.Addmodul;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.Activity.CNX_DrumPads;
import com.briribex.musicbeatmaker.Activity.CNX_Home_Activity;
import com.briribex.musicbeatmaker.R;

/**
 * Multi drum, opened by the home screen's multi-drum tile: eight hand-drum pads.
 * Back starts the home screen again, as it finished itself when it opened this one.
 */
public class CNX_SecondActivity extends AppCompatActivity {

    CNX_DrumPads drumPads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the labels differ from the other kits: pad i still plays bundled sound pad(i+1).
        drumPads = new CNX_DrumPads(this, getString(R.string.multi_drum),
                getResources().getStringArray(R.array.multi_drum_pads), null, null, 1f);
    }

    @Override
    public void onBackPressed() {
        // Launching the home screen before finishing makes back always land there.
        startActivity(new Intent(CNX_SecondActivity.this, CNX_Home_Activity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the pads' SoundPool when the screen goes away.
        drumPads.release();
    }
}
