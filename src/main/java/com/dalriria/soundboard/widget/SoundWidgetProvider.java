/*
 * Runs the home-screen sound widgets: onUpdate loads each widget's saved sound record and
 * updateWidget draws it, wiring a tap on the icon to a broadcast back to this receiver. onReceive
 * passes that broadcast to handleCommand, which unpacks the record from the intent and checks that
 * its sound file exists in the app's 100Buttons folder. If it does, the sound plays once through a
 * new single-shot player; otherwise a toast appears. Both the existence check and the file opener
 * turn the stored name into a File through resolveSoundFile. onDeleted asks the audio service to
 * stop the sound of each removed widget.
 */
package com.dalriria.soundboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalriria.soundboard.R;
import com.dalriria.soundboard.audio.LoopsPlayer;
import com.dalriria.soundboard.audio.SingleShotPlayer;
import com.dalriria.soundboard.data.PathResolver;
import com.dalriria.soundboard.data.SoundRow;
import com.dalriria.soundboard.service.AudioPlayerService;
import com.dalriria.soundboard.utilities.BitmapFactoryUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SoundWidgetProvider extends AppWidgetProvider {

    public static final int ACTION_START_PLAYBACK = 0;
    public static final int ACTION_STOP_PLAYBACK = 1;
    public static final int ACTION_REVERSE_PLAYBACK_STATE = 2;

    private static final String ACTION_EXTRA_ID = "action";
    private static final String SOUND_RECORD_EXTRA_ID = "soundRecord";

    private static final String TAG = "AudioPlayerService";
    private static final String SOUND_RECORD_Orignal_ID = "soundRecordOrignalID";

    private SingleShotPlayer playerForSingleShots;
    private LoopsPlayer playerForLoops;

    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

    /**
     * Sets the action to ACTION_WIDGET_RECEIVER, which onReceive checks before handing the intent
     * to handleCommand, and stores the widget id under "myid".
     */
    public static Intent createSoundActionIntent(Context context, SoundRow sr, int action, int widgetid) {
        Intent intent = new Intent(context, SoundWidgetProvider.class);

        // the sound record bundle is stored under the sound's name
        intent.putExtra(SOUND_RECORD_Orignal_ID, sr.name);
        intent.putExtra(sr.name, sr.toBundle());
        intent.putExtra("myid", widgetid);
        intent.setAction(ACTION_WIDGET_RECEIVER);

        return intent;
    }

    private void handleCommand(final Context context, Intent intent) {
        if (intent == null)
            return;

        // Reads the sound name first and then uses it as the key of the record bundle, matching
        // how createSoundActionIntent packed the intent.
        Bundle extras = intent.getExtras();
        int action = extras.getInt(ACTION_EXTRA_ID);
        int myid = extras.getInt("myid");

        String soundName = extras.getString(SOUND_RECORD_Orignal_ID);
        Bundle bundle = extras.getBundle(soundName);
        SoundRow sr = SoundRow.fromBundle(bundle);

        if (isSoundFileExist(context, sr)) {

            // A new player is created on every tap, and openSoundAfd resolves the same file that
            // the check above accepted.
            playerForSingleShots = new SingleShotPlayer();
            playerForSingleShots.startPlackback(sr, openSoundAfd(sr, context));
        } else {
            Toast.makeText(context, "Please download sound in app  first to use in widgets.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isSoundFileExist(Context context, SoundRow soundRecord) {

        String mDirectory = context.getFilesDir().toString();

        // Creates the 100Buttons folder if it is missing so the lookup has a base directory. The
        // result is false for a null name, for a name that leads outside that folder, or for a
        // file that isn't there.
        File file = new File(mDirectory + "/100Buttons");
        if (!file.exists())
            file.mkdirs();

        file = resolveSoundFile(context, soundRecord.soundFilename);

        if (file == null || !file.exists()) {

            return false;

        } else {
            return true;
        }

    }

    /**
     * opens sound file and returns its file descriptor
     * @param soundRecord sound record, sound file of which should be opened
     * @return AssetFileDescriptor of opened sound file in 100Buttons Folder
     */
    private AssetFileDescriptor openSoundAfd(SoundRow soundRecord,Context context) {
        try {
            File file = resolveSoundFile(context, soundRecord.soundFilename);
            if (file == null) {
                return null;
            }
            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            // An offset of 0 with UNKNOWN_LENGTH covers the whole file from its start.
            return new AssetFileDescriptor(parcelFileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (FileNotFoundException | RuntimeException e) {
            // If the file is gone after the check, or opening it fails with a runtime error, the
            // method returns null instead of throwing.
            return null;
        }
    }

    /**
     * resolves a sound file name inside the 100Buttons folder
     * @return the file, or null if the name does not point inside that folder
     */
    private static File resolveSoundFile(Context context, String soundFilename) {
        if (soundFilename == null) {
            return null;
        }
        try {
            // Both paths are made canonical so that "..", symlinks and redundant parts are
            // resolved before they are compared.
            File baseDir = new File(context.getFilesDir(), "100Buttons").getCanonicalFile();
            File file = new File(baseDir, soundFilename).getCanonicalFile();
            // The trailing separator demands a real child of the folder. "a.mp3" becomes
            // 100Buttons/a.mp3 and passes. "../x" becomes filesDir/x and fails. An empty name
            // gives the folder itself and fails, and a sibling such as 100ButtonsOld fails too.
            if (file.getPath().startsWith(baseDir.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            // An I/O error while resolving is logged and treated the same as a rejected name.
            Log.e(TAG, "Could not resolve sound file", e);
        }
        return null;
    }


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SoundRow soundRecord, int widgetCount) {
        RemoteViews views;
        // widgetCount picks the layout: 0 gives the small one, 2 the large one and any other value
        // the standard one. onUpdate always passes 1.
        switch (widgetCount) {
            case 0:
                views = new RemoteViews(context.getPackageName(), R.layout.view_sound_widget_small);
                break;
            case 2:
                views = new RemoteViews(context.getPackageName(), R.layout.view_sound_widget_large);
                break;
            default:
                views = new RemoteViews(context.getPackageName(), R.layout.view_sound_widget);

                break;
        }


        Bitmap bitmap = BitmapFactoryUtilities.createBitmapFromAsset(
                context.getResources().getAssets(),
                PathResolver.resolveNormalImagePath(soundRecord.imageFilename)
        );
        // When the asset image can't be decoded, the layout's own image is left in place.
        if (bitmap != null) {
            views.setBitmap(R.id.icon_image, "setImageBitmap", bitmap);
        }
        views.setTextViewText(R.id.icon_text, soundRecord.name);
        // Looped sounds get the toggle action and all other sounds get the start action.
        Intent intent = createSoundActionIntent(context, soundRecord,
                soundRecord.isLooped ? ACTION_REVERSE_PLAYBACK_STATE : ACTION_START_PLAYBACK, appWidgetId);

        // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT alone.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // The sound id is the request code, and extras don't make intents distinct, so widgets
        // showing the same sound share one PendingIntent. With FLAG_UPDATE_CURRENT, the extras of
        // the widget updated last, such as "myid", replace the earlier ones.
        PendingIntent pendingIntent =
                PendingIntent.
                        getBroadcast(
                                context,
                                soundRecord.id,
                                intent,
                                flags
                        );
        views.setOnClickPendingIntent(R.id.icon_image, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each widget is handled in its own try, so one failure doesn't skip the rest.
        // loadWidgetPrefs returns null for a widget with no saved preferences.
        for (int i = 0; i < appWidgetIds.length; i++) {
            try {
                AudioPlayerService.stopLater(context, SoundWidgetPreferences.loadWidgetPrefs(context, appWidgetIds[i]));
            } catch (Exception e) {
                Log.e("onDeleted", "onDeleted Exceptionnn", e);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Deletion needs no work here because super.onReceive below passes it to onDeleted, just
        // as it passes the standard update broadcasts to onUpdate.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            // "Received widget deletion intent"
        } else if (intent.getAction().equals(ACTION_WIDGET_RECEIVER)) {

            handleCommand(context, intent);

        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Widgets with no saved preferences are skipped and left as they are.
            SoundRow soundRecord = SoundWidgetPreferences.loadWidgetPrefs(context, appWidgetId);
            if (soundRecord != null) {
                updateWidget(context, appWidgetManager, appWidgetId, soundRecord, 1);
            }
        }
    }

}
