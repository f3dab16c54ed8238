/*
 * Plays one sound on endless repeat in one of two modes chosen at construction. In the low-latency
 * mode the 44-byte WAV header is skipped and raw 16-bit mono PCM at 44100 Hz is streamed to an
 * AudioTrack on its own thread. During the first pass the bytes are copied into memory, and later
 * passes replay that copy. In the other mode a SoundPool loads the asset and loops it once loading
 * completes, except on one device model where a MediaPlayer plays it. beginPlayback and
 * interruptPlayback use the flag they are given, not the stored one, to choose which fields to
 * touch.
 */
package com.dalriria.soundboard.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.dalriria.soundboard.utilities.ThreadUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LowLatencyLoopedTrack {

    private static class ByteArrayOutputStreamEx extends ByteArrayOutputStream {
        public ByteArrayOutputStreamEx(int size) {
            super(size);
        }

        /**
         * Returns the backing array itself rather than a copy, so replay needs no second buffer.
         */
        public byte[] getBuffer() {
            return buf;
        }
    }

    /**
     * Size of a canonical WAV header; PCM data is taken to start right after it.
     */
    private static final int WAVE_FILE_HEADER_SIZE = 44;

    private static final String TAG = "LowLatencyLoopedTrack";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Also the chunk size: each pass of the playback loop reads and then writes exactly this many
     * bytes.
     */
    private static final int MIN_BUFFER_SIZE = AudioTrack.getMinBufferSize(SAMPLE_RATE,
            CHANNEL_CONFIG,
            AUDIO_FORMAT);

    private InputStream waveFileInput;
    private ByteArrayOutputStreamEx inMemoryWaveDataOut;
    private Thread playerThread;

    public Boolean isWav_Lowletency=false ;
    SoundPool soundPool;
    int soundId;
    final int maxStreams = 5;
    AssetFileDescriptor assetDescriptor;
    /**
     * Created for every track, whichever mode is used.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();

    public LowLatencyLoopedTrack(AssetFileDescriptor fd, boolean isWav_lowlatency) throws IOException {
        this.isWav_Lowletency=isWav_lowlatency ;
        if(isWav_lowlatency) {
            waveFileInput = fd.createInputStream();
            waveFileInput.skip(WAVE_FILE_HEADER_SIZE);

            // Sized from the descriptor length minus the header. For example, an 88,244-byte asset
            // gives 88,200 bytes, which is one second of mono 16-bit audio at 44100 Hz.
            inMemoryWaveDataOut = new ByteArrayOutputStreamEx((int) fd.getLength() - WAVE_FILE_HEADER_SIZE);
        }else{
            // Up to maxStreams streams on the music stream, with sample-rate quality 0.
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            // set onLoadCompleted listener
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // play sound when loaded, looping, then raise its priority
                    int playbackId = soundPool.play(soundId, 1f, 1f, 1, -1, 1f);
                    soundPool.setPriority(playbackId, 10);
                }
            });
            this.assetDescriptor = fd;
        }
    }

    /**
     * Runs on playerThread until interrupted. Each pass fills the whole buffer, switching sources
     * at end of data, writes it to the track, and starts the track if it is not playing.
     * Afterwards the file is closed and the track paused and released.
     */
    private void playbackLoop(final AudioTrack audioTrack) {

        InputStream inputStream = waveFileInput;
        byte[] soundBuffer = new byte[MIN_BUFFER_SIZE];

        try {
            while (!Thread.interrupted()) {
                int bytesRead = 0;
                // A chunk may span the end of the data. With 1,000 bytes left in the file, the
                // rest of that chunk comes from the start of the in-memory copy, so the loop has
                // no gap.
                while (bytesRead != soundBuffer.length && !ThreadUtilities.isInterrupted()) {
                    int justRead = inputStream.read(soundBuffer, bytesRead, soundBuffer.length - bytesRead);
                    boolean isStreamFromFile = inputStream == waveFileInput;

                    // At end of file the source switches once to the recorded copy. At end of the
                    // copy, reset goes back to position 0, because a ByteArrayInputStream's mark
                    // starts at 0.
                    if (justRead == -1) {
                        if (isStreamFromFile) {
                            Log.d(TAG, "Finished loading file, creating in memory stream");
                            inputStream = new ByteArrayInputStream(inMemoryWaveDataOut.getBuffer());
                            Log.d(TAG, "In memory stream created");
                        } else {
                            inputStream.reset();
                        }
                    } else {
                        if (isStreamFromFile) {
                            // Only bytes read from the file are recorded, so the copy holds a
                            // single pass of the data.
                            inMemoryWaveDataOut.write(soundBuffer, bytesRead, justRead);
                        }

                        bytesRead += justRead;
                    }
                }

                int bytesWritten = 0;
                while (bytesWritten != soundBuffer.length && !ThreadUtilities.isInterrupted()) {
                    // write may take fewer bytes than asked, so it is repeated. A negative result
                    // is an error code and ends playback through the catch.
                    int justWritten = audioTrack.write(soundBuffer, bytesWritten, soundBuffer.length - bytesWritten);
                    if (justWritten >= 0) {
                        bytesWritten += justWritten;
                    } else {
                        throw new IOException("AudioTrack.write returned " + justWritten);
                    }
                }

                // flush acts only on a stopped or paused track, where it would drop the chunk just
                // written, so it is left to a playing track.
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.flush();
                }
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    // The first chunk is already queued when play is first called.
                    audioTrack.play();
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, "Failed to read data from sound file", ex);
        } finally {
            // The file stream is closed here even after the source has switched to the in-memory
            // copy.
            try { waveFileInput.close(); } catch (IOException ex2) {}
        }

        // AudioTrack.pause throws IllegalStateException on an uninitialized track, hence the state
        // check.
        if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.pause();
        }

        audioTrack.release();
    }

    /**
     * Returns false only when a low-latency thread already exists. Every other path returns true,
     * even if the later SoundPool or MediaPlayer setup fails.
     */
    public boolean beginPlayback(boolean isWav_Lowletency) {
        Log.i("TEST", "___ isWav="+isWav_Lowletency);
        if(isWav_Lowletency) {
            if (playerThread != null) {
                return false;
            }

            // In MODE_STREAM the track buffer equals one chunk.
            final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    CHANNEL_CONFIG,
                    AUDIO_FORMAT,
                    MIN_BUFFER_SIZE,
                    AudioTrack.MODE_STREAM);

            playerThread = new Thread() {
                @Override
                public void run() {
                    playbackLoop(audioTrack);
                }
            };
            playerThread.start();
        }else{
                if(Build.MODEL.equalsIgnoreCase("Nexus 7")) {
                    // Nexus 7 plays the loop through MediaPlayer instead of SoundPool
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // prepare blocks, so setup runs on a separate thread. On failure
                                // the error is printed and nothing plays.
                                mediaPlayer.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
                                mediaPlayer.prepare();
                                mediaPlayer.setLooping(true);
                                mediaPlayer.start();
                            } catch (IOException|NullPointerException|IllegalStateException e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mediaPlayer.release();
                                    try {
                                        finalize();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    // load returns at once; playback starts in the constructor's listener when
                    // loading finishes.
                    soundId = soundPool.load(assetDescriptor, 1);
                }


        }
        return true;
    }
    /**
     * Returns false only if a low-latency stop finds no thread, and true otherwise.
     */
    public boolean interruptPlayback(boolean isWav_Lowletency) {
        if(isWav_Lowletency) {
            if (playerThread == null) {
                return false;
            }

            // The interrupt ends the read and write loops. join waits until the thread has
            // released its AudioTrack.
            playerThread.interrupt();

            try {
                playerThread.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted while waiting, its interrupt flag is restored and
                // the thread reference is still cleared.
                Thread.currentThread().interrupt();
            }

            playerThread = null;
        }else{

            if(Build.MODEL.equalsIgnoreCase("Nexus 7")) {
                mediaPlayer.stop();
            }else {
                soundPool.stop(soundId);
                soundPool.unload(soundId);
                // The pool is released, so this track cannot be started again in SoundPool mode.
                soundPool.release();
            }
        }
        // The player is made for every track, so it is released with it.
        mediaPlayer.release();
        return true;
    }
}
