/*
 * Robolectric test of the cold start. It finds the launcher activity through the package manager
 * rather than by class name and runs it. It then advances the main looper by one second so that
 * the splash's delayed start fires, builds the board from the intent the splash sent, and reads
 * the names in its grid. The printed list is only for reading in the output; the checks are the
 * count of 25 and the presence of Cannon.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import com.dalriria.soundboard.activity.SoundboardActivity;
import com.dalriria.soundboard.data.SoundRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher from the manifest shows the splash, which opens the board after
 * 1 s; prints the names that the board lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheBoardWithTheSeededSounds() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.dalriria.soundboard");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one launcher entry must resolve for the package; with more than one, the first
        // would be picked arbitrarily.
        assertEquals(1, launchers.size());
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);

        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, main).setup();
        // Idling by 1000 ms runs the tasks posted with a delay of up to one second, which is when
        // the splash starts the board and finishes.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SoundboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The board is built from the splash's own intent, so any extras the splash put there
        // reach it.
        SoundboardActivity board = Robolectric.buildActivity(SoundboardActivity.class, next).setup().get();
        GridView grid = board.findViewById(R.id.soundGrid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.database.Cursor c = (android.database.Cursor) grid.getAdapter().getItem(i);
            names.add(SoundRow.fromCursor(c).name);
        }
        System.out.println("The board lists: " + String.join(", ", names));
        assertEquals(25, names.size());
        assertTrue(names.contains("Cannon"));
    }
}
