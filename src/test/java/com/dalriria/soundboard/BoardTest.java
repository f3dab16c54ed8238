/*
 * Robolectric checks of the board screen on the base class's large screen. They cover which sounds
 * are listed and how their captions look, category tabs and the alert for a switched-off tab, name
 * sorting and live search, and favourites from a row's options menu. They also cover the icon-size
 * slider and menu links, and the hand-over from an older db_v26 database. Each test starts a fresh
 * board with startBoard and reads the grid with listed and row.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalriria.soundboard.activity.SoundboardActivity;
import com.dalriria.soundboard.utilities.SharedPreferencesClass;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BoardTest extends BoardTestBase {

    @Test
    public void boardListsUnlockedAndLockedSoundsButNotHiddenOnes() {
        SoundboardActivity board = startBoard();
        List<String> names = listed(board);
        assertTrue(names.contains("Evil Laugh"));
        assertTrue(names.contains("Cannon"));
        // Ha Ha must not be listed, while the 25 listed names include locked sounds such as
        // Cannon.
        assertFalse(names.contains("Ha Ha"));
        assertEquals(25, names.size());
        assertEquals(Color.GRAY, ((TextView) row(board, "Cannon").findViewById(R.id.icon_text)).getCurrentTextColor());
        View cell = row(board, "Siren");
        assertEquals(Color.RED, ((TextView) cell.findViewById(R.id.icon_text)).getCurrentTextColor());
        View image = cell.findViewById(R.id.icon_image);
        // The image's left edge is made relative to the cell by adding its parent's offset. Its
        // centre must then lie within 2 px of the cell's centre: for example, a 200 px cell with a
        // 60 px image needs imageLeft near 70.
        int imageLeft = ((View) image.getParent()).getLeft() + image.getLeft();
        assertEquals(cell.getWidth() / 2f, imageLeft + image.getWidth() / 2f, 2f);
    }

    @Test
    public void categoryTabFiltersAndSwitchedOffTabShowsAlert() {
        // Horror is switched off in preferences and the shared condition rebuilt before the board
        // starts, so the board's first query already leaves out Horror sounds.
        SharedPreferencesClass.insertBool(app(), "Horrorsounds", false);
        app().updateQueryValue();
        SoundboardActivity board = startBoard();
        assertFalse(listed(board).contains("Scream"));
        LinearLayout tabs = board.findViewById(R.id.linearLayoutTop);

        // Tab children are offset by one from sound_types_db, with child 0 first. Child 10 is
        // therefore the last column, Animalsounds, and lists only the three animal sounds.
        tabs.getChildAt(10).performClick();
        assertEquals(Arrays.asList("Cat Meow", "Cow Moo", "Dog Bark"), listed(board));

        // Child 4 maps to Horrorsounds, switched off above, so the tap shows the alert and the
        // grid keeps the animal sounds.
        tabs.getChildAt(4).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This Category is not active", shadowOf(alert).getTitle().toString());
        assertEquals(Arrays.asList("Cat Meow", "Cow Moo", "Dog Bark"), listed(board));

        // Child 0 shows the whole board again, now 23 instead of 25 because the Horror sounds are
        // gone.
        tabs.getChildAt(0).performClick();
        assertEquals(23, listed(board).size());
    }

    @Test
    public void sortTogglesNameOrderAndSearchFiltersByName() throws Exception {
        SoundboardActivity board = startBoard();
        List<String> sorted = new ArrayList<>(listed(board));
        Collections.sort(sorted);
        assertEquals(sorted, listed(board));

        // The sort button toggles: the first tap puts Evil Laugh first, out of name order, and the
        // second tap restores ascending names.
        clickBarButton(board, R.id.sort_buttons);
        assertEquals("Evil Laugh", listed(board).get(0));
        clickBarButton(board, R.id.sort_buttons);
        assertEquals(sorted, listed(board));

        SearchView search = findSearchView(board.getWindow().getDecorView());
        // Passing false for submit only changes the text. The filtering finishes asynchronously,
        // so waitFor polls the grid; Creaky Door shows that a name matches when it contains the
        // text anywhere.
        search.setQuery("do", false);
        waitFor(() -> listed(board).equals(Arrays.asList("Creaky Door", "Dog Bark", "Doorbell")));
        search.setQuery("xyz", false);
        // A query that matches nothing leaves an empty grid, not the full list.
        waitFor(() -> listed(board).isEmpty());
    }

    /**
     * Walks the view tree depth first and returns the first SearchView found, or null; the loop
     * condition also stops at leaf views that are not ViewGroups.
     */
    private static SearchView findSearchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void favouritesAreAddedListedAndRemoved() {
        SoundboardActivity board = startBoard();
        // Item 0 of the row's options dialog adds the sound to favourites; on a sound that is
        // already a favourite, it reads Remove from favourites.
        row(board, "Boo").findViewById(R.id.share_dots).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // The favourites button toggles between favourites only and all sounds; the second tap
        // further down brings back the 25.
        clickBarButton(board, R.id.show_favorites);
        assertEquals(Collections.singletonList("Boo"), listed(board));
        row(board, "Boo").findViewById(R.id.share_dots).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove from favourites", options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        // Removing a favourite while only favourites are shown refreshes the grid at once.
        assertTrue(listed(board).isEmpty());

        clickBarButton(board, R.id.show_favorites);
        assertEquals(25, listed(board).size());
    }

    @Test
    public void sliderIsStoredAndHiddenAndLinksOpenPages() {
        SoundboardActivity board = startBoard();
        SeekBar slider = board.findViewById(R.id.seekBar);
        // Setting the progress fires the slider's listener, which stores the value as iconSize in
        // SoundboardPrefs; the -1 default would show that the key is missing.
        slider.setProgress(70);
        assertEquals(70, board.getSharedPreferences("SoundboardPrefs", Context.MODE_PRIVATE).getInt("iconSize", -1));
        shadowOf(board).clickMenuItem(R.id.hideSlider);
        assertEquals(View.GONE, slider.getVisibility());

        // The menu link opens its page with ACTION_VIEW; only that the URL contains facebook is
        // checked.
        shadowOf(board).clickMenuItem(R.id.facebook);
        Intent page = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("facebook"));

        clickBarButton(board, R.id.remove_Ads);
        assertEquals(Intent.ACTION_VIEW, shadowOf(board).getNextStartedActivity().getAction());
        // With no active network, the remove-ads button starts nothing and shows the
        // internet-required toast instead.
        shadowOf((ConnectivityManager) board.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickBarButton(board, R.id.remove_Ads);
        assertEquals(null, shadowOf(board).getNextStartedActivity());
        assertEquals(board.getString(R.string.more_button_internet_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderDatabaseHandsOverFavouritesAndRewardsAndIsDeleted() throws Exception {
        // db_v26 is made as a copy of the bundled db_v27 file; then Boo is marked favourite and
        // Owl Hoot is given BLOCKED_TYPE 0, so the test can see both changes carried into the new
        // database.
        File older = app().getDatabasePath("db_v26.sqlite");
        older.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/db_v27.sqlite").toPath(), older.toPath());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(older, null);
        db.execSQL("UPDATE ZSOUNDSPATHEX SET ZISFAVORITE = 1 WHERE ZNAME = 'Boo'");
        db.execSQL("UPDATE ZSOUNDSPATHEX SET BLOCKED_TYPE = 0 WHERE ZNAME = 'Owl Hoot'");
        db.close();

        SoundboardActivity board = startBoard();
        // Starting the board installs the database through getDbGateway, which takes over the
        // older file's states and then deletes it.
        assertFalse(older.exists());
        assertTrue(listed(board).contains("Owl Hoot"));
        // After the hand-over, the locked-ID query with these arguments returns 10 rows;
        // try-with-resources closes the cursor.
        try (Cursor locked = app().getDbGateway().getCursorLockedID(true, 20)) {
            assertEquals(10, locked.getCount());
        }
        clickBarButton(board, R.id.show_favorites);
        assertEquals(Collections.singletonList("Boo"), listed(board));
        clickBarButton(board, R.id.show_favorites);
    }
}
