package com.dalriria.soundboard;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalriria.soundboard.audio.LoopsPlayer;
import com.dalriria.soundboard.audio.SingleShotPlayer;
import com.dalriria.soundboard.data.DbCreationHelper;
import com.dalriria.soundboard.data.DbGateway;
import com.dalriria.soundboard.utilities.SharedPreferencesClass;

import java.io.IOException;

/**
 * Holds what the app's screens share: the database, the two players and the SQL condition of
 * the board, built from the categories that are switched on.
 */
public class SoundboardApplication extends Application {
    private static final String TAG = "SoundboardApplication";

    public static DisplayImageOptions imgDisplayOptions;

    /**
     * The category columns in top-bar order; each is also the preference key of its switch.
     */
    public final String[] sound_types_db = {
            DbGateway.COLUMN_IS_Tauntsounds, DbGateway.COLUMN_IS_Weaponssounds,
            DbGateway.COLUMN_IS_Crudesounds, DbGateway.COLUMN_IS_Horrorsounds,
            DbGateway.COLUMN_IS_Sportssounds, DbGateway.COLUMN_IS_Kidssounds,
            DbGateway.COLUMN_IS_Entertainmentsounds, DbGateway.COLUMN_IS_Musicsounds,
            DbGateway.COLUMN_IS_Soundeffectsounds, DbGateway.COLUMN_IS_Animalsounds};
    public String[] sound_types_name;
    public final StringBuilder universal_query = new StringBuilder();
    public String universal_query_allsounds;

    private DbGateway dbGateway;
    private final SingleShotPlayer playerForSingleShots = new SingleShotPlayer();
    private final LoopsPlayer playerForLoops = new LoopsPlayer();

    @Override
    public void onCreate() {
        super.onCreate();
        sound_types_name = getResources().getStringArray(R.array.sound_types_name);
        // On the first start every category is switched on.
        if (!SharedPreferencesClass.getPrefs(this).contains(sound_types_db[0])) {
            for (String key : sound_types_db) {
                SharedPreferencesClass.insertBool(this, key, true);
            }
        }
        updateQueryValue();
        imgDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Rebuilds the board's condition as "A=1 or B=1 ..." from the switched-on categories; with
     * none on, no row meets it.
     */
    public void updateQueryValue() {
        StringBuilder query = new StringBuilder();
        for (String key : sound_types_db) {
            if (SharedPreferencesClass.retriveBool(this, key)) {
                query.append(query.length() == 0 ? "" : " or ").append(key).append("=1");
            }
        }
        universal_query_allsounds = query.length() == 0 ? "0" : query.toString();
        universal_query.setLength(0);
        universal_query.append(universal_query_allsounds);
    }

    /**
     * Installs the bundled database on the first call; a fresh copy takes over the favourites and
     * reward states of an older db_v26 file, which is then removed.
     */
    public synchronized DbGateway getDbGateway() {
        if (dbGateway == null) {
            DbCreationHelper helper = new DbCreationHelper(this);
            try {
                if (helper.createDbFromAssets()) {
                    helper.checkOlderDbFromAssets();
                    helper.copyOlderRewardsFromAssets();
                    helper.removeOlderDB();
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to copy the database", e);
            }
            dbGateway = new DbGateway(helper.openDb());
        }
        return dbGateway;
    }

    public SingleShotPlayer getPlayerForSinge() {
        return playerForSingleShots;
    }

    public LoopsPlayer getPlayerForLoops() {
        return playerForLoops;
    }
}
