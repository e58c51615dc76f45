/*
 * Builds the whole pad screen inside the given activity. It replaces the activity's content view,
 * then creates one button per label, loads one sound for each and plays it on touch. The hosting
 * activity owns the object and must call release when it is destroyed. Callers set listener to
 * learn which pad was touched.
 */
package com.briribex.musicbeatmaker.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.briribex.musicbeatmaker.R;
import com.briribex.musicbeatmaker.utils.Helpresize;

import java.io.File;
import java.util.Arrays;

/**
 * The screen shared by the drum screens and the tutorial: full screen, kept on, layout
 * cnx_activity_drum with a title, a back button that calls onBackPressed, and one pad per label,
 * each playing its sound from one SoundPool the moment it is touched. Sound n of the bank is
 * res/raw pad(n+1), or the n-th file (by name) of a folder when one is given.
 */
public class CNX_DrumPads {

    /**
     * The bundled bank: index n is pad(n+1). Its size also sets how many sounds may ring at once.
     */
    public static final int[] SOUNDS = {R.raw.pad1, R.raw.pad2, R.raw.pad3, R.raw.pad4,
            R.raw.pad5, R.raw.pad6, R.raw.pad7, R.raw.pad8};

    /** Told of each pad the player touches, by its index. */
    public interface OnPadListener {
        void onPad(int pad);
    }

    public final Button[] pads;
    public OnPadListener listener;
    /**
     * Eight streams let every bundled pad sound at the same time.
     */
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(SOUNDS.length).build();
    /**
     * Pad i's handle from load, used by play.
     */
    private final int[] soundIds;
    private final float rate;

    /**
     * @param sounds pad i plays sound sounds[i] of the bank, or sound i when null
     * @param rate   playback rate from 0.5 to 2, which sets the pitch of the whole kit
     */
    public CNX_DrumPads(final Activity activity, String title, String[] labels, int[] sounds, String folder, float rate) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.setContentView(R.layout.cnx_activity_drum);
        ((TextView) activity.findViewById(R.id.title)).setText(title);
        View back = activity.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // The screen size is read again before sizing, so it matches the current display.
        Helpresize.getheightandwidth(activity.getApplicationContext());
        // The title bar spans the full reference width, that is the whole screen; its 150-pixel
        // height also scales by width.
        Helpresize.setSize(activity.findViewById(R.id.ll), 1080, 150, true);
        Helpresize.setSize(back, 90, 90, true);

        ViewGroup container = activity.findViewById(R.id.pads);
        this.rate = rate;
        pads = new Button[labels.length];
        soundIds = new int[labels.length];
        // listFiles gives null when the folder is missing or not a directory, and the bundled
        // sounds are used instead.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null)
            Arrays.sort(files);
        for (int i = 0; i < labels.length; i++) {
            // The index must be below eight for bundled sounds or below the file count for a
            // folder, or the load throws.
            int sound = sounds == null ? i : sounds[i];
            // Loading is asynchronous: a pad touched before its sound has loaded stays silent.
            soundIds[i] = files == null ? soundPool.load(container.getContext(), SOUNDS[sound], 1)
                    : soundPool.load(files[sound].getPath(), 1);
            // Copied to a final local so each listener keeps its own pad's index.
            final int pad = i;
            pads[i] = new Button(container.getContext());
            pads[i].setText(labels[i]);
            pads[i].setTextColor(Color.WHITE);
            pads[i].setBackgroundResource(R.drawable.drum_pad);
            pads[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only the press plays, so a held finger sounds once and the release is
                    // silent.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        play(pad);
                        if (listener != null)
                            listener.onPad(pad);
                    }
                    // Not consumed, so the button still shows its pressed state.
                    return false;
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(10, 10, 10, 10);
            // Added before sizing, so setSize finds the grid's params, margins included, and
            // changes them in place.
            container.addView(pads[i], params);
            // Both sides scale by width: 500 x 380 on a 1080-wide screen, 333 x 253 on a 720-wide
            // one.
            Helpresize.setSize(pads[i], 500, 380, true);
        }
    }

    public void play(int pad) {
        // Full volume on both sides, priority 1, no loop (0), at the kit's rate.
        soundPool.play(soundIds[pad], 1, 1, 1, 0, rate);
    }

    public void release() {
        soundPool.release();
    }
}
