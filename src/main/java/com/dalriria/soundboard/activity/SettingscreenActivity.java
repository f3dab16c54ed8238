/*
 * Runs the settings screen: a list of sound types filled by SettingViewAdaptor, close and OK
 * buttons, a change-passcode button and a passcode switch. onCreate stores the activity, its
 * application context and the SoundboardApplication in static fields. The static helpers
 * enablePasscodeSwitch, addPasscodeFrmSetting and changePasscodeAcion read those fields, so they
 * only work after onCreate has run. The switch and the change button read the saved passcode, set
 * flags on SoundboardActivity and may open PasscodeActivity. Leaving the screen rebuilds the
 * application's query and asks SoundboardActivity to update its view.
 */
package com.dalriria.soundboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriria.soundboard.R;
import com.dalriria.soundboard.SoundboardApplication;
import com.dalriria.soundboard.utilities.SettingViewAdaptor;
import com.dalriria.soundboard.utilities.SharedPreferencesClass;

public class SettingscreenActivity extends AppCompatActivity {
    /**
     * Set to the activity in onCreate and used as the context that starts PasscodeActivity from
     * static code.
     */
    public static Context setting_global;
    /**
     * Held statically so enablePasscodeSwitch can reach it without an instance; it is null until
     * onCreate runs.
     */
    private static Switch switch_passwd;
    public static Context appContext;
    public static SoundboardApplication application;

    /**
     * Ticks the switch in code, so isPressed is false and the switch listener writes no
     * preference.
     */
    public static void enablePasscodeSwitch() {
        switch_passwd.setChecked(true);
    }

    /**
     * Clears isComingFrmMainSrn on SoundboardActivity, then starts PasscodeActivity through the
     * stored activity context.
     */
    public static void addPasscodeFrmSetting() {
        SoundboardActivity.isComingFrmMainSrn=false;
        Intent intent = new Intent(appContext, PasscodeActivity.class);
        setting_global.startActivity(intent);
    }

    /**
     * isCheckPasscode becomes true only when the saved passcode has four or more characters; a
     * saved value of length 3 gives false. isNeedtoEnableSwitch is cleared here, while the switch
     * path sets it.
     */
    public static void changePasscodeAcion() {
        if(SharedPreferencesClass.getStr(appContext,appContext.getResources().getString(R.string.sp_passcodeValue)).length()<4){
            SoundboardActivity.isCheckPasscode=false ;
        }else{
            SoundboardActivity.isCheckPasscode=true ;
        }
        SoundboardActivity.isNeedtoEnableSwitch=false ;
        SettingscreenActivity.addPasscodeFrmSetting();
    }

    @Override
    public void onBackPressed() {
        // If the refresh throws, the exception is logged and super.onBackPressed is skipped, so
        // the screen stays open.
        try {
            // The query is rebuilt first, so view_update_frmsettingsrn runs after universal_query
            // has its new value.
            application.updateQueryValue();
            Log.i("updated query is" ,application.universal_query.toString());
            SoundboardActivity.view_update_frmsettingsrn();
            super.onBackPressed();
        } catch (Exception e) {
            Log.e("onBackPressed", "onBackPressed Exceptionnn", e);
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static fields are filled before any listener or static helper can use them.
        application = (SoundboardApplication)getApplication();
        SettingscreenActivity.appContext = getApplicationContext();
        setting_global = this;

        setContentView(R.layout.activity_settingscreen);

        RecyclerView recyclerView = findViewById(R.id.sound_types_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SettingViewAdaptor(application.sound_types_name, getApplicationContext(), application));

        ImageButton closebtn = findViewById(R.id.closebtn);
        // Close and OK both go through onBackPressed, so every way out refreshes the query and the
        // main view.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button okbtn = findViewById(R.id.ok_btn);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        Button change_passcode = findViewById(R.id.chg_passcode);
        change_passcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasscodeAcion();
            }
        });

        // Assigned before the listener is attached and before the stored state is restored below.
        switch_passwd = findViewById(R.id.switchpasscode);

        switch_passwd.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // isPressed filters out changes made in code, such as setChecked here or in
                // enablePasscodeSwitch, so only user taps change the stored flag.
                if (buttonView.isPressed()) {

                    if (isChecked) {
                        // Fewer than four saved characters means there is no usable passcode. The
                        // switch is turned back off, isNeedtoEnableSwitch is set, and
                        // PasscodeActivity opens to create one.
                        if(SharedPreferencesClass.getStr(getApplicationContext() ,(SettingscreenActivity.this).getApplicationContext().getResources().getString(R.string.sp_passcodeValue) ).length()<4){
                            switch_passwd.setChecked(false);
                            SoundboardActivity.isCheckPasscode=false ;
                            SoundboardActivity.isNeedtoEnableSwitch=true ;
                            SettingscreenActivity.addPasscodeFrmSetting();
                        }else {
                            SharedPreferencesClass.insertBool(getApplicationContext(), (SettingscreenActivity.this).getResources().getString(R.string.sp_passcodecheck), true );
                        }
                    }else {
                        // Turning the switch off only stores false; the saved passcode itself is
                        // left in place.
                        SharedPreferencesClass.insertBool(getApplicationContext(), (SettingscreenActivity.this).getResources().getString(R.string.sp_passcodecheck), false);
                    }
                }
            }
        });

        // Restores the switch from the stored flag. The change is not a press, so the listener
        // does not write the flag again.
        if(SharedPreferencesClass.retriveBool(getApplicationContext() ,(SettingscreenActivity.this).getResources().getString(R.string.sp_passcodecheck) )){
            switch_passwd.setChecked(true);
        }

    }

}
