/*
 * Shows a splash layout, then opens SoundboardActivity and finishes itself. The one-second delay
 * is posted on the main looper in onResume and removed in onPause. Leaving the screen cancels the
 * switch, and coming back starts a full second again.
 */
package com.dalriria.soundboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalriria.soundboard.R;

public class SplashScreenActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(switchToNextActivity);
    }


    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(switchToNextActivity, 1000L);
    }

    private final Runnable switchToNextActivity = new Runnable() {
        @Override
        public void run() {
            // An activity that is already finishing opens no next screen.
            if (isFinishing()) {
                return;
            }

            Intent intent = new Intent(SplashScreenActivity.this, SoundboardActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
