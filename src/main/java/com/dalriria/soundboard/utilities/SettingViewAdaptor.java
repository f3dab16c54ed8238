/*
 * Shows one row per sound category in a RecyclerView, each with a title and a switch bound to a
 * boolean preference. The key for row n is application.sound_types_db[n], so sound_data and that
 * array must line up by position, and the application array must be at least as long. Binding
 * loads the stored value into the switch, and the holder's listener writes a new value back only
 * when the user changes it.
 */
package com.dalriria.soundboard.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriria.soundboard.R;
import com.dalriria.soundboard.SoundboardApplication;

public class SettingViewAdaptor extends RecyclerView.Adapter<SettingViewAdaptor.SettingViewHolder>
{
    private String[] sound_data;
    public Context context;
    public SoundboardApplication application;
    public SharedPreferencesClass spc_Obj;


    public SettingViewAdaptor(String[] sound_data, Context con,SoundboardApplication app)
    {
        this.sound_data = sound_data;
        this.context    = con;
        this.application = app;
    }


    @NonNull
    @Override
    public SettingViewAdaptor.SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_list_item, parent, false);

        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewAdaptor.SettingViewHolder holder, int position)
    {
        final String mText = sound_data[position];

        holder.titleView.setText(mText);

        String key            = application.sound_types_db[position];
        final boolean isChecked = SharedPreferencesClass.retriveBool(context, key);
        holder.soundSwitch.setChecked(isChecked);

        // The position is stored as the tag so that the one listener made per holder can find the
        // current row's key after the holder is rebound.
        holder.soundSwitch.setTag(position);
    }

    @Override
    public int getItemCount()
    {
        return sound_data.length;
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
       Switch soundSwitch;

        public SettingViewHolder(@NonNull View itemView)
        {
            super(itemView);

            titleView = itemView.findViewById(R.id.textView_list_catg);
            soundSwitch = itemView.findViewById(R.id.switch_list_catg);
            // Attached once per holder, not on each bind, so it must read the row from the tag at
            // change time.
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Only persist changes made by the user, not by binding
                    if (buttonView.isPressed())
                    {
                        // The tag holds the position from the latest bind, e.g. a holder rebound
                        // from row 0 to row 4 writes the key sound_types_db[4].
                        int position = (int) soundSwitch.getTag();
                        String key = application.sound_types_db[position];
                        SharedPreferencesClass.insertBool(context, key,isChecked);
                    }
                }
            });
        }
    }


}
