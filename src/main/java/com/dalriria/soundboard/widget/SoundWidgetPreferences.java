/*
 * Saves, for each app widget, the sound record it shows in a private preferences file kept apart
 * from the rest of the app's settings, and rebuilds that record later. Every field goes under a
 * key built by makePrefKey from the widget id and a column constant, so saving and loading must
 * use the same constants for the values to line up.
 */
package com.dalriria.soundboard.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalriria.soundboard.data.DbGateway;
import com.dalriria.soundboard.data.SoundRow;

/**
 * saves and loads user preferences for widgets
 */
public class SoundWidgetPreferences {

    private static final String PREFS_NAME = "com.dalriria.soundboard.appwidgetconfig";
    private static final String PREF_PREFIX_KEY = "prefix_";

    private SoundWidgetPreferences(){}

    /**
     * Writes all five fields through one editor and finishes with commit, which writes
     * synchronously, so a load made straight afterwards sees the new values.
     */
    public static void saveWidgetPrefs(Context context, int appWidgetId, SoundRow soundRecord) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(makePrefKey(appWidgetId, DbGateway.COLUMN_ID), soundRecord.id);
        editor.putString(makePrefKey(appWidgetId, DbGateway.COLUMN_NAME), soundRecord.name);
        editor.putString(makePrefKey(appWidgetId, DbGateway.COLUMN_SOUND_FILENAME), soundRecord.soundFilename);
        editor.putString(makePrefKey(appWidgetId, DbGateway.COLUMN_IMAGE_FILENAME), soundRecord.imageFilename);
        editor.putBoolean(makePrefKey(appWidgetId, DbGateway.COLUMN_IS_LOOPED), soundRecord.isLooped);
        editor.commit();
    }

    public static SoundRow loadWidgetPrefs(Context context, int appWidgetId) {
        SoundRow soundRecord = new SoundRow();

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 marks a widget without saved preferences
        soundRecord.id = prefs.getInt(makePrefKey(appWidgetId, DbGateway.COLUMN_ID), -1);
        // When no id is saved, the other fields are never read and the caller gets null instead of
        // a record filled with defaults.
        if (soundRecord.id == -1) {
            return null;
        }
        soundRecord.name = prefs.getString(makePrefKey(appWidgetId, DbGateway.COLUMN_NAME), "");
        soundRecord.imageFilename = prefs.getString(makePrefKey(appWidgetId, DbGateway.COLUMN_IMAGE_FILENAME), "");
        soundRecord.soundFilename = prefs.getString(makePrefKey(appWidgetId, DbGateway.COLUMN_SOUND_FILENAME), "");
        soundRecord.isLooped = prefs.getBoolean(makePrefKey(appWidgetId, DbGateway.COLUMN_IS_LOOPED), false);
        return soundRecord;
    }

    /**
     * Joins the prefix, the widget id and the column name with no separator, so widget 7 gets keys
     * starting with "prefix_7" and its fields stay apart from those of other widgets.
     */
    private static String makePrefKey(int appWidgetId, String name) {
        return PREF_PREFIX_KEY + appWidgetId + name;
    }

}
