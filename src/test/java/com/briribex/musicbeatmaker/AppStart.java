/*
 * Simulates the activity back stack by hand. stack and intents hold each open screen's controller
 * and the intent that opened it, always in step. stopped records controllers already paused and
 * stopped, so no controller is stopped twice. Each round of the loop opens any newly started
 * activity on top, closes a finishing top screen and hands its result down, and logs any newly
 * shown dialog. Any such change resets the quiet counter.
 */
package com.briribex.musicbeatmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part of starting the app under Robolectric (not a test: run it with the README's start
 * command). It boots MyApplication from the manifest, creates the lifecycle provider, launches the
 * launcher activity, runs the main looper and follows each activity the app itself starts, printing one
 * line per screen, until nothing changes for a while.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog shown = null;
        // Each round advances 500 ms of looper time and waits 100 ms of real time for background
        // work. 60 quiet rounds make about 30 s of simulated time with no change.
        for (int quiet = 0; quiet < 60; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
            Activity top = top();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // An intent with no component, such as a system action, cannot be built as an
                // activity. It is only printed, and the round skips the dialog check without
                // resetting quiet.
                if (next.getComponent() == null) {
                    System.out.println("system: " + next.getAction());
                    continue;
                }
                open(next);
                quiet = 0;
            } else if (top != null && top.isFinishing()) {
                close();
                quiet = 0;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Comparing against shown prints each dialog once, however many rounds it stays up.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
                quiet = 0;
            }
        }
        System.out.println("settled: " + (top() == null ? "no screen" : top().getClass().getSimpleName()));
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Finished screens are dropped first, so the new screen is never pushed above a dead
        // entry.
        dropFinished();
        if (top() != null) {
            // The covered screen is paused and stopped, and its controller is recorded so a later
            // close or teardown knows its lifecycle state.
            stopped.add(stack.get(stack.size() - 1).pause().stop());
        }
        // Builds the activity class named by the intent; a class name that cannot be loaded throws
        // ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        intents.add(intent);
        print(controller.get());
    }

    private void close() {
        // Read before dropFinished removes the top intent, because the result must be delivered
        // for the intent that opened the closed screen.
        Intent intent = intents.get(intents.size() - 1);
        Activity finished = top();
        dropFinished();
        System.out.println("closed: " + finished.getClass().getSimpleName());
        Activity below = top();
        if (below != null) {
            try {
                // Hands the closed screen's result code and data to the screen below, as if it had
                // been started for result.
                shadowOf(below).receiveResult(intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // the closed screen was started without a request code: no result to hand back
            }
            // The uncovered screen goes through restart and resume and leaves stopped, since it is
            // running again.
            stopped.remove(stack.get(stack.size() - 1).restart().resume());
            print(below);
        }
    }

    private void dropFinished() {
        while (top() != null && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            (stopped.remove(done) ? done : done.pause().stop()).destroy();
            intents.remove(intents.size() - 1);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName() + texts(activity.getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first and collects the text of each shown, non-empty TextView,
     * each prefixed by " | ". Buttons and EditTexts count too, because they extend TextView.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
