/*
 * Robolectric tests of the Categories screen and its passcode lock, each walking the real chain of
 * screens. follow reads the intent a screen started, checks its class and builds that activity
 * from it. The tests cover switching a category off and seeing the board refresh, and turning the
 * lock on with a new passcode of at least four characters. They also cover a wrong and then the
 * right passcode on a locked board, changing the passcode, and the forgotten-passcode e-mail.
 */
package com.dalriria.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriria.soundboard.activity.PasscodeActivity;
import com.dalriria.soundboard.activity.SettingscreenActivity;
import com.dalriria.soundboard.activity.SoundboardActivity;
import com.dalriria.soundboard.utilities.SharedPreferencesClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CategoriesPasscodeTest extends BoardTestBase {

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so each call to follow takes the
        // next activity the source started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    private static void enter(PasscodeActivity passcode, String code) {
        ((EditText) passcode.findViewById(R.id.passcode_field)).setText(code);
        passcode.findViewById(R.id.passcode_ok).performClick();
        idle();
    }

    private static SettingscreenActivity openCategories(SoundboardActivity board) {
        clickBarButton(board, R.id.categ_btn);
        return follow(board, SettingscreenActivity.class);
    }

    private static SoundboardActivity startLockedBoard(String passcode) {
        // The passcode value and the lock flag are written straight to preferences before the
        // board starts, which gives a locked board.
        SharedPreferencesClass.insertStr(app(), "passcodeValue", passcode);
        SharedPreferencesClass.insertBool(app(), "passcodeCheck", true);
        return startBoard();
    }

    /**
     * Pressing the switch around the click makes its listener treat the change as the user's; a
     * change made from code would be skipped.
     */
    private static void userTaps(Switch toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
    }

    @Test
    public void categoriesScreenStoresSwitchesAndRefreshesTheBoard() {
        SoundboardActivity board = startBoard();
        SettingscreenActivity settings = openCategories(board);

        RecyclerView list = settings.findViewById(R.id.sound_types_list);
        // The list has one row per category column, ten in top-bar order, so child 3 is Horror.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Horror", ((TextView) list.getChildAt(3).findViewById(R.id.textView_list_catg)).getText().toString());
        Switch horror = list.getChildAt(3).findViewById(R.id.switch_list_catg);
        assertTrue(horror.isChecked());
        // The tap writes the preference at once, before OK is pressed.
        userTaps(horror);
        assertFalse(SharedPreferencesClass.retriveBool(app(), "Horrorsounds"));

        // OK closes the screen, and the board behind it queries again: Scream disappears and the
        // Horror tab is faded to about 0.45 alpha.
        settings.findViewById(R.id.ok_btn).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(listed(board).contains("Scream"));
        assertEquals(0.45f, ((LinearLayout) board.findViewById(R.id.linearLayoutTop)).getChildAt(4).getAlpha(), 0.01f);
    }

    @Test
    public void lockSwitchAsksForANewPasscodeOfAtLeastFourDigits() {
        SettingscreenActivity settings = openCategories(startBoard());
        Switch lock = settings.findViewById(R.id.switchpasscode);
        // Tapping the lock does not turn it on right away; it stays off while the passcode screen
        // opens, and only a saved passcode checks it.
        userTaps(lock);
        assertFalse(lock.isChecked());
        PasscodeActivity passcode = follow(settings, PasscodeActivity.class);

        // Three characters are refused with a toast and the screen stays open. Four characters are
        // stored, the lock flag is set, and the switch is turned on through SettingscreenActivity.
        enter(passcode, "123");
        assertFalse(passcode.isFinishing());
        assertEquals(passcode.getString(R.string.passcode_too_short), ShadowToast.getTextOfLatestToast());
        enter(passcode, "1234");
        assertTrue(passcode.isFinishing());
        assertEquals("1234", SharedPreferencesClass.getStr(app(), "passcodeValue"));
        assertTrue(SharedPreferencesClass.retriveBool(app(), "passcodeCheck"));
        assertTrue(lock.isChecked());
    }

    @Test
    public void lockedCategoriesButtonAsksForThePasscodeFirst() {
        SoundboardActivity board = startLockedBoard("1234");
        clickBarButton(board, R.id.categ_btn);
        PasscodeActivity passcode = follow(board, PasscodeActivity.class);

        // A wrong code shows a toast and the board starts nothing; the right code finishes the
        // passcode screen, and the board then starts Categories.
        enter(passcode, "9999");
        assertFalse(passcode.isFinishing());
        assertEquals(passcode.getString(R.string.passcode_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(board).getNextStartedActivity());
        enter(passcode, "1234");
        assertTrue(passcode.isFinishing());
        follow(board, SettingscreenActivity.class);
    }

    @Test
    public void changePasscodeAsksTheOldOneThenANewOne() {
        // Only the value is stored, without the lock flag, so the Categories button opens the
        // screen directly.
        SharedPreferencesClass.insertStr(app(), "passcodeValue", "1234");
        SettingscreenActivity settings = openCategories(startBoard());
        // Change passcode opens the screen in check mode. A wrong old code keeps the stored one;
        // the right one switches the same screen to ask for a new code without finishing, and the
        // new code then replaces the old.
        settings.findViewById(R.id.chg_passcode).performClick();
        PasscodeActivity passcode = follow(settings, PasscodeActivity.class);

        enter(passcode, "1111");
        assertEquals("1234", SharedPreferencesClass.getStr(app(), "passcodeValue"));
        enter(passcode, "1234");
        assertFalse(passcode.isFinishing());
        enter(passcode, "5678");
        assertTrue(passcode.isFinishing());
        assertEquals("5678", SharedPreferencesClass.getStr(app(), "passcodeValue"));
    }

    @Test
    public void forgottenPasscodeOffersAnEmail() {
        SoundboardActivity board = startLockedBoard("1234");
        clickBarButton(board, R.id.categ_btn);
        PasscodeActivity passcode = follow(board, PasscodeActivity.class);

        // Forgot passcode finishes the screen at once and the board shows the e-mail dialog; its
        // positive button makes the board start an ACTION_VIEW intent with a mailto address.
        passcode.findViewById(R.id.passcode_forgot).performClick();
        assertTrue(passcode.isFinishing());
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retrieve Password Via Email", shadowOf(email).getTitle().toString());
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent mail = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
