/*
 * Plays and stops soundboard clips in response to intents sent through startService.
 * createSoundActionIntent packs a sound row and an action code into an intent, and onStartCommand
 * hands it to handleCommand. handleCommand unpacks both, turns a reverse request into start or
 * stop by asking the loop player, and sends looped sounds to the loop player and all others to the
 * single-shot player. Both players are taken from the application object in onCreate rather than
 * built here. Clips are read from the 100Buttons folder under the app's private files directory,
 * and a missing file shows a toast instead of playing.
 */
package com.dalriria.soundboard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import com.dalriria.soundboard.SoundboardApplication;
import com.dalriria.soundboard.audio.LoopsPlayer;
import com.dalriria.soundboard.audio.SingleShotPlayer;
import com.dalriria.soundboard.data.SoundRow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioPlayerService extends Service
{
    private static final String TAG = "AudioPlayerService";
    private static final String ACTION_EXTRA_ID = "action";
    private static final String SOUND_RECORD_EXTRA_ID = "soundRecord";
    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    /**
     * Assigned only by ttt, which replaces it with a new player on each call; the service's own
     * methods never read it.
     */
    private static SingleShotPlayer staticPlayerForSingleShots;

    /**
     * Action codes travel as the int extra under ACTION_EXTRA_ID. An intent without that extra
     * reads as 0, which is ACTION_START_PLAYBACK.
     */
    public static final int ACTION_START_PLAYBACK = 0;
    public static final int ACTION_STOP_PLAYBACK = 1;
    public static final int ACTION_REVERSE_PLAYBACK_STATE = 2;

    /**
     * A bare Binder: binding succeeds but exposes no methods, so all control goes through
     * startService intents.
     */
    private final IBinder binder = new Binder();
    private SingleShotPlayer playerForSingleShots;
    private LoopsPlayer playerForLoops;


    public static Intent createSoundActionIntent(Context context, SoundRow sound, int action)
    {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.putExtra(SOUND_RECORD_EXTRA_ID, sound.toBundle());
        intent.putExtra(ACTION_EXTRA_ID, action);
        // Intents that differ only in extras compare equal under Intent.filterEquals. Using the
        // sound id as the action keeps intents for different sounds apart, e.g. sound 7 gets
        // action "7".
        intent.setAction(String.valueOf(sound.id));

        return intent;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handleCommand(intent);
       // START_STICKY lets the system restart the service after it is killed, and such a restart
       // can deliver a null intent, which handleCommand returns on at once.
       return START_STICKY;
    }


    @Override
    public void onCreate()
    {
         SoundboardApplication app = (SoundboardApplication) getApplication();
        // onCreate runs before any onStartCommand, so both players are set before handleCommand
        // first dereferences them.
        playerForSingleShots = app.getPlayerForSinge();
        playerForLoops = app.getPlayerForLoops();
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId)
    {


    }

    @Override
    public void onDestroy()
    {

    }

    private void handleCommand(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        Bundle extras = intent.getExtras();

        try
        {
            SoundRow sound = SoundRow.fromBundle(extras.getBundle(SOUND_RECORD_EXTRA_ID));
            int action = extras.getInt(ACTION_EXTRA_ID);

            // Reverse becomes a concrete action: if loop 7 is playing it becomes STOP, otherwise
            // START. The loop player is asked even when the sound is not looped.
            if (action == ACTION_REVERSE_PLAYBACK_STATE)
            {
                action = playerForLoops.isLoopPlaying(sound.id) ? ACTION_STOP_PLAYBACK : ACTION_START_PLAYBACK;
            }

            int id = sound.id;

            if (sound.isLooped)
            {
                String filename = sound.soundFilename;
                // The last four characters are taken as the extension: "rain.WAV" gives ".WAV" and
                // sets mediaTypeFlag, while "rain.ogg" leaves it false. A name shorter than four
                // characters throws, and the catch below logs it.
                String file_extention = filename.substring(filename.length() - 4, sound.soundFilename.length());

                boolean mediaTypeFlag = file_extention.equalsIgnoreCase(".wav");
                // Action values other than start and stop match no case and do nothing.
                switch (action)
                {
                    case ACTION_START_PLAYBACK:
                        // The existence check runs before opening, so a missing file gives the
                        // user a toast rather than a null descriptor for the player.
                        if (isSoundFileExist(sound))
                        {
                            playerForLoops.startPlayback(id, openSoundAfd(sound), mediaTypeFlag);
                        }
                        else
                        {
                            Toast.makeText(this.getApplicationContext(), "Please download sound in app " + " first to use in widgets.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ACTION_STOP_PLAYBACK:
                        playerForLoops.stopPlayback_sinlgeloop(id,mediaTypeFlag);
                        break;
                }
            }
            else
            {
                switch (action)
                {
                    case ACTION_START_PLAYBACK:

                        if (isSoundFileExist(sound))
                        {
                            playerForSingleShots.startPlackback(sound, openSoundAfd(sound));

                        }
                        else
                        {
                            Toast.makeText(this.getApplicationContext(), "Please download sound in app " + " first to use in widgets.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case ACTION_STOP_PLAYBACK:
                        // Do nothing
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Null extras and malformed bundles end up here, so a bad intent is logged rather
            // than crashing the service.
            Log.e(TAG, "Failed to handle action", e);
        }
    }

    /**
     * Besides checking for the clip, this creates the 100Buttons folder when it is absent, so on a
     * fresh install the first call makes an empty folder and returns false.
     */
    private boolean isSoundFileExist(SoundRow sound)
    {
        String baseDir = this.getFilesDir().toString();
        String fileNamePath = "/100Buttons";

        File root = new File(baseDir + fileNamePath);
        if (!root.exists())
        {
            root.mkdirs();
        }

        File file = new File(baseDir + fileNamePath + "/" + sound.soundFilename);
        if (!file.exists())
        {
            return false;
        }
        return true;
    }

    /**
     * Opens the whole file read-only; UNKNOWN_LENGTH makes it read to the end.
     * Returns null when the file is missing or opening fails, and callers pass that null on to the
     * player.
     */
    private AssetFileDescriptor openSoundAfd(SoundRow sound)
    {
        try
        {
            String baseDir = this.getFilesDir().toString();
            String fileNamePath = "/100Buttons/" + sound.soundFilename;

            return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(baseDir + fileNamePath),
                    ParcelFileDescriptor.MODE_READ_ONLY),
                    0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        catch (FileNotFoundException | RuntimeException e)
        {
            return null;
        }
    }

    /**
     * Same as openSoundAfd, but the files directory comes from the given Context, so static
     * callers with no service instance can open a clip.
     */
    private static AssetFileDescriptor staticOpenSoundAfd(SoundRow sound,Context con)
    {
        try
        {
            String baseDir = con.getFilesDir().toString();
            String fileNamePath = "/100Buttons/" + sound.soundFilename;

            return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(baseDir + fileNamePath),
                    ParcelFileDescriptor.MODE_READ_ONLY),
                    0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        catch (FileNotFoundException | RuntimeException e)
        {
            return null;
        }
    }

   /**
    * The stop goes as an intent through handleCommand, so it reaches the loop player held by the
    * service. A failure to start the service is logged, not thrown.
    */
   public static void stopLater(Context con,final SoundRow sound ){
        try
        {
            con.startService(createSoundActionIntent(con, sound, ACTION_STOP_PLAYBACK));
        }
        catch(Exception e){
            Log.e("stopLater", "stopLater Exceptionnn", e);
        }
    }

   /**
    * Plays a single shot on a newly created SingleShotPlayer rather than the application's. When
    * the file is missing, the null descriptor from staticOpenSoundAfd is passed to the player
    * unchanged.
    */
   public static void ttt(Context con,final SoundRow sound){
       staticPlayerForSingleShots = new SingleShotPlayer();
       staticPlayerForSingleShots.startPlackback(sound, staticOpenSoundAfd(sound, con));
    }
    public static void ttt1(Context con){
    }

   public void test(){
        Toast.makeText(this.getApplicationContext(), "hello world", Toast.LENGTH_SHORT).show();
    }


}
