package com.dalriria.soundboard.utilities;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by name; a missing column throws.
 */
public class CursorUtilities {

    private CursorUtilities() {
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
