/*
 * Checks the home screen widget: configuring it, clicking it, deleting it, and the playback
 * service it drives. Sounds are read straight from the database through the sound helper. Widget
 * actions are sent as broadcasts or as service start commands, and their results are checked
 * through shadows: the activity result, started services, toasts and the loop player's state.
 * Before a sound's file is downloaded, clicking it from the widget or starting it through the
 * service shows the same not-downloaded toast.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.soundboard.activity.SoundWidgetConfigureActivity;
import com.dalriria.soundboard.data.DbGateway;
import com.dalriria.soundboard.data.SoundRow;
import com.dalriria.soundboard.service.AudioPlayerService;
import com.dalriria.soundboard.widget.SoundWidgetPreferences;
import com.dalriria.soundboard.widget.SoundWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class WidgetTest extends BoardTestBase {
    /**
     * Compared exactly with the toast text, doubled space included.
     */
    private static final String NOT_DOWNLOADED = "Please download sound in app  first to use in widgets.";

    /**
     * Initialises the database, selects the named sound and builds a SoundRow from the first
     * result row, which the cursor must be moved to before reading.
     */
    private static SoundRow sound(String name) {
        DbGateway db = app().getDbGateway();
        db.applicationInit(app());
        Cursor cursor = db.selectSounds(DbGateway.Selection.ALL, name);
        cursor.moveToFirst();
        return SoundRow.fromCursor(cursor);
    }

    @Test
    public void configuringAWidgetShowsTheChosenSound() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        int widgetId = widgets.createWidget(SoundWidgetProvider.class, R.layout.view_sound_widget);
        // The configure activity is found by querying the package for the configure action, so the
        // test also checks that it is registered. The intent carries the new widget id, as a
        // launcher's would.
        List<ResolveInfo> configure = app().getPackageManager().queryIntentActivities(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app().getPackageName()), 0);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app(), configure.get(0).activityInfo.name)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        assertEquals(SoundWidgetConfigureActivity.class.getName(), configure.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(SoundWidgetConfigureActivity.class, intent).setup().get();

        // The activity's list is the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int boo = -1;
        // Scans every adapter item, each a cursor read into a SoundRow, for the Boo row; boo stays
        // -1 if Boo is absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Boo".equals(SoundRow.fromCursor((Cursor) list.getAdapter().getItem(i)).name)) {
                boo = i;
            }
        }
        // Picking Boo must finish the activity with RESULT_OK, return the same widget id, and draw
        // Boo's name on the widget.
        list.performItemClick(null, boo, boo);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Boo", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.icon_text)).getText().toString());
    }

    @Test
    public void widgetClickPlaysADownloadedSoundAndToastsOtherwise() throws Exception {
        // The same click intent is sent twice: before Boo is downloaded it must toast, and after
        // the download it must play once.
        Intent click = SoundWidgetProvider.createSoundActionIntent(app(), sound("Boo"), SoundWidgetProvider.ACTION_START_PLAYBACK, 7);
        app().sendBroadcast(click);
        idle();
        assertEquals(NOT_DOWNLOADED, ShadowToast.getTextOfLatestToast());

        // Recording starts only after the first click, so any playback it counts comes from the
        // second click.
        List<DataSource> played = recordPlayback();
        download("boo.wav");
        app().sendBroadcast(click);
        idle();
        assertEquals(1, played.size());
    }

    @Test
    public void deletingAWidgetStopsItsSound() {
        // Saved prefs link widget 9 to Siren, so deleting widget 9 must start AudioPlayerService
        // with the stop action and Siren's record in the bundle.
        SoundWidgetPreferences.saveWidgetPrefs(app(), 9, sound("Siren"));
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app(), SoundWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        idle();
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), stop.getComponent().getClassName());
        assertEquals(AudioPlayerService.ACTION_STOP_PLAYBACK, stop.getIntExtra("action", -1));
        assertEquals(sound("Siren").id, SoundRow.fromBundle(stop.getBundleExtra("soundRecord")).id);
    }

    @Test
    public void serviceTogglesALoopAndToastsForASoundNotDownloaded() throws Exception {
        download("siren.wav");
        SoundRow siren = sound("Siren");
        // Each startCommand with the reverse action flips the loop: start id 1 starts it and start
        // id 2 stops it.
        Intent toggle = AudioPlayerService.createSoundActionIntent(app(), siren, AudioPlayerService.ACTION_REVERSE_PLAYBACK_STATE);
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class, toggle).create().startCommand(0, 1);
        assertTrue(app().getPlayerForLoops().isLoopPlaying(siren.id));
        service.startCommand(0, 2);
        assertFalse(app().getPlayerForLoops().isLoopPlaying(siren.id));

        // The same service is then given a start intent for Boo, which was not downloaded in this
        // test, so it must toast.
        service.withIntent(AudioPlayerService.createSoundActionIntent(app(), sound("Boo"), AudioPlayerService.ACTION_START_PLAYBACK))
                .startCommand(0, 3);
        assertEquals(NOT_DOWNLOADED, ShadowToast.getTextOfLatestToast());
    }
}
