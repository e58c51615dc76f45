/*
 * Runs one call-and-response drum lesson on top of CNX_DrumPads. It shows only the pads named in
 * buttons, plays the sequence as a timed demonstration on the main thread, then counts the
 * player's taps against it. The demo flag blocks taps until the demonstration ends, while taps and
 * matched track the player's round. All pending steps are cancelled on destroy, before the pads
 * are released.
 */
package com.briribex.musicbeatmaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briribex.musicbeatmaker.Activity.CNX_DrumPads;

/**
 * One tutorial level, opened by CNX_Tutotial_Adapter. Extras: level (the row's position),
 * buttons (the pad numbers shown, as "1,3,5"), sequence (the pad numbers to play back, as
 * "1,3,3,5"), duration (milliseconds a step), fromAsset, and path (a folder whose files, by name,
 * are pad sounds 1, 2, ...) when not fromAsset. The sequence is played once, then the player taps
 * it back; the score is the share of taps that match. A score of at least 50% saves progress =
 * level + 1 in MyPref, which unlocks the next row of the list. The list finishes when a level
 * opens, so back opens it again.
 */
public class CNX_TutorialActivity extends AppCompatActivity {

    CNX_DrumPads drumPads;
    int level, taps, matched;
    int[] buttons, sequence;
    /**
     * Stays true until the handover step runs; taps made meanwhile are ignored.
     */
    boolean demo = true;
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = getIntent().getIntExtra("level", 0);
        buttons = numbers(getIntent().getStringExtra("buttons"));
        sequence = numbers(getIntent().getStringExtra("sequence"));
        // The extra must be present and numeric; surrounding spaces are trimmed.
        long duration = Long.parseLong(getIntent().getStringExtra("duration").trim());

        String[] labels = new String[buttons.length];
        int[] sounds = new int[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            labels[i] = String.valueOf(buttons[i]);
            // Pad numbers start at 1 and sound indexes at 0: buttons "1,3,5" give sounds 0, 2 and
            // 4, labelled "1", "3" and "5".
            sounds[i] = buttons[i] - 1;
        }
        drumPads = new CNX_DrumPads(this, getString(R.string.tutorial_level, level + 1), labels, sounds,
                getIntent().getBooleanExtra("fromAsset", true) ? null : getIntent().getStringExtra("path"), 1f);
        drumPads.listener = new CNX_DrumPads.OnPadListener() {
            @Override
            public void onPad(int pad) {
                tap(pad);
            }
        };

        // The demonstration: one step each duration, its pad shown pressed and heard; the step
        // after the last hands over to the player.
        for (int k = 0; k <= sequence.length; k++) {
            final int step = k;
            // For example, 3 steps at 500 ms run at 500, 1000 and 1500 ms, and the handover
            // follows at 2000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(step);
                }
            }, (k + 1) * duration);
        }
    }

    private void show(int step) {
        // On the handover step the index equals the length, so demo turns false and the loop below
        // unpresses every pad.
        demo = step < sequence.length;
        for (int i = 0; i < buttons.length; i++) {
            // Every shown pad whose number equals the step's number lights and sounds. A step
            // naming a pad not in buttons shows nothing.
            boolean on = demo && buttons[i] == sequence[step];
            drumPads.pads[i].setPressed(on);
            if (on)
                drumPads.play(i);
        }
    }

    /** Scores the player's taps once the demonstration is over, one tap a step. */
    private void tap(int pad) {
        // After the last tap, further taps are ignored, so each screen scores one round.
        if (demo || taps == sequence.length)
            return;
        if (buttons[pad] == sequence[taps])
            matched++;
        if (++taps == sequence.length) {
            // The percentage is an integer and truncates: 2 of 3 matched gives 66, which passes; 1
            // of 3 gives 33, which does not.
            int score = matched * 100 / sequence.length;
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.tutorial_score, level + 1, score));
            SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
            // Progress only grows, so replaying an earlier level never lowers it.
            if (score >= 50 && pref.getInt("progress", 0) < level + 1)
                pref.edit().putInt("progress", level + 1).apply();
        }
    }

    private static int[] numbers(String text) {
        // The text must be non-null, comma-separated integers. "1, 3" works because parts are
        // trimmed, but an empty part throws NumberFormatException.
        String[] parts = text.split(",");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            numbers[i] = Integer.parseInt(parts[i].trim());
        return numbers;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(CNX_TutorialActivity.this, CNX_ListTutorialActivity.class));
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending demonstration steps so none of them touches the pads after release.
        handler.removeCallbacksAndMessages(null);
        drumPads.release();
    }
}
