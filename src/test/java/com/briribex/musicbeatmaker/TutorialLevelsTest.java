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

import com.briribex.musicbeatmaker.adapter.CNX_Tutotial_Adapter;
import com.briribex.musicbeatmaker.utils.CNX_TutorialDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The tutorial list adapter (hosted in a plain ListView, as no screen of the app holds it) and the
 * tutorial screen it opens: locks by saved progress, the demonstration, the score and the unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialLevelsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity host;

    @Test
    public void rowsAboveProgressAreLockedAndOpenRowsStartTheirLevel() {
        prefs().edit().putInt("progress", 1).commit();
        ListView list = list(true, null, level("Level 1", "1,2", "1,2,1,2"), level("Level 2", "1,2,3", "3,2,1"),
                level("Level 3", "1", "1"));
        View open = list.getChildAt(1), locked = list.getChildAt(2);
        assertEquals("Level 2", ((TextView) open.findViewById(R.id.level_tv)).getText().toString());
        assertNull(((ImageView) open.findViewById(R.id.lock_imv)).getDrawable());
        assertNotNull(((ImageView) locked.findViewById(R.id.lock_imv)).getDrawable());

        locked.findViewById(R.id.MainLayout).performClick();
        assertEquals("Clear previous level with minimum 50%", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        open.findViewById(R.id.MainLayout).performClick();
        Intent level = shadowOf(host).getNextStartedActivity();
        assertEquals(CNX_TutorialActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(1, level.getIntExtra("level", -1));
        assertEquals("1,2,3", level.getStringExtra("buttons"));
        assertEquals("3,2,1", level.getStringExtra("sequence"));
        assertEquals("100", level.getStringExtra("duration"));
        assertTrue(level.getBooleanExtra("fromAsset", false));
        assertFalse(level.hasExtra("path"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void levelShownOnceThenPlayedAtHalfUnlocksTheNextRow() throws Exception {
        prefs().edit().clear().commit();
        CNX_TutorialActivity tutorial = open(list(true, null, level("Level 1", "1,2", "1,2,1,2"),
                level("Level 2", "1", "1")));
        ViewGroup pads = tutorial.findViewById(R.id.pads);
        ShadowSoundPool pool = pool(tutorial);

        touch(pads.getChildAt(0)); // during the demonstration: heard, not scored
        assertTrue(pool.wasResourcePlayed(R.raw.pad1));
        pool.clearPlayed();
        idle(100);
        assertTrue(pads.getChildAt(0).isPressed());
        assertEquals(1, pool.getResourcePlaybacks(R.raw.pad1).size());
        idle(400);
        assertEquals(2, pool.getResourcePlaybacks(R.raw.pad1).size());
        assertEquals(2, pool.getResourcePlaybacks(R.raw.pad2).size());
        assertFalse(pads.getChildAt(1).isPressed());

        for (int pad : new int[]{0, 0, 0, 0}) // 1 of 1,2,1,2 matches twice
            touch(pads.getChildAt(pad));
        assertEquals("Level 1: 50%", ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        assertEquals(1, prefs().getInt("progress", 0));
        ListView again = list(true, null, level("Level 1", "1,2", "1,2,1,2"), level("Level 2", "1", "1"));
        assertNull(((ImageView) again.getChildAt(1).findViewById(R.id.lock_imv)).getDrawable());
    }

    @Test
    public void scoreBelowHalfOrAnEarlierLevelLeavesProgress() throws Exception {
        prefs().edit().clear().commit();
        CNX_TutorialActivity tutorial = open(list(true, null, level("Level 1", "1,2", "1,2,1,2")));
        idle(500);
        for (int pad : new int[]{1, 0, 0, 0}) // only the third tap matches: 25%
            touch(((ViewGroup) tutorial.findViewById(R.id.pads)).getChildAt(pad));
        assertEquals("Level 1: 25%", ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        assertEquals(0, prefs().getInt("progress", 0));

        prefs().edit().putInt("progress", 2).commit();
        tutorial = open(list(true, null, level("Level 1", "1", "1")));
        idle(200);
        touch(((ViewGroup) tutorial.findViewById(R.id.pads)).getChildAt(0));
        assertEquals("Level 1: 100%", ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        assertEquals(2, prefs().getInt("progress", 0));
    }

    @Test
    public void levelFromAFolderPlaysThatFoldersFiles() throws Exception {
        prefs().edit().clear().commit();
        File[] sounds = {folder.newFile("c.wav"), folder.newFile("a.wav"), folder.newFile("b.wav")};
        String path = folder.getRoot().getPath();
        ListView list = list(false, path, level("Level 1", "1,3", "3"));
        list.getChildAt(0).findViewById(R.id.MainLayout).performClick();
        Intent level = shadowOf(host).getNextStartedActivity();
        assertEquals(path, level.getStringExtra("path"));

        CNX_TutorialActivity tutorial = Robolectric.buildActivity(CNX_TutorialActivity.class, level).setup().get();
        touch(((ViewGroup) tutorial.findViewById(R.id.pads)).getChildAt(1)); // pad 3: the third file by name
        assertTrue(pool(tutorial).wasPathPlayed(sounds[0].getPath()));
        assertFalse(pool(tutorial).wasPathPlayed(sounds[2].getPath()));
    }

    private static CNX_TutorialDetails level(String name, String buttons, String sequence) {
        return new CNX_TutorialDetails(name, buttons, sequence, "100");
    }

    /** A plain ListView with the adapter, laid out so that every row is built. */
    private ListView list(boolean fromAsset, String path, CNX_TutorialDetails... levels) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        list.setAdapter(new CNX_Tutotial_Adapter(host, new ArrayList<>(Arrays.asList(levels)), fromAsset, path));
        host.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Taps the first row and opens the tutorial level it starts. */
    private CNX_TutorialActivity open(ListView list) {
        list.getChildAt(0).findViewById(R.id.MainLayout).performClick();
        return Robolectric.buildActivity(CNX_TutorialActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }
}
