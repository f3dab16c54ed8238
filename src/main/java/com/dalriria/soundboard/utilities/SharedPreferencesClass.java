package com.dalriria.soundboard.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * <p>
 * SharedPreferencesClass manages saving, retrieving and deleting values stored
 * in the app's "prefs" SharedPreferences file.
 * </p>
 */
public class SharedPreferencesClass {

    /**
     * getPrefs() returns a SharedPreferences object
     *
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getPrefs(Context context) {
        // Every helper in this class shares this one private "prefs" file, so keys from different
        // features must not collide.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /*
     * insertStr() insert string in a SharedPreferences with key value pair
     */
    public static void insertStr(Context context, String key, String value) {
        SharedPreferences.Editor prefsPrivateEditor = getPrefs(context).edit();
        prefsPrivateEditor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // this call does not block.
        prefsPrivateEditor.apply();
    }

    public static void insertBool(Context context, String key, boolean value) {
        SharedPreferences.Editor prefsPrivateEditor = getPrefs(context).edit();
        prefsPrivateEditor.putBoolean(key, value);
        prefsPrivateEditor.apply();
    }

    public static void insertStringSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor prefsPrivateEditor = getPrefs(context).edit();
        // Unlike the other setters, commit() blocks the calling thread until the set is written to
        // disk.
        prefsPrivateEditor.putStringSet(key, value).commit();
    }

    /*
     * getStr() returns string while giving a key, "no" if it is not stored
     */
    public static String getStr(Context context, String key) {

        // A stored value of "no" cannot be told apart from a missing key.
        return getPrefs(context).getString(key, "no");
    }

    public static boolean retriveBool(Context context, String key) {

        // A missing key reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static Set<String> getStringSet(Context context, String key) {

        // Returns null when nothing is stored under the key.
        return getPrefs(context).getStringSet(key, null);
    }


    /*
     * deleteData() Delete data by the key given
     */
    public static void deleteData(Context context, String key) {
        SharedPreferences settings = getPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }
}
