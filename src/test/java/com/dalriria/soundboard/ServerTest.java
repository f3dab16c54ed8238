/*
 * Exercises the board against an HTTP sound server: downloading a sound on tap and playing it,
 * offline, missing or cut-off downloads, looped sounds, server batches of new sounds, daily
 * rewards and the ad banner. Reachability is switched through the shadow ConnectivityManager, and
 * other servers are swapped in for one block by changing the http.proxyPort system property.
 * Asynchronous work is awaited with waitFor. List sizes are compared with counts fixed by the
 * seeded and served data: 25 at start, 37 after the first batch.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalriria.soundboard.activity.SoundboardActivity;
import com.dalriria.soundboard.audio.SingleShotPlayer;
import com.dalriria.soundboard.data.DbGateway;
import com.dalriria.soundboard.data.SoundRow;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import soundserver.SoundServer;

public class ServerTest extends BoardTestBase {

    /** Sets the active network; returns the one before. */
    private static NetworkInfo setNetwork(Context context, NetworkInfo network) {
        // Passing null makes the device look offline; callers keep the returned value so they can
        // restore the network afterwards.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }

    /**
     * Reads the id of the SoundRow stored in the row view's object tag.
     */
    private static int id(View row) {
        return ((SoundRow) row.getTag(R.id.object_tag)).id;
    }

    @Test
    public void tapDownloadsTheSoundOnceAndPlaysIt() throws Exception {
        List<DataSource> played = recordPlayback();
        SoundboardActivity board = startBoard();
        tap(row(board, "Boo"));
        // The first tap has to download before it plays, hence the wait. The downloaded file must
        // then match the server's copy byte for byte.
        waitFor(() -> played.size() == 1);
        assertArrayEquals(Files.readAllBytes(new File(SERVER_FILES, "boo.wav").toPath()),
                Files.readAllBytes(downloaded("boo.wav").toPath()));
        assertTrue(app().getPlayerForSinge().isMediaPlaying);

        // With no network, a second tap must still play, counted at once without waiting, and show
        // no toast. The sound is therefore played from the local file and not fetched again.
        setNetwork(board, null);
        tap(row(board, "Boo"));
        assertEquals(2, played.size());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so test blocks can pass straight
     * through through().
     */
    private interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the app's HTTP proxy pointed at another server, then stops that server. */
    private static void through(HttpServer other, Steps steps) throws Exception {
        // The old port is saved and put back in finally, so a failing block does not leave later
        // tests aimed at the other server, which is stopped there as well.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            other.stop(0);
        }
    }

    @Test
    public void offlineMissingOrCutOffSoundsToastAndLeaveNoFile() throws Exception {
        SoundboardActivity board = startBoard();
        NetworkInfo network = setNetwork(board, null);
        tap(row(board, "Burp"));
        // Offline, a tap on a sound that has not been downloaded only shows the no-internet toast.
        assertEquals(board.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());

        setNetwork(board, network);
        // The cut-off server sends 200 with length 0, which means a chunked body of unknown
        // length. It writes 100 zero bytes and then throws, so the client receives a body that
        // ends early.
        HttpServer cutOff = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cutOff.createContext("/v2/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cutOff.start();
        // The same checks run against a server with an empty folder, which answers 404, and
        // against the cut-off server. Both must end in the not-exist toast and leave no sneeze.wav
        // behind.
        for (HttpServer other : List.of(SoundServer.start(0, Files.createTempDirectory("empty").toFile()), cutOff)) {
            // Clearing toasts each round makes sure the wait matches this round's toast and not
            // the previous one.
            ShadowToast.reset();
            through(other, () -> {
                tap(row(board, "Sneeze"));
                waitFor(() -> board.getString(R.string.sound_file_not_exist).equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(downloaded("sneeze.wav").exists());
            });
        }
    }

    @Test
    public void aServerSoundTappedTwiceWhileBufferingStreamsOnce() throws Exception {
        List<DataSource> played = recordPlayback();
        View boo = row(startBoard(), "Boo");
        SoundRow sound = (SoundRow) boo.getTag(R.id.object_tag);
        SingleShotPlayer player = new SingleShotPlayer();
        // Two calls in a row for the same sound act as a second tap while the first is still
        // buffering.
        player.startPlackbackServer(sound, boo);
        player.startPlackbackServer(sound, boo);
        // AsyncTask's serial executor runs tasks one at a time in order, so once this countdown
        // runs, every task queued before it has finished. idle() then runs what those tasks posted
        // to the main thread, and only one playback may have been recorded.
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await();
        idle();
        assertEquals(1, played.size());
        player.stopPlayback();
    }

    @Test
    public void holdingALoopedSoundLoopsItUntilReleasedOrStopped() throws Exception {
        SoundboardActivity board = startBoard();
        download("drum_roll.wav");
        View drumRoll = row(board, "Drum Roll");

        // Pressing down starts the loop and lifting up stops it. The second hold is ended by the
        // stop menu item instead, which may finish asynchronously, hence the wait.
        touch(drumRoll, MotionEvent.ACTION_DOWN);
        assertTrue(app().getPlayerForLoops().isLoopPlaying(id(drumRoll)));
        touch(drumRoll, MotionEvent.ACTION_UP);
        assertFalse(app().getPlayerForLoops().isLoopPlaying(id(drumRoll)));

        touch(drumRoll, MotionEvent.ACTION_DOWN);
        assertTrue(app().getPlayerForLoops().isLoopPlaying(id(drumRoll)));
        shadowOf(board).clickMenuItem(R.id.stop);
        waitFor(() -> !app().getPlayerForLoops().isLoopPlaying(id(drumRoll)));
    }

    @Test
    public void newSoundsFromTheServerAreAddedOnceAndUnlocked() throws Exception {
        SharedPreferences server = app().getSharedPreferences("serverSharingPref", Context.MODE_PRIVATE);
        // With these flags stored before start, the board checks the server at launch, and the
        // wait ends once the batch's sounds are listed.
        server.edit().putBoolean("alreadyservercheck", true).putLong("nextDate_server", 0).commit();
        SoundboardActivity board = startBoard();
        waitFor(() -> listed(board).contains("Robot Voice"));
        assertTrue(listed(board).containsAll(List.of("Duck Quack", "Trumpet Fanfare", "Ha Ha")));
        assertEquals(37, listed(board).size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congratulations! 14 new sounds"));

        // A second check against the same served data must add nothing. The wait ends once the
        // next-check date moves into the future, and the count must still be 37.
        server.edit().putLong("nextDate_server", 0).commit();
        board.downloadServerSounds();
        waitFor(() -> server.getLong("nextDate_server", 0) > System.currentTimeMillis());
        assertEquals(37, listed(board).size());

        // The manual fetch task adds the further sounds Horse Neigh and Gong, which brings the
        // list to 39.
        board.new fetchData_manually().execute();
        waitFor(() -> listed(board).contains("Horse Neigh"));
        assertTrue(listed(board).contains("Gong"));
        assertEquals(39, listed(board).size());
    }

    @Test
    public void aServerBatchThatFailsToInsertLeavesTheDatabaseUsable() throws Exception {
        File folder = Files.createTempDirectory("badbatch").toFile();
        // A served batch whose only sound has the SoundType "Nosuchsounds"; the test expects
        // inserting this batch to fail.
        Files.writeString(new File(folder, "serverdataandroid.json").toPath(), "{\"downloadStatus\": true, "
                + "\"timeToRecheckServerDays\": 3, \"unlockedNumbers\": 1, \"dateArrayServer\": [{\"soundBatchDate\": "
                + "\"2026-12-02\", \"soundModelArray\": [{\"ZNAME\": \"Gong\", \"ZBUTTONPATH\": \"music.png\", "
                + "\"ZSOUNDPATH\": \"gong.wav\", \"SoundType\": \"Nosuchsounds\", \"ZISLOPPING\": 0}]}]}");
        SharedPreferences server = app().getSharedPreferences("serverSharingPref", Context.MODE_PRIVATE);
        server.edit().putBoolean("alreadyservercheck", true).putLong("nextDate_server", 0).commit();
        through(SoundServer.start(0, folder), () -> {
            SoundboardActivity board = startBoard();
            // The next-check date moving into the future shows that the check has finished despite
            // the failed insert.
            waitFor(() -> server.getLong("nextDate_server", 0) > System.currentTimeMillis());
            assertEquals(25, listed(board).size());
            // The database is queried on another thread with a five-second limit, and it must
            // still return the 25 starting rows, so the failed batch left it usable.
            assertEquals(25, (int) CompletableFuture.supplyAsync(
                    () -> app().getDbGateway().selectSounds(DbGateway.Selection.ALL).getCount()).get(5, TimeUnit.SECONDS));
        });
    }

    private static void makeTodayARewardDay() {
        // Stores today as year-month-day under "nextDate". Calendar.MONTH counts from 0, so the
        // third month of the year is written as 2.
        Calendar today = Calendar.getInstance();
        app().getSharedPreferences("REWARD_OCTNINE", Context.MODE_PRIVATE).edit().putString("nextDate",
                today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH) + "-" + today.get(Calendar.DAY_OF_MONTH)).commit();
    }

    @Test
    public void dailyRewardUnlocksTheNextSoundsAfterTheAd() {
        SoundboardActivity board = startBoard();
        clickBarButton(board, R.id.show_rewards);
        // Before a reward day, the rewards button only shows the come-back-tomorrow toast.
        assertEquals("Come back tomorrow to unlock these new sounds", ShadowToast.getTextOfLatestToast());

        makeTodayARewardDay();
        board = startBoard();
        // On a reward day, tapping the locked Cannon row runs the reward. After idle, the four
        // listed sounds are present and the list holds 34.
        tap(row(board, "Cannon"));
        idle();
        assertTrue(listed(board).containsAll(List.of("Ha Ha", "Hiccup", "Thunder", "Buzzer")));
        assertEquals(34, listed(board).size());
        // The next five locked rows keep gray labels while Cannon's label turns white, so label
        // color tells locked rows from unlocked ones.
        for (String next : List.of("Rimshot", "Gunshot", "Chainsaw", "Car Horn", "Owl Hoot")) {
            assertEquals(Color.GRAY, ((TextView) row(board, next).findViewById(R.id.icon_text)).getCurrentTextColor());
        }
        assertEquals(Color.WHITE, ((TextView) row(board, "Cannon").findViewById(R.id.icon_text)).getCurrentTextColor());

        // On a further reward day, the bar button unlocks Rimshot and the button itself becomes
        // GONE.
        makeTodayARewardDay();
        board = startBoard();
        clickBarButton(board, R.id.show_rewards);
        assertEquals(Color.WHITE, ((TextView) row(board, "Rimshot").findViewById(R.id.icon_text)).getCurrentTextColor());
        assertEquals(View.GONE, board.findViewById(R.id.show_rewards).getVisibility());
    }

    @Test
    public void adsLoadThroughTheStandIn() {
        SoundboardActivity board = startBoard();
        FrameLayout banner = board.findViewById(R.id.ad_view_container);
        // The banner container must hold an AdView as its first child. Sorting twice must leave
        // all 25 sounds listed.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        clickBarButton(board, R.id.sort_buttons);
        clickBarButton(board, R.id.sort_buttons);
        assertEquals(25, listed(board).size());
    }
}
