package com.dalriria.soundboard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalriria.soundboard.R;
import com.dalriria.soundboard.utilities.SharedPreferencesClass;

/**
 * Asks for the stored passcode when SoundboardActivity.isCheckPasscode is set, else for a new one.
 * The right passcode opens the Categories screen when coming from the board, and otherwise (change
 * passcode) goes on to ask for a new one. "Forgot passcode" asks the board for its e-mail dialog
 * and closes, so that the board and the dialog come to the front.
 */
public class PasscodeActivity extends AppCompatActivity {
    private TextView title;
    private EditText field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        title = findViewById(R.id.passcode_title);
        field = findViewById(R.id.passcode_field);
        title.setText(SoundboardActivity.isCheckPasscode ? R.string.passcode_enter : R.string.passcode_new);

        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okPressed(field.getText().toString());
            }
        });

        findViewById(R.id.passcode_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundboardActivity.addemailcomposser();
                finish();
            }
        });
    }

    private void okPressed(String passcode) {
        String key = getString(R.string.sp_passcodeValue);
        if (SoundboardActivity.isCheckPasscode) {
            if (!passcode.equals(SharedPreferencesClass.getStr(this, key))) {
                Toast.makeText(this, R.string.passcode_wrong, Toast.LENGTH_SHORT).show();
            } else if (SoundboardActivity.isComingFrmMainSrn) {
                SoundboardActivity.addSettingScreen();
                finish();
            } else {
                SoundboardActivity.isCheckPasscode = false;
                field.setText("");
                title.setText(R.string.passcode_new);
            }
        } else if (passcode.length() < 4) {
            Toast.makeText(this, R.string.passcode_too_short, Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferencesClass.insertStr(this, key, passcode);
            if (SoundboardActivity.isNeedtoEnableSwitch) {
                // The switch's listener skips a change made from code, so the flag is stored here.
                SharedPreferencesClass.insertBool(this, getString(R.string.sp_passcodecheck), true);
                SettingscreenActivity.enablePasscodeSwitch();
            }
            finish();
        }
    }
}
