/*
 * Copies a SQLite database bundled in the app's assets into the app's database folder when that
 * file is missing, and carries user data from an older database file into it. createDbFromAssets
 * tests whether the current file opens; if not, it lets the helper create an empty file at that
 * path and overwrites it with the asset's bytes. checkOlderDbFromAssets and
 * copyOlderRewardsFromAssets read rows from the older file into two parallel list fields, then
 * write them by sound name into the current file inside one transaction each. removeOlderDB
 * deletes the older file, after which both carry-over methods find nothing to read.
 */
package com.dalriria.soundboard.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.dalriria.soundboard.utilities.StreamUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This is a helper to create database from asset
 * 
 */
public class DbCreationHelper extends SQLiteOpenHelper {
	private final Context context;
	private static final String TAG = "DbCreationHelper";
	private static final String DB_FILENAME = "db_v27.sqlite";
	private static final String DB_Older_FILENAME = "db_v26.sqlite";
	
	private static final int DATABASE_VERSION = 1;
	/**
	 * Set by isDbExists to the current file's stored version; stays -1 if the file never opened.
	 */
	private int currentDBVersion = -1;
	/**
	 * Parallel lists: index i in both describes the same older row. checkOlderDbFromAssets fills
	 * the first with row ids, copyOlderRewardsFromAssets with BLOCKED_TYPE values; the writes
	 * match rows by name only.
	 */
	private ArrayList<Integer> favoritesIdsList = new ArrayList<Integer>();
	private  ArrayList<String> favoritesNameList = new ArrayList<String>();
	
	public static String TABLE_LOCKED_SID="sid",TABLE_LOCKED_ID="id",TABLE_LOCKED="ZLOCKED";
	
	
	
	public static String TABLE_SOUNDS = "ZSOUNDSPATHEX", COLUMN_NAME = "ZNAME", COLUMN_ID = BaseColumns._ID,
					COLUMN_IMAGE_FILENAME ="ZBUTTONPATH", COLUMN_SOUND_FILENAME="ZSOUNDPATH",
					COLUMN_IS_LOOPED="ZISLOPPING", COLUMN_IS_FAVORITE ="ZISFAVORITE",COLUMN_ROW_ID = "ROW_ID",
					COLUMN_BLOCKED_TYPE="BLOCKED_TYPE";
    public static String TABLE_FAVORITES="ZFAVORITES";
	public static String COLUMN_SOUND_ID ="SOUND_ID";
	
	/**
	 * Constructor
	 * @param context used to store the context
	 */
	public DbCreationHelper( Context context ) {
		// With version 1 and empty onCreate and onUpgrade, the helper builds no schema; all tables
		// come from the asset file copied over the helper's file.
		super(context, DB_FILENAME, null, DATABASE_VERSION);
		this.context = context;
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public boolean createDbFromAssets() throws IOException {
		// Returns true only when the asset was copied, so the caller can tell a first install from
		// an existing file.
		boolean dbExists = isDbExists();
		
		if (dbExists==false) {
			// By calling this method an empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getWritableDatabase().close();
			// An IOException from the copy is passed to the caller.
			copyDb();
		}
		return !dbExists;
	}
	
	/**
	 * Copies our database from the local assets-folder to the just created empty database in the system folder,
	 * from where it can be accessed and handled. This is done by transferring ByteStream.
	 */
	private void copyDb() throws IOException {
		// The nested try/finally closes the output before the input, and closes the input even if
		// opening the output file throws.
		InputStream myInput = context.getAssets().open(DB_FILENAME);
		try {
			String outFileName = getAbsoluteDbPath( context );
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				StreamUtilities.copy(myInput, myOutput);
			} finally {
				myOutput.close();
			}
		} finally {
			myInput.close();
		}
	}
	
	/**
	 * Check if the database is already existing to prevent re-copying.
	 * If it exists it will open the local database and read its version.
	 */
	private boolean isDbExists() {
		SQLiteDatabase checkDb = null;
		String path = getAbsoluteDbPath( context );
		try {
			// A missing or unreadable file makes openDatabase throw SQLiteException, which is
			// treated as not existing.
			checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			currentDBVersion = checkDb.getVersion();
		} catch(SQLiteException e) {
			checkDb = null;
		}
		
		if( checkDb != null ) {
			checkDb.close();
			return true;
		} else {
			return false;
		}
	}
	
	private static String getAbsoluteDbPath(Context context) {
		// The same file the helper opens as DB_FILENAME, so the copy overwrites the file
		// getWritableDatabase created.
		return context.getDatabasePath(DB_FILENAME).getPath();
	}
	
	/**
	 * Opens the copied database without localized collators.
	 */
	public SQLiteDatabase openDb() {
		// Without OPEN_READONLY this opens read-write and skips the localized collator; the caller
		// must close the returned database.
		return SQLiteDatabase.openDatabase(
				getAbsoluteDbPath(context), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	//-----Upgrade Scenario----- 
	
	public boolean checkOlderDbFromAssets(){
		boolean olderDbExists = isOlderDbExists();
		boolean dbExists = olderDbExists;
		String[] columns =null;
		Cursor cursor =null;
		// Favorites are read only when the older file opens.
		if (dbExists==true) {
			try{
				String path2 = getOlderAbsoluteDbPath( context );
				SQLiteDatabase checkDb2 = SQLiteDatabase.openDatabase(path2, null, SQLiteDatabase.OPEN_READONLY);
			
				
				columns = new String[] {
						COLUMN_ID,
						COLUMN_NAME,
						COLUMN_BLOCKED_TYPE};
				
				// Selects rows whose ZISFAVORITE is 1; only _id and ZNAME are read from the
				// result.
				cursor = checkDb2.query(
						TABLE_SOUNDS,
						columns,
						COLUMN_IS_FAVORITE+"=1",
						null,
						null, // group the rows
						null, // filter by row groups
						null ); // sort order
				// With zero rows getCount is 0, so the loop body never runs; otherwise it walks
				// rows until isLast.
				cursor.moveToFirst();
				for(int i =0;i<cursor.getCount();i++){
					favoritesIdsList.add(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
					String name =cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					favoritesNameList.add(name);
					if(cursor.isLast())
						break;
					else
						cursor.moveToNext();
				}
				cursor.close();
				checkDb2.close();
				
			
			} catch( SQLiteException e ) {
				// A query failure is only logged; rows already added stay in the lists and are
				// still written below.
				e.printStackTrace();
				
			}
			// Forced false so the write step runs whether or not the older file was found.
			dbExists= false;
		}
		if(!dbExists){
			
			// Creates an empty file at the current path if none exists, so the read-write open
			// below has a file to open.
			this.getWritableDatabase().close();
			if(favoritesIdsList.size()>0){
				SQLiteDatabase mDataBase = SQLiteDatabase.openDatabase(getAbsoluteDbPath( context), null, SQLiteDatabase.OPEN_READWRITE);
				String[] arrArg=null;
				mDataBase.beginTransaction();
				for(int i =0;i<favoritesIdsList.size();i++){
					// Matching uses ZNAME, not the older id: an older row named "Bell" with
					// ZISFAVORITE 1 sets ZISFAVORITE to 1 on every current row named "Bell".
					arrArg= new String[] {String.valueOf(favoritesNameList.get(i))};
					String whereCluse=COLUMN_NAME+"=?";
					
					ContentValues cv = new ContentValues();
					cv.put(COLUMN_IS_FAVORITE,1);
					
					try{
						mDataBase.update(TABLE_SOUNDS, cv, whereCluse, arrArg);
						
					}
					catch( SQLiteException e ) {
						// A failed update is logged and the loop continues; the transaction is
						// still marked successful, so the other updates commit.
						Log.i("Unable","Unable to update db");
					}
				}
				mDataBase.setTransactionSuccessful();
				mDataBase.endTransaction();
				mDataBase.close();
				
				
				
			}
		}
		
		return olderDbExists;
	}
	
	
	public boolean copyOlderRewardsFromAssets(){
		boolean olderDbExists = isOlderDbExists();
		boolean dbExists = olderDbExists;
		
		if (dbExists==true) {
			
			// Cleared first so entries left by checkOlderDbFromAssets are not written here as
			// blocked types.
			if(favoritesIdsList.size()>0)
				favoritesIdsList.removeAll(favoritesIdsList);
			if(favoritesNameList.size()>0)
				favoritesNameList.removeAll(favoritesNameList);
			
			
			try{
				String path2 = getOlderAbsoluteDbPath( context );
				SQLiteDatabase checkDb2 = SQLiteDatabase.openDatabase(path2, null, SQLiteDatabase.OPEN_READONLY);
			
				
				String[] columns = new String[] {
						COLUMN_ID,
						COLUMN_NAME,
						COLUMN_BLOCKED_TYPE};
				// Reads older rows with _id 621 and above; the first list now holds each row's
				// BLOCKED_TYPE instead of its id.
				Cursor cursor =	checkDb2.query(
						TABLE_SOUNDS, 
						columns,
						 COLUMN_ID+">=621",
						null,
						null,  	null, 	null 	);
				
				cursor.moveToFirst();
				for(int i =0;i<cursor.getCount();i++){
					favoritesIdsList.add(cursor.getInt(cursor.getColumnIndex(COLUMN_BLOCKED_TYPE)));
					String name =cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					
					favoritesNameList.add(name);
					if(cursor.isLast())
						break;
					else
						cursor.moveToNext();
				}
				cursor.close();
				checkDb2.close();
	
			
			} catch( SQLiteException e ) {
				e.printStackTrace();
				
			}
			dbExists= false;
		}
		if(!dbExists){
			
			this.getWritableDatabase().close();
			if(favoritesIdsList.size()>0){
				SQLiteDatabase mDataBase = SQLiteDatabase.openDatabase(getAbsoluteDbPath( context), null, SQLiteDatabase.OPEN_READWRITE);
				String[] arrArg=null;
				mDataBase.beginTransaction();
				for(int i =0;i<favoritesIdsList.size();i++){
					arrArg= new String[] {String.valueOf(favoritesNameList.get(i))};
					String whereCluse=COLUMN_NAME+"=?";
					
					ContentValues cv = new ContentValues();
					// Copies the older BLOCKED_TYPE onto every current row with the same name.
					cv.put(COLUMN_BLOCKED_TYPE,favoritesIdsList.get(i));
					
					
					try{
						mDataBase.update(TABLE_SOUNDS, cv, whereCluse, arrArg);
						
					}
					catch( SQLiteException e ) {
						Log.i("Unable","Unable to update db");
					}
					
							// A blocked type of 0 also updates ZLOCKED: e.g. older "Bell" with
							// BLOCKED_TYPE 0 and current "Bell" at _id 700 sets sid to "0" on
							// ZLOCKED rows whose sid is "700".
							if(favoritesIdsList.get(i)==0){
								//update locked table
								//first find row id frm ZSoundPathEx table
								
								String[] columns = new String[] {
										COLUMN_ID,
										COLUMN_NAME};
								Cursor cursor =	mDataBase.query(
										TABLE_SOUNDS, 
										columns,
										 COLUMN_NAME+"=?",
										 new String[] { String.valueOf(favoritesNameList.get(i)) },
										null,  	null, 	null, 	null 	);
								cursor.moveToFirst();
								// When several current rows share the name, only the first
								// returned row's _id is used.
								if(cursor.getCount()>0){
									int id =cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
									
									try{
										cv = new ContentValues();
										cv.put(TABLE_LOCKED_SID,"0"); //lock
										mDataBase.update(TABLE_LOCKED, cv, TABLE_LOCKED_SID+"=?",new String[] {String.valueOf(id)});
									}
									catch( SQLiteException e ) {
										Log.i("Unable","Unable to update db");
									}
									
								}
								cursor.close();
							}
				}
				// Commits all updates made in the loop, including the ZLOCKED changes.
				mDataBase.setTransactionSuccessful();
				mDataBase.endTransaction();
				mDataBase.close();
				
			}
		}
		
		return olderDbExists;
		
	}
	
	
	
	/**
	 * Same open test as isDbExists, but against the older file and without reading its version.
	 */
	private boolean isOlderDbExists() {
		SQLiteDatabase checkDb = null;
		String path = getOlderAbsoluteDbPath( context );
		try {
			checkDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e) {
			checkDb = null;
		}
		
		if( checkDb != null ) {
			checkDb.close();
			return true;
		} else {
			return false;
		}
	}
	
	private static String getOlderAbsoluteDbPath(Context context) {
		return context.getDatabasePath(DB_Older_FILENAME).getPath();
	}
	/**
	 * Returns true when the older file opened before deleteDatabase was called; the result of
	 * deleteDatabase itself is not used.
	 */
	public boolean removeOlderDB(){
		boolean done= false;
		boolean dbExists = isOlderDbExists();
		
		if (dbExists==true) {
			context.deleteDatabase(DB_Older_FILENAME);
			done=true;
		}
		return done;
	}
	
}
