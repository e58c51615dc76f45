/*
 * Checks the levels list opened from the menu and the tutorial screen it leads to, using the
 * "progress" int in the "MyPref" preferences as the saved unlock state. Each test sets that
 * progress and opens the list through the menu. It lays the list out so its rows exist as
 * children, then clicks a row to get the tutorial intent. The tutorial plays its demonstration on
 * the main looper's clock, and taps made after it are scored against the level's sequence. Scores
 * of at least half raise progress. touch and pool are shared helpers from DrumScreensTest.
 */
package com.briribex.musicbeatmaker;

import static com.briribex.musicbeatmaker.DrumScreensTest.pool;
import static com.briribex.musicbeatmaker.DrumScreensTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briribex.musicbeatmaker.Splashes.CNX_Main2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The menu's levels button, the level list it opens (locks by saved progress) and the tutorial
 * screen a row opens: the demonstration, the score, the unlock and back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialLevelsTest {

    /**
     * The last opened list screen, kept so helpers can read the intent it started.
     */
    private Activity list;

    @Test
    public void menuLevelsListsTheLevelsLockedAboveProgressAndBackFromALevelReturnsToTheList() {
        // With progress 1, rows 0 and 1 are open and row 2 onward is locked. Row 1 shows "Level
        // 2", so the row text is the index plus one.
        prefs().edit().putInt("progress", 1).commit();
        ListView rows = openList();
        assertEquals(5, rows.getCount());
        View open = rows.getChildAt(1), locked = rows.getChildAt(2);
        assertEquals("Level 2", ((TextView) open.findViewById(R.id.level_tv)).getText().toString());
        assertNull(((ImageView) open.findViewById(R.id.lock_imv)).getDrawable());
        assertNotNull(((ImageView) locked.findViewById(R.id.lock_imv)).getDrawable());

        // A locked row only shows the toast.
        locked.findViewById(R.id.MainLayout).performClick();
        assertEquals("Clear previous level with minimum 50%", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // An open row passes the level index and its buttons, sequence and step duration as
        // strings, then finishes the list.
        open.findViewById(R.id.MainLayout).performClick();
        Intent level = shadowOf(list).getNextStartedActivity();
        assertEquals(CNX_TutorialActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(1, level.getIntExtra("level", -1));
        assertEquals("1,2,3", level.getStringExtra("buttons"));
        assertEquals("1,2,3,2", level.getStringExtra("sequence"));
        assertEquals("700", level.getStringExtra("duration"));
        assertTrue(level.getBooleanExtra("fromAsset", false));
        assertTrue(list.isFinishing());

        Activity tutorial = Robolectric.buildActivity(CNX_TutorialActivity.class, level).setup().get();
        // The tutorial's back reopens the list.
        tutorial.findViewById(R.id.back).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(CNX_ListTutorialActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // a locked row scrolled away and reused for an open level shows no lock
        View reused = rows.getAdapter().getView(0, locked, rows);
        assertNull(((ImageView) reused.findViewById(R.id.lock_imv)).getDrawable());
    }

    @Test
    public void levelShownOnceThenPlayedAtHalfUnlocksTheNextRow() throws Exception {
        // With no saved progress, only the first level is open.
        prefs().edit().clear().commit();
        CNX_TutorialActivity tutorial = openFirstLevel(); // pads 1,2; sequence 1,2,1,2; 800 ms a step
        ViewGroup pads = tutorial.findViewById(R.id.pads);
        ShadowSoundPool pool = pool(tutorial);

        touch(pads.getChildAt(0)); // during the demonstration: heard, not scored
        assertTrue(pool.wasResourcePlayed(R.raw.pad1));
        pool.clearPlayed();
        // At 800 ms the first step has played pad1 once and shows its pad pressed.
        idle(800);
        assertTrue(pads.getChildAt(0).isPressed());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.pad1).size());
        // At 4000 ms all four steps have played, so each pad was heard twice and none is left
        // pressed.
        idle(3200);
        assertEquals(2, pool.getResourcePlaybacks(R.raw.pad1).size());
        assertEquals(2, pool.getResourcePlaybacks(R.raw.pad2).size());
        assertFalse(pads.getChildAt(1).isPressed());

        for (int pad : new int[]{0, 0, 0, 0}) // 1 of 1,2,1,2 matches twice
            touch(pads.getChildAt(pad));
        // Taps against 1,2,1,2: 2 of 4 match, which is 50%. That meets the threshold and raises
        // progress from 0 to 1, unlocking row 1.
        assertEquals("Level 1: 50%", ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        assertEquals(1, prefs().getInt("progress", 0));
        assertNull(((ImageView) openList().getChildAt(1).findViewById(R.id.lock_imv)).getDrawable());
    }

    @Test
    public void scoreBelowHalfOrAnEarlierLevelLeavesProgress() throws Exception {
        prefs().edit().clear().commit();
        tapAfterTheDemonstration(openFirstLevel(), 1, 0, 0, 0); // only the third tap matches: 25%
        // 25% is below half, so progress stays 0.
        assertEquals(0, prefs().getInt("progress", 0));

        prefs().edit().putInt("progress", 2).commit();
        // A perfect score on level 1 with progress already at 2 leaves progress at 2, not 1.
        CNX_TutorialActivity tutorial = tapAfterTheDemonstration(openFirstLevel(), 0, 1, 0, 1);
        assertEquals("Level 1: 100%", ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        assertEquals(2, prefs().getInt("progress", 0));
    }

    /** The menu's levels button and the list it opens, laid out so that every row is built. */
    private ListView openList() {
        Activity menu = Robolectric.buildActivity(CNX_Main2Activity.class).setup().get();
        menu.findViewById(R.id.tutorial_btn).performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(CNX_ListTutorialActivity.class.getName(), opened.getComponent().getClassName());
        list = Robolectric.buildActivity(CNX_ListTutorialActivity.class, opened).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // The rows are built only on layout. At 4000 px tall, all five fit, so getChildAt(i) is
        // the row for position i.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    private CNX_TutorialActivity openFirstLevel() {
        // Clicks row 0 and builds the tutorial from the intent the list started.
        openList().getChildAt(0).findViewById(R.id.MainLayout).performClick();
        return Robolectric.buildActivity(CNX_TutorialActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static CNX_TutorialActivity tapAfterTheDemonstration(CNX_TutorialActivity tutorial, int... taps) {
        // 4000 ms covers the first level's demonstration (four steps of 800 ms), so the taps are
        // scored.
        idle(4000);
        for (int pad : taps)
            touch(((ViewGroup) tutorial.findViewById(R.id.pads)).getChildAt(pad));
        return tutorial;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The list and the tutorial read and write "progress" in these
        // preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }
}
