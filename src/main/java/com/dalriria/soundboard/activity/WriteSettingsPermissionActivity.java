/*
 * Shows a button that, on Android 6.0 (API 23) and later, opens the system screen where the user
 * grants permission to modify system settings. If that permission is already held, it shows a
 * dialog instead. On older versions the tap does nothing.
 */
package com.dalriria.soundboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalriria.soundboard.R;

public class WriteSettingsPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_settings_permission);
        Button write_settings_permission_button = findViewById(R.id.write_settings_permission_button);
        write_settings_permission_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                // Settings.System.canWrite exists only from API 23, hence the version check around
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The result of the settings screen is not read; tapping the button again
                        // checks canWrite afresh.
                        startActivity(intent);
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(WriteSettingsPermissionActivity.this).create();
                        dialog.setMessage("You already have system write settings permission.");
                        dialog.show();
                    }
                }
            }
        });
    }

}
