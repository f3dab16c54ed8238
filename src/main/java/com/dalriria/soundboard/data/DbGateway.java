/*
 * Reads and updates the soundboard's SQLite data: a sounds table, whose BLOCKED_TYPE column
 * decides which rows selectSounds lists, and a locked table of sid entries. The lock and unlock
 * methods that rewrite BLOCKED_TYPE run their update inside a transaction that is ended in
 * finally, so a SQLiteException rolls the change back; most of them then return false, and two
 * swallow the exception. newServerDBEntry_SoundTable appends new sounds and adds one locked row
 * per sound, numbered on from the last sound _id. selectSounds reads an extra filter from the
 * application object, so applicationInit must run first, and callers close any Cursor they get
 * back.
 */
package com.dalriria.soundboard.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dalriria.soundboard.SoundboardApplication;
import com.dalriria.soundboard.activity.SoundboardActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class DbGateway {

    private static final String TAG = DbGateway.class.getSimpleName();

    /**
     * Gets one row per sound added by newServerDBEntry_SoundTable, keyed by sid; getCursorLockedID
     * reads only rows with sid above 0, and deleteCurrentLockedID sets sid to 0 to take a row out
     * of that set.
     */
    public static String TABLE_FAVORITES = "ZFAVORITES";
    public static String TABLE_LOCKED = "ZLOCKED";
    public static String COLUMN_ID = "_id";
    public static  String COLUMN_ROW_ID = "ROW_ID";
    public static String COLUMN_SOUND_ID = "SOUND_ID";
    public static String COLUMN_NAME = "ZNAME";
    public static String COLUMN_IMAGE_FILENAME = "ZBUTTONPATH";
    public static String COLUMN_SOUND_FILENAME = "ZSOUNDPATH";
    public static String COLUMN_IS_LOOPED = "ZISLOPPING";

    public static String TABLE_SOUNDS = "ZSOUNDSPATHEX";
    /**
     * BLOCKED_TYPE values as this class uses them: 0 is unlocked, lockCurrentDaySounds sets 1,
     * selectSounds lists any value below 2, and removeSourceIcon clears negative values while
     * unlockallDaysSounds leaves them.
     */
    public static String COLUMN_BLOCKED_TYPE = "BLOCKED_TYPE";
    public static String TABLE_LOCKED_SID = "sid";

    public static String TABLE_LOCKED_ID = "id";

    public static String COLUMN_IS_FAVORITE = "ZISFAVORITE";

    /**
     * Category flag columns: selectSounds returns all of them, and newServerDBEntry_SoundTable
     * sets to 1 the one named by an item's sound type.
     */
    public static String COLUMN_IS_Tauntsounds="Tauntsounds";
    public static String COLUMN_IS_Weaponssounds= "Weaponssounds";
    public static String COLUMN_IS_Crudesounds="Crudesounds";
    public static String COLUMN_IS_Horrorsounds= "Horrorsounds";
    public static String COLUMN_IS_Sportssounds="Sportssounds";
    public static String COLUMN_IS_Kidssounds= "Kidssounds";
    public static String COLUMN_IS_Entertainmentsounds="Entertainmentsounds";
    public static String COLUMN_IS_Musicsounds= "Musicsounds";
    public static String COLUMN_IS_Soundeffectsounds="Soundeffectsounds";
    public static String COLUMN_IS_Animalsounds= "Animalsounds";
    public static String COLUMN_IS_Allsounds="Allsounds";

    /**
     * Set by applicationInit; selectSounds puts its universal_query into every filter it builds,
     * so this must be set before any query.
     */
    public SoundboardApplication application_frm_main;
    private final SQLiteDatabase db;

    public DbGateway(SQLiteDatabase db) {
        this.db = db;

    }
    /**
     * Sets BLOCKED_TYPE to 0 for the rows whose _id is in str, one id per placeholder, and the
     * where clause has five placeholders. A SQLiteException is swallowed, and because
     * setTransactionSuccessful was not reached, endTransaction rolls the update back.
     */
    public void alreadyUnlockedSounds(String str[]){
        String unlocked="0";
        db.beginTransaction();
        try
        {
            ContentValues contentvalues=new ContentValues();
            contentvalues.put(COLUMN_BLOCKED_TYPE,unlocked);
            db.update(TABLE_SOUNDS,contentvalues,COLUMN_ID+" IN (?,?,?,?,?)",str);
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
        }
        finally {
            db.endTransaction();
        }

    }



    public void applicationInit(SoundboardApplication fc) {
        this.application_frm_main = fc;
    }

    public void deleteCurrentLockedID(String str[])
    {   db.beginTransaction();
        try
        {
            ContentValues contentvalues=new ContentValues();
            contentvalues.put(TABLE_LOCKED_SID,"0");
            // Arrays.toString turns {"3","7"} into "[3, 7]", and the two replaces give "(3, 7)"
            // for the IN list; the values go into the SQL text unchanged.
            String idList=Arrays.toString(str);
            idList=idList.replace("[","(");
            idList=idList.replace("]",")");
            String selectQuery = "update " + TABLE_LOCKED + " set " + TABLE_LOCKED_SID + " = 0 WHERE " + TABLE_LOCKED_SID + " IN " + idList;

            db.execSQL(selectQuery);
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
        }
        finally
        {   db.endTransaction();
        }
    }
    /**
     * Returns rows whose sid is above 0, limited to the given limit when count is true and to 5 otherwise.
     * The caller must close the cursor.
     */
    public Cursor getCursorLockedID(Boolean count,int limit)
    {   String str[]={"0"};
        try
        {
            String columns[] = new String[] {TABLE_LOCKED_ID, TABLE_LOCKED_SID};
            String selection = TABLE_LOCKED_SID + "> ?";
            if(count)
            {
                return db.query(TABLE_LOCKED, columns, selection, str, null, null, null, String.valueOf(limit));

            }
            else
            {
                return db.query(TABLE_LOCKED, columns, selection, str, null, null, null, "5");
            }
        }
        catch (SQLiteException e)
        {
            throw e;
        }
    }

    /**
     * Returns the highest _id in the sounds table. With a descending sort and a limit of 1, the
     * single row is both first and last. The table needs at least one row, because getInt on an
     * empty cursor throws.
     */
    public int getLastRowId()
    {

        String columns[] = new String[] {COLUMN_ID};
        String sortOrder = COLUMN_ID+" DESC";
        Cursor cursor = db.query(TABLE_SOUNDS,columns,null, null , null,null,sortOrder ,"1");
        cursor.moveToLast();
        int last_row_id=cursor.getInt(0);
        cursor.close();
        return  last_row_id;

    }

    /**
     * Counts rows with BLOCKED_TYPE above 0 and returns true only when there are none, so negative
     * values count as unlocked here. A SQLiteException gives false, and finally still ends the
     * transaction.
     */
    public boolean isAllSoundsareUnlocked()
    {
        db.beginTransaction();
        int count;
        try
        {
            String selectQuery = "SELECT  * FROM ZSOUNDSPATHEX WHERE BLOCKED_TYPE > 0 ";
            Cursor cursor = db.rawQuery(selectQuery,null);
            count = cursor.getCount();
            cursor.close();
            db.setTransactionSuccessful();
        }
        catch(SQLiteException e)
        {
            return false;
        }
        finally {
            db.endTransaction();
        }
        return count == 0;
    }

    /**
     * Locks the rows whose _id values are in str by setting BLOCKED_TYPE to 1. It takes the same
     * five placeholders as alreadyUnlockedSounds and rolls back silently on a SQLiteException.
     */
    public void lockCurrentDaySounds(String str[] ) {
        String locked="1";
        db.beginTransaction();

        try {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(COLUMN_BLOCKED_TYPE, locked);
            db.update(TABLE_SOUNDS, contentvalues, COLUMN_ID + " IN (?,?,?,?,?)", str);
            db.setTransactionSuccessful();
        }
        catch(SQLiteException e) {

        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a locked row with sid = lastID, and CONFLICT_REPLACE first deletes any row that
     * clashes on a unique constraint. It opens no transaction of its own, so when
     * newServerDBEntry_SoundTable calls it, the insert commits or rolls back with that batch.
     */
    public boolean newServerDBEntry_LockedTable(int lastID)
    {
        try
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(TABLE_LOCKED_SID, lastID);
            db.insertWithOnConflict(TABLE_LOCKED, null, contentvalues, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        }
        catch (SQLiteException e)
        {
            return false;
        }
    }

    /**
     * Adds every item in one transaction, with a matching locked row per item. Each locked sid is
     * the previous highest _id plus one per insert: with a last _id of 40 and two items, sids 41
     * and 42 are written. getLastRowId runs before beginTransaction and needs a non-empty table.
     */
    public boolean newServerDBEntry_SoundTable(ArrayList<serverItemModel> serverItems)
    {
        int i = 0;
        try
        {
            int lastId = getLastRowId();
            db.beginTransaction();
            while(i < serverItems.size())
            {
                serverItemModel server_item = serverItems.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_NAME, server_item.getZNAME());
                contentValues.put(COLUMN_IMAGE_FILENAME, server_item.getZBUTTONPATH());
                contentValues.put(COLUMN_SOUND_FILENAME, server_item.getZSOUNDPATH());
                // soundType is used as a column name, so it must name a column of the sounds
                // table. An unknown name makes the insert throw SQLiteException, and the method
                // returns false.
                contentValues.put(server_item.getSoundType(), 1);
                contentValues.put(COLUMN_IS_LOOPED, server_item.getZISLOPPING());
                db.insertWithOnConflict(TABLE_SOUNDS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                lastId++;
                newServerDBEntry_LockedTable(lastId);
                i++;
            }
            db.setTransactionSuccessful();
            // The transaction is ended here rather than in finally, so on the failure path the
            // catch block has to end it.
            db.endTransaction();
            return true;
        }
        catch (SQLiteException e)
        {
            // A failed insert ends the open transaction, which rolls the batch back.
            if (db.inTransaction())
                db.endTransaction();
            return false;
        }

    }


        /**
         * Sets BLOCKED_TYPE to 0 for row id only when its value is negative. A row that is
         * unlocked, locked or absent is left alone, and true is still returned.
         */
        public boolean removeSourceIcon(int id)
    {
        db.beginTransaction();
        try {
            String str = "update " + TABLE_SOUNDS + " set " + COLUMN_BLOCKED_TYPE + " = 0 WHERE " + COLUMN_BLOCKED_TYPE + " < 0 AND " + COLUMN_ID + " = " + id;
            db.execSQL(str);
            db.setTransactionSuccessful();
        }
        catch (SQLiteException e) {
            return false;
        }
        finally
        {   db.endTransaction();
        }
        return true;

    }
    public Cursor selectSounds(Selection selection)
    {
        // Same as the two-argument form with no name search.
        return selectSounds(selection, null);
    }

    public Cursor selectSounds(Selection selection, String universal_query)
    {
        try
        {
            // Sorts by name, ignoring case, when SoundboardActivity.IsSorted is set; a null order
            // leaves row order to SQLite.
            String sortOrder = SoundboardActivity.IsSorted ? COLUMN_NAME + " COLLATE NOCASE ASC" : null;
            String [] projection={COLUMN_ID,COLUMN_NAME,COLUMN_IMAGE_FILENAME,COLUMN_SOUND_FILENAME,
                    COLUMN_IS_LOOPED,COLUMN_IS_FAVORITE,COLUMN_BLOCKED_TYPE,COLUMN_IS_Tauntsounds,
                    COLUMN_IS_Weaponssounds,COLUMN_IS_Crudesounds,COLUMN_IS_Horrorsounds,
                    COLUMN_IS_Sportssounds,COLUMN_IS_Kidssounds,COLUMN_IS_Entertainmentsounds,
                    COLUMN_IS_Musicsounds,COLUMN_IS_Soundeffectsounds,COLUMN_IS_Animalsounds,
                    COLUMN_IS_Allsounds
            };
            String selectQuery = null;
            String[] selectionArgs = null;

            if (universal_query == null || universal_query.length() == 0)
            {
                // Default filter: rows with BLOCKED_TYPE below 2, so 0, 1 and negative values are
                // listed, further limited by the application's universal_query clause pasted into
                // the SQL.
                selectQuery = COLUMN_BLOCKED_TYPE + "< ?" +"and ("+application_frm_main.universal_query+")";
                selectionArgs = new String[]{"2"};
            }

            else
            {
                // With search text, the name must contain it anywhere: "dog" binds "%dog%", and
                // any % or _ in the text still act as LIKE wildcards.
                selectQuery = COLUMN_BLOCKED_TYPE + "<? and " + COLUMN_NAME + " LIKE ?" + "and (" +application_frm_main.universal_query +")";

                selectionArgs = new String[]{String.valueOf(2), "%" + universal_query + "%"};
            }

            // FAVORITES_ONLY replaces the whole filter, dropping both the BLOCKED_TYPE limit and
            // the name search, so only ZISFAVORITE = 1 and the universal clause apply.
            if (selection == Selection.FAVORITES_ONLY) {
                selectQuery = COLUMN_IS_FAVORITE + "= ?"+"and ("+ application_frm_main.universal_query+")";
                selectionArgs = new String[]{"1"};

                return db.query(TABLE_SOUNDS, projection, selectQuery, selectionArgs, null, null, sortOrder);

            }
            return db.query(TABLE_SOUNDS, projection, selectQuery, selectionArgs, null, null, sortOrder);

        }
        catch (SQLiteException e) {
            throw  e;
        }

    }

    /**
     * isFavorite true marks the sound as a favorite and false clears it. Rows are matched by name, so
     * every row sharing that name changes.
     */
    public boolean setFavorite(int id, boolean isFavorite, String name)
    {
        try
        {
            if (isFavorite) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_IS_FAVORITE, 1);
                // String.valueOf turns a null name into the text "null", which the update then
                // matches literally.
                db.update(TABLE_SOUNDS, contentValues, COLUMN_NAME + "=?", new String[]{String.valueOf(name)});
            }
            else
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_IS_FAVORITE, 0);
                db.update(TABLE_SOUNDS, contentValues, COLUMN_NAME +"=?", new String[]{String.valueOf(name)});
            }

        }
        catch(SQLiteException e) {
            return false;
        }
        return true;
    }

    /**
     * Sets BLOCKED_TYPE to 0 on every row, negative values included.
     */
    public boolean unlockAllSounds()
    {
        db.beginTransaction();

        try
        {
            String str = "update " + TABLE_SOUNDS + " set " + COLUMN_BLOCKED_TYPE + " = 0";
            db.execSQL(str);
            db.setTransactionSuccessful();
        }
        catch(SQLiteException e) {
            return false;
        }
        finally
        {   db.endTransaction();
        }
        return true;

    }

    /**
     * With count true, unlocks the rows whose _id is in str, building the IN list as
     * deleteCurrentLockedID does. With count false, str is ignored and every row at BLOCKED_TYPE 1
     * is unlocked.
     */
    public boolean unlockCurrentDaySounds(Boolean count,String str[]) {
        db.beginTransaction();
        try
        {
            if(count)
            {
                String idList=Arrays.toString(str);
                idList=idList.replace("[","(");
                idList=idList.replace("]",")");
                String selectQuery = "update " + TABLE_SOUNDS + " set " + COLUMN_BLOCKED_TYPE + " = 0 WHERE " + COLUMN_ID + " IN " + idList;
                db.execSQL(selectQuery);

            }
            else
            {
                String str1 = "update " + TABLE_SOUNDS + " set " + COLUMN_BLOCKED_TYPE + " = 0 WHERE " + COLUMN_BLOCKED_TYPE + " = 1";
                db.execSQL(str1);
            }

            db.setTransactionSuccessful();
        }
        catch(SQLiteException e) {
            return false;
        }
        finally
        {   db.endTransaction();
        }
        return true;

    }

    /**
     * Does no database work and always returns true.
     */
    public boolean unlockSound()
    {
        return true;
    }

    /**
     * Resets any positive BLOCKED_TYPE to 0 and leaves negative values in place for
     * removeSourceIcon.
     */
    public boolean unlockallDaysSounds()
    {
        db.beginTransaction();
        try
        {
            String str = "update " + TABLE_SOUNDS + " set " + COLUMN_BLOCKED_TYPE + " = 0 WHERE " + COLUMN_BLOCKED_TYPE + " > 0";
            db.execSQL(str);
            db.setTransactionSuccessful();
        }
        catch(SQLiteException e) {
            return false;
        }
        finally
        {   db.endTransaction();
        }
        return true;

    }

    /**
     * selectSounds checks only for FAVORITES_ONLY, so ALL and REWARDS_ONLY give the same rows.
     */
    public enum Selection
    {
        ALL,
        FAVORITES_ONLY,
        REWARDS_ONLY;
    }

}
