/*
 * Drives the soundboard's dialogs and per-sound options menu under Robolectric, and checks what
 * each action starts, stores or shows. Most tests launch the board, click a bar button or a row's
 * dots to open an AlertDialog, then read the outcome back through shadows: the next started
 * activity, the latest toast, shared preferences or the system ringtone setting. openOptions and
 * shared work as a pair: one opens a row's options and the other picks a share item and reads back
 * the streamed bytes. Preference and app-op state that decides a dialog is written before the
 * action that shows it.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.soundboard.activity.SoundboardActivity;
import com.dalriria.soundboard.activity.WriteSettingsPermissionActivity;
import com.dalriria.soundboard.data.SoundRow;
import com.dalriria.soundboard.utilities.MoreAppsAdapter;
import com.dalriria.soundboard.utilities.MoreAppsModel;
import com.dalriria.soundboard.utilities.RingtoneUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

public class OptionsAndDialogsTest extends BoardTestBase {

    @Test
    public void helpButtonShowsTheInformationDialog() {
        SoundboardActivity board = startBoard();
        clickBarButton(board, R.id.show_info);
        // The latest dialog is read right after the click, and the title check confirms that it is
        // the help dialog and not one opened at start-up.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(board.getString(R.string.info_title), shadowOf(help).getTitle().toString());
    }

    @Test
    public void firstStartShowsTheTermsUntilAgreed() {
        SoundboardActivity board = startBoard();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We've Updated our Terms and Privacy Policy", shadowOf(terms).getTitle().toString());
        // The neutral and negative buttons each open a web link, and the test then clicks the next
        // button on the same dialog. Each link is checked by taking the next started activity from
        // the shadow, which also removes it, so the following check sees only the next one.
        terms.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(shadowOf(board).getNextStartedActivity().getDataString().contains("terms"));
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shadowOf(board).getNextStartedActivity().getDataString().contains("privacy"));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(terms.isShowing());
        // The flag is read with a default of true, so reading false proves that the positive
        // button stored the agreement.
        assertFalse(board.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("first_time_11May20", true));

        // Resetting the shadow clears the record of earlier dialogs, so a null latest dialog after
        // the second start means no dialog opened at all.
        ShadowAlertDialog.reset();
        startBoard();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Clicks the row's dots view and returns the dialog that click opened. Callers pick items by
     * position, so the tests rely on the menu order: 1 sets the phone ringtone, 2 the notification
     * sound, 3 shares the sound and 4 shares its button image.
     */
    private static AlertDialog openOptions(SoundboardActivity board, String name) {
        row(board, name).findViewById(R.id.share_dots).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks one item, expects an ACTION_CHOOSER wrapping an ACTION_SEND intent, then opens that
     * intent's EXTRA_STREAM URI through the content resolver and returns every byte. This lets the
     * caller compare the shared content with its source file.
     */
    private static byte[] shared(SoundboardActivity board, AlertDialog options, int item) throws Exception {
        shadowOf(options).clickOnItem(item);
        Intent chooser = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The try-with-resources closes the stream even when reading fails.
        try (InputStream in = board.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void optionsOfADownloadedSoundShareAndSetRingtones() throws Exception {
        File boo = download("boo.wav");
        // Storage permissions are granted before the board starts, so the share and ringtone items
        // can reach the downloaded file.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SoundboardActivity board = startBoard();

        // Item 3 must share exactly the bytes of the downloaded sound, and item 4 exactly the
        // bytes of the taunt.png image in the assets.
        assertArrayEquals(Files.readAllBytes(boo.toPath()), shared(board, openOptions(board, "Boo"), 3));
        try (InputStream icon = board.getAssets().open("images/normal/taunt.png")) {
            assertArrayEquals(icon.readAllBytes(), shared(board, openOptions(board, "Boo"), 4));
        }

        // Each ringtone item is confirmed two ways: by its toast text, and by a non-null default
        // URI of the matching type in RingtoneManager.
        shadowOf(openOptions(board, "Boo")).clickOnItem(1);
        assertEquals(board.getString(R.string.phonecall_ringtone), ShadowToast.getTextOfLatestToast());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(board, RingtoneManager.TYPE_RINGTONE));
        shadowOf(openOptions(board, "Boo")).clickOnItem(2);
        assertEquals(board.getString(R.string.notification_ringtone), ShadowToast.getTextOfLatestToast());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(board, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void aRingtoneCopyThatFailedIsMadeAgainNextTime() throws Exception {
        SoundRow sneeze = (SoundRow) row(startBoard(), "Sneeze").getTag(R.id.object_tag);
        File ringtone = new File("/sdcard/media/ringtone/sneeze.wav");
        // The ringtone copy is deleted first, so no earlier copy can make the first call succeed
        // while the sound itself is absent.
        ringtone.delete();
        assertFalse(RingtoneUtilities.setRingtone(app(), sneeze));
        File sound = download("sneeze.wav");
        // Once the sound exists, a second call must succeed and the copy must match the sound byte
        // for byte, so the failed first attempt must not stop the copy being made on the retry.
        assertTrue(RingtoneUtilities.setRingtone(app(), sneeze));
        assertArrayEquals(Files.readAllBytes(sound.toPath()), Files.readAllBytes(ringtone.toPath()));
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app's uid and package in the shadow AppOpsManager.
     * MODE_ERRORED denies it and MODE_ALLOWED grants it for every later check.
     */
    private static void setWriteSettings(int appOpMode) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), appOpMode);
    }

    @Test
    public void withoutWriteSettingsPermissionTheSettingsScreenOpens() throws Exception {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download("boo.wav");
        SoundboardActivity board = startBoard();

        // With the app-op denied, choosing the phone ringtone item must open the system
        // write-settings screen instead, and no toast may appear.
        shadowOf(openOptions(board, "Boo")).clickOnItem(1);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(board).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void homeKeyThenResumeReloadsAdsAndChecksTheServer() throws Exception {
        // Built with a controller instead of startBoard, so the test can pause and resume the same
        // activity.
        ActivityController<SoundboardActivity> controller = Robolectric.buildActivity(SoundboardActivity.class).setup();
        idle();
        SoundboardActivity board = controller.get();
        // A next-check time of 0 makes a server check due. Yet the first pause and resume must not
        // list Robot Voice, so resuming on its own does not run the check.
        app().getSharedPreferences("serverSharingPref", Context.MODE_PRIVATE).edit().putLong("nextDate_server", 0).commit();
        controller.pause().resume();
        idle();
        assertFalse(listed(board).contains("Robot Voice"));

        // A close-system-dialogs broadcast with reason "homekey" is what a home key press sends.
        // Only after it does a pause and resume load the new sounds, which arrive asynchronously,
        // hence waitFor.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        controller.pause().resume();
        waitFor(() -> listed(board).contains("Robot Voice"));
    }

    @Test
    public void rateDialogComesAfter25StartsAndADayUntilNoThanks() {
        // The stored launch count is 24, and the first launch lies 2 * 24 * 3600 * 1000 ms =
        // 172,800,000 ms, or two days, in the past. The start that follows makes the 25th, with
        // more than a day gone, so the rate dialog opens.
        app().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count_new", 24)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        startBoard();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rate).getTitle().toString().startsWith("Rate "));
        // The negative button is the "no thanks" choice.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rate.isShowing());

        // Only the first-launch date is set back again, and the launch count is left as the app
        // stored it. The next start must then show either no dialog or one whose title is not the
        // rate title.
        app().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        ShadowAlertDialog.reset();
        startBoard();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || !shadowOf(latest).getTitle().toString().startsWith("Rate "));
    }

    @Test
    public void rateWithoutAStoreAppClosesTheDialog() {
        app().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count_new", 24)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device without a store app. The positive button must still close the dialog.
        shadowOf(app()).checkActivities(true);
        startBoard();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rate.isShowing());
    }

    @Test
    public void writeSettingsButtonOpensTheSettingsOrSaysItIsGranted() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        WriteSettingsPermissionActivity activity = Robolectric.setupActivity(WriteSettingsPermissionActivity.class);
        activity.findViewById(R.id.write_settings_permission_button).performClick();
        // While the app-op is denied, the button opens the system write-settings screen.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the app-op is allowed, the same button starts nothing and instead shows a dialog
        // whose message says the permission is already held.
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.write_settings_permission_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You already have system write settings permission.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void moreAppsRowsShowNamesAndOpenStoreLinks() {
        // A plain Activity hosts the adapter, so the row is tested apart from the board.
        Activity activity = Robolectric.setupActivity(Activity.class);
        MoreAppsModel app = new MoreAppsModel();
        app.name = "Drum Kit";
        app.imageUrl = "assets://images/normal/music.png";
        app.storeLink = "market://details?id=com.example.drums";
        ListView list = new ListView(activity);
        list.setAdapter(new MoreAppsAdapter(activity, Collections.singletonList(app)));

        // getView with a null convertView builds a new row, whose name label and view button are
        // then checked.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Drum Kit", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        // The click must start ACTION_VIEW with the model's store link, parsed as is, as its data.
        row.findViewById(R.id.viewButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(app.storeLink), store.getData());
    }
}
