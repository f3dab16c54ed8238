/*
 * Shared Robolectric base for the board tests. Before each test class, it starts the local sound
 * HTTP server on a free port and routes the JVM's plain HTTP traffic to it through the proxy
 * properties; it stops the server afterwards. Helpers start the board, drain the main looper, poll
 * for background results, copy server files into the download folder, record MediaPlayer data
 * sources, and find, read or touch grid rows. The w1200dp-h1600dp qualifier makes the screen large
 * enough that every sound gets a laid-out cell for row to find.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dalriria.soundboard.activity.SoundboardActivity;
import com.dalriria.soundboard.data.SoundRow;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import soundserver.SoundServer;

/**
 * Starts the sound server stand-in and points the JVM's HTTP proxy at it; helpers to start the
 * board and to read and touch its grid. The screen is large enough to show every sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp")
public abstract class BoardTestBase {
    protected static final File SERVER_FILES = new File("stubs/soundserver/files").getAbsoluteFile();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // With port 0 the system picks a free port, which is read back from the server's address.
        server = SoundServer.start(0, SERVER_FILES);
        // With http.proxyHost and http.proxyPort set, HTTP requests made through java.net go to
        // the local server, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Where a downloaded sound file lives. */
    protected static File downloaded(String soundFile) {
        // Downloaded sounds are expected under 100Buttons in the app's files directory.
        return new File(app().getFilesDir(), "100Buttons/" + soundFile);
    }

    /** Puts the server's file into the downloaded sounds, as a download would. */
    protected static File download(String soundFile) throws Exception {
        File file = downloaded(soundFile);
        file.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a test put the same file in place more than once.
        Files.copy(new File(SERVER_FILES, soundFile).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Records each data source that a MediaPlayer is given to play. */
    protected static List<DataSource> recordPlayback() {
        List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
        // Every source gets the same media info, a 100 ms duration and no preparation delay, so
        // the shadow player can prepare and play. The list is synchronized because players may be
        // set up off the test thread.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        return played;
    }

    protected static SoundboardApplication app() {
        return (SoundboardApplication) RuntimeEnvironment.getApplication();
    }

    protected static SoundboardActivity startBoard() {
        // setup() drives the activity through create, start, post-create, resume and visible; idle
        // then runs whatever the board posted to the main looper.
        SoundboardActivity board = Robolectric.buildActivity(SoundboardActivity.class).setup().get();
        idle();
        return board;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on background threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of a 10 ms sleep, about 15 s, each followed by idling so that
        // main-thread callbacks of the background work run. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static List<String> listed(SoundboardActivity board) {
        GridView grid = board.findViewById(R.id.soundGrid);
        List<String> names = new ArrayList<>();
        // Each adapter item is the cursor moved to that row, so fromCursor reads that row's name.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(SoundRow.fromCursor((Cursor) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    protected static View row(SoundboardActivity board, String name) {
        GridView grid = board.findViewById(R.id.soundGrid);
        // Measuring and laying out again at the current size makes the grid bind child views to
        // the current adapter data before they are searched; only laid-out children can be found.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Each cell carries its SoundRow under the object_tag key.
            if (((SoundRow) child.getTag(R.id.object_tag)).name.equals(name)) {
                return child;
            }
        }
        throw new AssertionError(name + " is not on the board");
    }

    /** Touches the sound's icon: ACTION_DOWN, ACTION_UP or ACTION_CANCEL. */
    protected static void touch(View row, int action) {
        Rect icon = new Rect();
        // getHitRect gives the icon's rectangle in its parent's coordinates, and its centre is the
        // point dispatched to the row.
        row.findViewById(R.id.icon_image).getHitRect(icon);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, icon.centerX(), icon.centerY(), 0));
    }

    protected static void tap(View row) {
        touch(row, MotionEvent.ACTION_DOWN);
        touch(row, MotionEvent.ACTION_UP);
    }

    protected static void clickBarButton(SoundboardActivity board, int id) {
        // Each bar button is an included layout whose inner view with id clickable takes the
        // click; idling afterwards lets the board finish its reaction.
        board.findViewById(id).findViewById(R.id.clickable).performClick();
        idle();
    }
}
