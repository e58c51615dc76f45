/*
 * Shows one of six pitch-shifted versions of the Ludwig kit through CNX_DrumPads. The index read
 * from the intent picks both the title from stage_kits and the playback rate.
 */
package com.briribex.musicbeatmaker.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.R;

/**
 * The stage drum kit, started for a result by the kit grid with the kit index (0 to 5) in
 * SETUP_ID and in the intent under that index. The index picks the kit's name and its pitch.
 * Back returns to the grid.
 */
public class CNX_StageActivity extends AppCompatActivity {

    /**
     * Static and mutable, so the extra's key is whatever value this holds when onCreate runs. With
     * its initial 0, the key is "0" and a missing extra gives kit 0.
     */
    public static int SETUP_ID = 0;

    CNX_DrumPads drumPads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index must lie within stage_kits, or the lookup throws. For example, kit 3 plays at
        // 0.5 + 0.9 = 1.4.
        int kit = getIntent().getIntExtra(String.valueOf(SETUP_ID), SETUP_ID);
        // Kit 0 plays at half speed, each next kit 0.3 higher, up to twice the speed for kit 5.
        drumPads = new CNX_DrumPads(this, getResources().getStringArray(R.array.stage_kits)[kit],
                getResources().getStringArray(R.array.ludwig_drum_pads), null, null, 0.5f + 0.3f * kit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the kit's sounds when the screen goes away.
        drumPads.release();
    }
}
