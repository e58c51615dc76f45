/*
 * Screen for the Ludwig drum kit: a thin host around CNX_DrumPads using the bundled sounds at
 * their recorded pitch.
 */
package com.briribex.musicbeatmaker.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.R;

/**
 * Ludwig drum, opened by the home screen's Ludwig-drum tile: eight pads.
 * Back starts the home screen again, as it finished itself when it opened this one.
 */
public class CNX_GameActivity extends AppCompatActivity {

    CNX_DrumPads drumPads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each label becomes one pad playing the bundled sound at its position, so the array holds
        // at most eight labels.
        drumPads = new CNX_DrumPads(this, getString(R.string.ludwig_drum),
                getResources().getStringArray(R.array.ludwig_drum_pads), null, null, 1f);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(CNX_GameActivity.this, CNX_Home_Activity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SoundPool that was created along with the pads.
        drumPads.release();
    }
}
