/*
 * Makes a soundboard clip the device's default ringtone, notification or alarm sound. setRingtone
 * first copies the clip from the app's 100Buttons folder into a fixed shared ringtone folder,
 * skipping the copy when a file of that name is already there. On API 29 and above,
 * SetAsRingtoneOrNotification inserts a new MediaStore row, writes the bytes through it and sets
 * that row as the default. Below 29, the code looks up a MediaStore row by the file's path, in
 * internal then external audio, then updates or inserts it and sets it as the default. Copy and
 * write failures are reported as false.
 */
package com.dalriria.soundboard.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dalriria.soundboard.R;
import com.dalriria.soundboard.data.SoundRow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneUtilities
{
    private static final String TAG = "RingtoneUtilities";

    /**
     * An absolute path on shared storage. Each copied clip keeps its own filename here, so two
     * clips with the same filename share one file.
     */
    private static final String PATH_TO_SYSTEM_RINGTONES = "/sdcard/media/ringtone";

    private RingtoneUtilities()
    {

    }

    /**
     * These three wrappers only choose the RingtoneManager type; all the work is in
     * setRingtone(context, sound, type).
     */
    public static boolean setAlarm(Context context, SoundRow sound)
    {
        return setRingtone(context, sound, RingtoneManager.TYPE_ALARM);
    }

    public static boolean setNotification(Context context, SoundRow sound)
    {
        return setRingtone(context, sound, RingtoneManager.TYPE_NOTIFICATION);
    }

    public static boolean setRingtone(Context context, SoundRow sound)
    {
        return setRingtone(context, sound, RingtoneManager.TYPE_RINGTONE);
    }


    public static boolean setRingtone(Context context, SoundRow sound, int type)
    {
        context = context.getApplicationContext();

        File ringtonesDirectory = new File(PATH_TO_SYSTEM_RINGTONES);
        File ringtoneFile = new File(ringtonesDirectory, sound.soundFilename);

        // An existing file is reused without comparing its content, so whatever is already under
        // that name gets registered.
        if (!ringtoneFile.exists())
        {
            try
            {
                // mkdirs creates the shared folder on first use, and createNewFile makes an empty
                // target that the copy then fills.
                ringtoneFile.getParentFile().mkdirs();
                ringtoneFile.createNewFile();

                String baseDir = context.getFilesDir().toString();
                String fileNamePath = "/100Buttons/" + sound.soundFilename;
                File file = new File(baseDir + fileNamePath);

                // try-with-resources closes both streams even when StreamUtilities.copy fails
                // partway.
                try (InputStream is = new FileInputStream(file);
                     OutputStream os = new FileOutputStream(ringtoneFile))
                {
                    StreamUtilities.copy(is, os);
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "Failed to copy ringtone file", e);
                // A failed copy leaves no file behind, so the next call copies again.
                ringtoneFile.delete();

                return false;
            }
        }

        Log.d(TAG, "Soundfile copied");

        // VERSION_CODES.Q is API 29; the DATA-path route below runs only on older releases.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return SetAsRingtoneOrNotification(context, ringtoneFile, type, sound);
        }
        else
        {
            ContentValues values = new ContentValues();

            // DATA holds the absolute path, which the lookup below matches on, so a later call for
            // the same clip finds this row instead of inserting another.
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, sound.name);
            // A MIME type is set only for looped sounds, from the last four filename characters:
            // ".wav" in any case gives audio/wav, anything else gives audio/ogg. Other sounds get
            // no MIME type.
            if (sound.isLooped)
            {
                String filename = sound.soundFilename;
                String file_extention = filename.substring(filename.length() - 4, sound.soundFilename.length());
                if (file_extention.equalsIgnoreCase(".wav"))
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + "wav");
                else
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + "ogg");
            }
            values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
            // All three usage flags are set whatever the requested type; the type decides only
            // which default is changed.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            try
            {
                // getContentUriForPath picks the internal or external audio table from the path,
                // and that table is the insert target when no row exists yet.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                // The lookup searches both tables, so a row made earlier in either one is updated
                // instead of duplicated.
                Uri newUri = getRingtoneUriByAbsolutePath(context.getContentResolver(), ringtoneFile.getAbsolutePath());

                if (newUri == null)
                {
                    /*
                     * Ringtone not found
                     * inserting new record
                     */

                    Log.d(TAG, "Ringtone not found in ringtone db, inserting new record");

                    newUri = context.getContentResolver().insert(uri, values);

                    Log.d(TAG, "Ringtone row inserted");
                }
                else
                {
                    /*
                     * Ringtone found
                     * updating it's types
                     */

                    ContentValues typeValues = new ContentValues();

                    typeValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    typeValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    typeValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                    typeValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // An existing row keeps its path, title and size; only its usage flags are
                    // rewritten.
                    int updatedRows = context.getContentResolver().update(newUri, typeValues, null, null);

                    Log.d(TAG, "Rows updated = " + updatedRows);
                }

                Log.d(TAG, "Soundfile uri = " + ringtoneFile);
                Log.d(TAG, "Ringtone uri = " + newUri);

                // insert may return null, and then no default is set and false is returned.
                // Otherwise setActualDefaultRingtoneUri writes system settings, and a refusal
                // there throws into the catch below, which also returns false.
                if (newUri == null)
                {
                    return false;
                }
                else
                {
                    //setRingtone
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);

                    return true;
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Failed to set ringtone", e);

                return false;
            }
        }
    }
    /**
     * Appends the first matching row's _ID to base, e.g. id 42 gives base plus "/42". Returns null
     * when the query yields no cursor or no row matches, and any cursor obtained is closed.
     */
    private static Uri getRingtoneUriByAbsolutePath(ContentResolver contentResolver, Uri base, String absolutePath)
    {
        Cursor cursor = contentResolver.query(base,
                new String[]{BaseColumns._ID},
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{absolutePath}, null);

        if (cursor == null)
        {
            return null;
        }

        try
        {
            if (cursor.moveToFirst())
            {
                return Uri.withAppendedPath(base, cursor.getString(0));
            }
            else
            {
                return null;
            }
        }
        finally
        {
            cursor.close();
        }
    }

    private static Uri getRingtoneUriByAbsolutePath(ContentResolver contentResolver, String absolutePath)
    {
        // Internal is searched before external, so if both tables hold the path, the internal row
        // is returned.
        Uri[] bases = new Uri[]{
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI};

        for (Uri base : bases)
        {
            Uri result = getRingtoneUriByAbsolutePath(contentResolver, base, absolutePath);

            if (result != null)
            {
                return result;
            }
        }

        return null;
    }
    /**
     * On API 29 and above every call inserts a new external audio row, flagged as a ringtone,
     * notification or alarm by its type; any other type sets no usage flag.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static boolean SetAsRingtoneOrNotification(Context context, File ringtoneFile, int type, SoundRow sound)
    {
        boolean isCreated = false;

        ContentValues values = new ContentValues();

        // The title is the file name with its extension, whereas the pre-29 route uses the sound's
        // name.
        values.put(MediaStore.MediaColumns.TITLE, ringtoneFile.getName());
        if (sound.isLooped)

        {
            String filename = sound.soundFilename;
            String file_extention = filename.substring(filename.length() - 4, sound.soundFilename.length());
            if (file_extention.equalsIgnoreCase(".wav"))
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + "wav");
            else
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + "ogg");
        }
        values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        if (RingtoneManager.TYPE_RINGTONE == type)
        {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        else if(RingtoneManager.TYPE_NOTIFICATION == type)
        {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        else if(RingtoneManager.TYPE_ALARM == type)
        {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }


        // No path column is given, so MediaStore chooses where the new item's file lives, and the
        // bytes are written through the returned URI.
        Uri newuri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        try
        {
            OutputStream outstream = context.getContentResolver().openOutputStream(newuri);
            try
            {
                // The whole clip is read into one array sized from the file length, e.g. a 300 KB
                // clip allocates 300 KB at once.
                int size = (int) ringtoneFile.length();
                byte[] bytesarray = new byte[size];
                try
                {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(ringtoneFile));
                    buf.read(bytesarray, 0, bytesarray.length);
                    buf.close();
                    outstream.write(bytesarray);
                    outstream.close();
                    outstream.flush();
                    isCreated = true;
                }
                catch (IOException e)
                {
                    isCreated = false;
                }
            }
            finally
            {
                if (outstream != null)
                    outstream.close();
            }
        }
        catch (Exception e)
        {
            isCreated = false;
        }
        // Only a completed write changes the default. On failure the inserted MediaStore row is
        // left in place.
        if (isCreated)
        {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, newuri);
            return true;
        }
        else
        {
            return false;
        }
    }


}
