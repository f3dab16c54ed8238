package com.dalriria.soundboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalriria.soundboard.R;

import java.io.File;

/**
 * Shares a sound or image file with other apps through the app's FileProvider.
 */
public class NativeShareTool {
    private final Activity activity;

    private NativeShareTool(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called from a field initializer, before the activity is attached, so it only keeps the
     * reference.
     */
    public static NativeShareTool getInstance(Activity activity) {
        return new NativeShareTool(activity);
    }

    public void ShareFiles_Snd_Img(File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        boolean isImage = file.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif)");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)));
    }
}
