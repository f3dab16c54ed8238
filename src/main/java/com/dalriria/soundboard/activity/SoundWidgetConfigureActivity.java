/*
 * Lets the user pick the sound for a new home-screen widget. Every sound from the database is
 * listed by name, and a tap saves that sound under the widget id, draws the widget with it and
 * returns RESULT_OK carrying the id. Until then the result is RESULT_CANCELED, so leaving without
 * a pick cancels the widget.
 */
package com.dalriria.soundboard.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.dalriria.soundboard.SoundboardApplication;
import com.dalriria.soundboard.data.DbGateway;
import com.dalriria.soundboard.data.SoundRow;
import com.dalriria.soundboard.widget.SoundWidgetPreferences;
import com.dalriria.soundboard.widget.SoundWidgetProvider;

/**
 * The widget's configure activity: lists the sounds, and the one picked is saved for the widget
 * and shown on it.
 */
public class SoundWidgetConfigureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving without a pick cancels the widget.
        setResult(RESULT_CANCELED);
        // If the launching intent has no id extra, INVALID_APPWIDGET_ID is used.
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        SoundboardApplication application = (SoundboardApplication) getApplication();
        DbGateway dbGateway = application.getDbGateway();
        dbGateway.applicationInit(application);
        final Cursor cursor = dbGateway.selectSounds(DbGateway.Selection.ALL);

        ListView list = new ListView(this);
        // The one-line system layout shows the name column in text1; SimpleCursorAdapter needs an
        // _id column in the cursor.
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{DbGateway.COLUMN_NAME}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shares this cursor, so moving it to the tapped position is what lets
                // SoundRow read that row.
                cursor.moveToPosition(position);
                SoundRow sound = SoundRow.fromCursor(cursor);
                SoundWidgetPreferences.saveWidgetPrefs(SoundWidgetConfigureActivity.this, appWidgetId, sound);
                SoundWidgetProvider.updateWidget(SoundWidgetConfigureActivity.this,
                        AppWidgetManager.getInstance(SoundWidgetConfigureActivity.this), appWidgetId, sound, 1);
                // The host reads the widget id from the result intent to keep the widget.
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                finish();
            }
        });
        setContentView(list);
    }
}
