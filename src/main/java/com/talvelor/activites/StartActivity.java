/*
 * Wires two buttons to system settings screens and shows three boolean preferences as switches.
 * Each switch starts from the stored value when the activity is created. Every toggle is written
 * back at once, so there is no separate save step.
 */
package com.talvelor.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.talvelor.R;
import com.talvelor.utils.Constants;

/**
 * The launcher screen: opens the accessibility settings and the write-settings screen, and holds
 * the switches for the two swipes and for the panel colour from the wallpaper.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.accessibility_btn).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)));
        findViewById(R.id.write_settings_btn).setOnClickListener(v ->
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()))));
        // These keys are the same constants that Constants' getters read, so the service sees what
        // the switches write. The defaults come from those getters: on, on and off.
        bind(R.id.noti_switch, Constants.NOTI_ENABLED, Constants.getNotiEnabled(this));
        bind(R.id.control_switch, Constants.CONTROL_ENABLED, Constants.getControlEnabled(this));
        bind(R.id.material_switch, Constants.USE_MATERIAL_COLOR, Constants.isUseMaterialColor(this));
    }

    private void bind(int id, String key, boolean checked) {
        CompoundButton button = findViewById(id);
        // The switch is checked before its listener is attached, so loading the stored value does
        // not write it back.
        button.setChecked(checked);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        button.setOnCheckedChangeListener((b, isChecked) ->
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(key, isChecked).apply());
    }
}
