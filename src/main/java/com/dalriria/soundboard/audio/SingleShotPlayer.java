/*
 * Plays one-off sounds from a local asset descriptor or streamed from a server, keeping one
 * MediaPlayer per sound id in a static Hashtable shared by all instances. A completion listener
 * removes and releases each player when its sound ends. Streaming runs in an AsyncTask that shows
 * the row's progress bar while preparing. The bar is kept per id in a second static map while the
 * task runs, and startPlackbackServer checks both maps to refuse a second start. stopPlayback
 * stops the players that are playing and hides every pending bar.
 */
package com.dalriria.soundboard.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalriria.soundboard.R;
import com.dalriria.soundboard.data.SoundRow;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

public class SingleShotPlayer {
    private static final String TAG = "SingleShotPlayer";
    /**
     * Keyed by SoundRow.id. An entry is added only after start succeeds and is removed on
     * completion, on a per-row stop, or by stopPlayback.
     */
    private static final Hashtable<Integer, MediaPlayer> activeMediaPlayers = new Hashtable<>();
    private static final Hashtable<Integer, ProgressBar> activeProgressBars = new Hashtable<>() ;
    /**
     * Only startPlackback sets it and only stopPlayback clears it.
     */
    public boolean isMediaPlaying=false ;
    /**
     * Bundles the row and its view for MyTask's constructor.
     */
    private static class MyTaskParams
    {
        SoundRow row;
        View view;

        MyTaskParams(View pview,SoundRow prow)
        {
            this.row = prow;
            this.view=pview ;
        }
    }

    private static class MyTask extends AsyncTask<String, String, String> {
        SoundRow row;
        View view  ;
        ProgressBar progress_bar ;
        MyTask(MyTaskParams params) {
            this.row = params.row ;
            this.view= params.view ;
            // The bar is looked up inside the row's view, so each row shows its own indicator.
            this.progress_bar=view.findViewById(R.id.icon_progress);
            // Registered at construction so stopPlayback can hide the bar before the task
            // finishes, and so a second tap while it buffers starts no second task.
            activeProgressBars.put(row.id, this.progress_bar) ;
        }

        /**
         * Runs off the main thread because prepare blocks while the stream is fetched. It returns
         * an empty string after an IOException and "task finished" otherwise, and onPostExecute
         * ignores the value.
         */
        @Override
        protected String doInBackground(String... params) {
            int id = row.id;
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        // The id captured from the row finds this player's entry when the sound
                        // ends.
                        MediaPlayer mediaPlayer = activeMediaPlayers.remove(id);

                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    }
                });
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Spaces in the file name become %20 so the name forms a valid path; no other
                // characters are encoded.
                mediaPlayer.setDataSource("http://sounds.example/v2/" + row.soundFilename.replaceAll(" ", "%20"));
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Stored only after start succeeds. A failed attempt releases its player and leaves
                // no entry, so a retry creates a new task.
                activeMediaPlayers.put(id, mediaPlayer);
            } catch (IOException ex) {
                // An IOException, for example when the server cannot be reached, releases the
                // player and leaves no map entry.
                mediaPlayer.release();
                return "";
            } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
            }
            return "task finished";
        }

        @Override
        protected void onPostExecute(String result) {
            // hide the buffering indicator once streaming has started or failed; the task is no
            // longer pending
            this.progress_bar.setVisibility(View.INVISIBLE);
            activeProgressBars.remove(row.id);
        }

        @Override
        protected void onPreExecute() {
            // show the buffering indicator while the sound is fetched
            this.progress_bar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Removes and releases this row's player without calling stop first. A missing entry does
     * nothing.
     */
    public void StopCurrentLoopSound(SoundRow row) {
        MediaPlayer oldMediaPlayoer = activeMediaPlayers.remove(row.id);

        if (oldMediaPlayoer != null) {
            oldMediaPlayoer.release();
        }
    }

    /**
     * Reuses the id's existing player, or creates one with a completion listener, then loads the
     * descriptor and starts. It returns true after start. Any listed failure returns false, and a
     * player that came from the map stays in it.
     */
    public boolean startPlackback(SoundRow row, AssetFileDescriptor afd) {
        try {
            final int id = row.id;
            MediaPlayer mediaPlayer = activeMediaPlayers.get(id);
            isMediaPlaying = true;
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        MediaPlayer mediaPlayer = activeMediaPlayers.remove(id);

                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    }
                });
            }

            // reset returns the player to the idle state, the only state that allows
            // setDataSource, so a reused player restarts the sound from the beginning.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();

            activeMediaPlayers.put(id, mediaPlayer);

            return true;
        } catch (IOException ex) {
            Log.e(TAG, "Failed to play sound", ex);
            return false;
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The view passed in supplies the progress bar that MyTask shows while buffering.
     */
    public boolean startPlackbackServer(SoundRow row, View view) {

        final int id = row.id;

        MediaPlayer mediaPlayer = activeMediaPlayers.get(id);

        // While a player exists or a task is buffering for this id, nothing happens. The method
        // returns true either way.
        if (mediaPlayer == null && !activeProgressBars.containsKey(id)) {

            MyTaskParams params = new MyTaskParams(view, row);
            new MyTask(params).execute();
        }

        return true;
    }

    /**
     * Shows a short fixed toast and returns true.
     */
    public boolean startToas(Context context)
    {
        Toast.makeText(context, "startToas", Toast.LENGTH_SHORT).show();
        return true ;
    }
    /**
     * Only players that are currently playing are stopped, released and removed; paused or
     * prepared ones stay in the map. Removing through the iterator allows deletion during the
     * walk.
     */
    public void stopPlayback() {
        // Locks the Hashtable itself, the same lock its own methods use, so no put or remove runs
        // during the walk.
        synchronized (activeMediaPlayers) {
            if (activeMediaPlayers.size() > 0) {
                isMediaPlaying=false ;
                for (Iterator<MediaPlayer> iterator = activeMediaPlayers.values().iterator(); iterator.hasNext(); ) {
                    MediaPlayer mediaPlayer = iterator.next();

                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // Progress bars are hidden; each stays in the map until its task finishes.
        synchronized (activeProgressBars) {
            if (activeProgressBars.size() > 0) {
                for (Iterator<ProgressBar> iterator = activeProgressBars.values().iterator(); iterator.hasNext(); ) {
                    ProgressBar progressBar = iterator.next();

                    if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

}
