/*
 * Opens home's drum tiles and the kit grid in Robolectric and checks each screen they lead to. The
 * right activity must open, and touching a pad must play its own raw sound through the screen's
 * SoundPool. The stage's title and playback rate must follow the chosen kit, and back must lead
 * home or to the grid. Playback is read from the ShadowSoundPool reached by reflection through
 * each screen's drumPads field. Pads are pressed with synthetic touch events rather than clicks.
 */
package com.briribex.musicbeatmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briribex.musicbeatmaker.Activity.CNX_DrumDemoActivity;
import com.briribex.musicbeatmaker.Activity.CNX_DrumPads;
import com.briribex.musicbeatmaker.Activity.CNX_GameActivity;
import com.briribex.musicbeatmaker.Activity.CNX_Home_Activity;
import com.briribex.musicbeatmaker.Activity.CNX_MainActivity;
import com.briribex.musicbeatmaker.Activity.CNX_StageActivity;
import com.briribex.musicbeatmaker.Addmodul.CNX_SecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

/** Home's drum tiles, the kit grid and the stage: pads play their sounds, back goes where it came from. */
@RunWith(RobolectricTestRunner.class)
public class DrumScreensTest {

    @Test
    public void homeTilesOpenDrumScreensWhosePadsPlayAndBackReturnsHome() throws Exception {
        // tiles and screens are parallel arrays: tile t must open screens[t].
        int[] tiles = {R.id.electric_drum, R.id.ludwig_drum, R.id.multi_drum};
        Class<?>[] screens = {CNX_DrumDemoActivity.class, CNX_GameActivity.class, CNX_SecondActivity.class};
        for (int t = 0; t < tiles.length; t++) {
            // A new home for each tile, because each tile click finishes home.
            Activity home = Robolectric.buildActivity(CNX_Home_Activity.class).setup().get();
            home.findViewById(tiles[t]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[t].getName(), opened.getComponent().getClassName());
            assertTrue(home.isFinishing());

            Activity screen = Robolectric.buildActivity(screens[t].asSubclass(Activity.class), opened).setup().get();
            ViewGroup pads = screen.findViewById(R.id.pads);
            assertEquals(8, pads.getChildCount());
            // The third pad (index 2) must play pad3 exactly once and leave pad1 unplayed, so each
            // pad is tied to its own sound.
            touch(pads.getChildAt(2));
            ShadowSoundPool pool = pool(screen);
            assertEquals(1, pool.getResourcePlaybacks(R.raw.pad3).size());
            assertFalse(pool.wasResourcePlayed(R.raw.pad1));

            // Back here starts home again and finishes, rather than only finishing.
            screen.findViewById(R.id.back).performClick();
            assertEquals(CNX_Home_Activity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void gridOpensEachKitOnTheStageAndBackReturns() throws Exception {
        Activity home = Robolectric.buildActivity(CNX_Home_Activity.class).setup().get();
        home.findViewById(R.id.all_elctric_drum).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CNX_MainActivity.class.getName(), opened.getComponent().getClassName());
        Activity grid = Robolectric.buildActivity(CNX_MainActivity.class, opened).setup().get();

        String[] kits = grid.getResources().getStringArray(R.array.stage_kits);
        int[] tiles = {R.id.drum001, R.id.drum002, R.id.drum003, R.id.drum004, R.id.drum005, R.id.drum006};
        for (int k = 0; k < tiles.length; k++) {
            grid.findViewById(tiles[k]).performClick();
            ShadowActivity.IntentForResult sent = shadowOf(grid).getNextStartedActivityForResult();
            assertEquals(CNX_StageActivity.class.getName(), sent.intent.getComponent().getClassName());
            // The stage receives the kit index twice: in the static SETUP_ID and in an extra whose
            // key is the index itself as a string. For the fourth tile that is key "3" holding 3.
            assertEquals(k, CNX_StageActivity.SETUP_ID);
            assertEquals(k, sent.intent.getIntExtra(String.valueOf(k), -1));

            Activity stage = Robolectric.buildActivity(CNX_StageActivity.class, sent.intent).setup().get();
            // The stage title must be entry k of the stage_kits array.
            assertEquals(kits[k], ((TextView) stage.findViewById(R.id.title)).getText().toString());
            touch(((ViewGroup) stage.findViewById(R.id.pads)).getChildAt(0));
            List<ShadowSoundPool.Playback> played = pool(stage).getResourcePlaybacks(R.raw.pad1);
            assertEquals(1, played.size());
            // The rate rises by 0.3 per kit from 0.5: kit 0 plays at 0.5, kit 3 at 1.4 and kit 5
            // at 2.0. That covers SoundPool's whole 0.5 to 2.0 range.
            assertEquals(0.5f + 0.3f * k, played.get(0).rate, 0.001f);

            stage.findViewById(R.id.back).performClick();
            // Stage back only finishes the stage; the grid stays open so the next kit can be
            // picked.
            assertTrue(stage.isFinishing());
            assertFalse(grid.isFinishing());
        }

        // The grid's back press starts home and finishes the grid.
        grid.onBackPressed();
        assertEquals(CNX_Home_Activity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    /** A finger down and up on the view. */
    static void touch(View view) {
        // A down at time 0 and an up at 10 ms, both at point (1,1) with metaState 0. The same view
        // gets both events, so it sees one complete press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The shadow of the SoundPool behind a screen's pads. */
    static ShadowSoundPool pool(Activity screen) throws Exception {
        // drumPads is looked up on the screen's own class, so it must be declared there and not
        // inherited. setAccessible lets both fields be read whatever their visibility.
        Field pads = screen.getClass().getDeclaredField("drumPads");
        pads.setAccessible(true);
        Field soundPool = CNX_DrumPads.class.getDeclaredField("soundPool");
        soundPool.setAccessible(true);
        return shadowOf((SoundPool) soundPool.get(pads.get(screen)));
    }
}
