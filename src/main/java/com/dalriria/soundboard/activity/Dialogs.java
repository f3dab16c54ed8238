/*
 * Builds the board's information dialog and reads its start message, both from string resources;
 * the private constructor keeps this a holder of static helpers only.
 */
package com.dalriria.soundboard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.dalriria.soundboard.R;

/**
 * The board's text dialogs.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static Dialog newInformationDialog(Context context) {
        // The OK button has a null listener, so tapping it just dismisses the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.info_title)
                .setMessage(R.string.info_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public static String readstartMessage(Context context) {
        return context.getString(R.string.start_message);
    }
}
