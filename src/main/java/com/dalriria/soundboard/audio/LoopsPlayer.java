/*
 * Keeps one LowLatencyLoopedTrack per sound id in a Hashtable and starts, queries and stops
 * looping sounds by that id. startPlayback creates and starts a track only if the id is absent, so
 * repeated starts leave the running loop alone and still return true. Stopping one loop removes
 * its entry and interrupts its track. Stopping all walks every entry under the map's lock.
 */
package com.dalriria.soundboard.audio;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;

public class LoopsPlayer {
    private static final String TAG = "LoopPlayer";
    private final Hashtable<Integer, LowLatencyLoopedTrack> activeLoops = new Hashtable<>();
    /**
     * Static, so shared by every LoopsPlayer. A call to stopPlayback_AllLoops that finds it true
     * returns without stopping anything.
     */
    public static boolean processing=false;

    public LoopsPlayer() {
    }


    public boolean isLoopPlaying(int soundId) {
        return activeLoops.containsKey(soundId);
    }

    public boolean startPlayback(int soundId, AssetFileDescriptor fileDescriptor, boolean isWav_Lowletency) {
        try {
            if (!activeLoops.containsKey(soundId)) {
                // If construction or beginPlayback throws, nothing is stored, so the same id can
                // be started again; the error is logged and false returned.
                LowLatencyLoopedTrack loopedTrack = new LowLatencyLoopedTrack(fileDescriptor ,isWav_Lowletency);
                loopedTrack.beginPlayback(isWav_Lowletency);
                activeLoops.put(soundId, loopedTrack);
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Failed to play sound", ex);
            return false;
        }
    }


    public void stopPlayback_AllLoops() {

        if(processing==false) {
            synchronized (activeLoops) {
                processing=true ;
                if (activeLoops.size() > 0) {
                    for (Iterator<LowLatencyLoopedTrack> iterator = activeLoops.values().iterator(); iterator.hasNext(); ) {
                        LowLatencyLoopedTrack loopedTrack = iterator.next();

                        if (loopedTrack != null) {
                            // Each track is stopped with its own stored mode flag.
                            loopedTrack.interruptPlayback(loopedTrack.isWav_Lowletency);
                            iterator.remove();
                        }
                    }
                }
                processing=false ;
            }
        }
    }

    public boolean stopPlayback_sinlgeloop(int soundId, boolean isWav_Lowletency) {
        // Returns false for an empty map or an absent id. The caller's flag, not the track's
        // stored one, picks which stop path runs.
        if (activeLoops.size() > 0) {
            LowLatencyLoopedTrack loopedTrack = activeLoops.remove(soundId);
            return loopedTrack == null ? false : loopedTrack.interruptPlayback(isWav_Lowletency);
        }else
        {
            return false;
        }
    }

}
