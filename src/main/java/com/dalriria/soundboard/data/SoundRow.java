/*
 * Holds one sound's values, built either from a Cursor on a sounds-table row or from a Bundle
 * written by toBundle, so a sound can be passed between Android components and rebuilt. Both paths
 * use the DbGateway column names as keys. Equality and hashing use only soundFilename, so two rows
 * with the same sound file are equal in sets and maps even when their ids differ.
 */
package com.dalriria.soundboard.data;

import android.database.Cursor;
import android.os.Bundle;

import com.dalriria.soundboard.utilities.CursorUtilities;

public class SoundRow {

    public int id;
    public boolean isLooped;
    public boolean isFavorite;
    public String name;
    public String imageFilename;
    public String soundFilename;
    public int blockedType;
    /**
     * isDownloading, type and touchState are not filled by either constructor or written by
     * toBundle, so a rebuilt row starts them at false or 0.
     */
    public boolean isDownloading = false;
    public int type;
    public boolean touchState;

    public static SoundRow fromCursor(Cursor cursor) {
        return new SoundRow(cursor);
    }

    public static SoundRow fromBundle(Bundle bundle) {
        return new SoundRow(bundle);
    }

    public SoundRow() { }

    private SoundRow(Cursor cursor) {

        id = CursorUtilities.getInt(cursor, DbGateway.COLUMN_ID);
        name = CursorUtilities.getString(cursor, DbGateway.COLUMN_NAME);
        imageFilename = CursorUtilities.getString(cursor, DbGateway.COLUMN_IMAGE_FILENAME);
        soundFilename = CursorUtilities.getString(cursor, DbGateway.COLUMN_SOUND_FILENAME);
        // Only a stored 1 makes isLooped true.
        isLooped = CursorUtilities.getInt(cursor, DbGateway.COLUMN_IS_LOOPED) == 1;
        // isFavorite depends on whether ZISFAVORITE is NULL, not on its value: 0 and 1 both give
        // true, and only NULL gives false.
        isFavorite = !cursor.isNull(cursor.getColumnIndexOrThrow(DbGateway.COLUMN_IS_FAVORITE));

        blockedType = CursorUtilities.getInt(cursor, DbGateway.COLUMN_BLOCKED_TYPE);
    }

    /**
     * Reads the keys toBundle writes; a missing key yields 0, false or null.
     */
    private SoundRow(Bundle bundle) {
        id = bundle.getInt(DbGateway.COLUMN_ID);
        isLooped = bundle.getBoolean(DbGateway.COLUMN_IS_LOOPED);
        isFavorite = bundle.getBoolean(DbGateway.COLUMN_IS_FAVORITE);

        name = bundle.getString(DbGateway.COLUMN_NAME);
        imageFilename = bundle.getString(DbGateway.COLUMN_IMAGE_FILENAME);
        soundFilename = bundle.getString(DbGateway.COLUMN_SOUND_FILENAME);

        blockedType = bundle.getInt(DbGateway.COLUMN_BLOCKED_TYPE);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof SoundRow))
            return false;
        SoundRow sr = (SoundRow) o;
        // we are the same when the filename is the same
        return soundFilename.equals(sr.soundFilename);
    }

    /**
     * Hashes the same field that equals compares, which keeps equal rows consistent in hashed
     * collections; soundFilename must be non-null here and in equals.
     */
    @Override
    public int hashCode() {
        return soundFilename.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("id = ").append(id);
        sb.append(", ");
        sb.append("soundFilename = ");
        sb.append(soundFilename);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Stores the fields the Bundle constructor reads under the column-name keys, so
     * fromBundle(toBundle()) restores them, apart from the three fields that have no key.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt(DbGateway.COLUMN_ID, id);
        bundle.putBoolean(DbGateway.COLUMN_IS_LOOPED, isLooped);
        bundle.putBoolean(DbGateway.COLUMN_IS_FAVORITE, isFavorite);

        bundle.putString(DbGateway.COLUMN_NAME, name);
        bundle.putString(DbGateway.COLUMN_IMAGE_FILENAME, imageFilename);
        bundle.putString(DbGateway.COLUMN_SOUND_FILENAME, soundFilename);

        bundle.putInt(DbGateway.COLUMN_BLOCKED_TYPE, blockedType);

        return bundle;

    }
}
