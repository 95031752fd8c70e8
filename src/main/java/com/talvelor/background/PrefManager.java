/*
 * Reads tile colours as ARGB ints from a private preferences file, separate from the default
 * preferences that Constants uses. Nothing shown writes this file, so each getter returns its
 * stored value or its fixed opaque default.
 */
package com.talvelor.background;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The panel's tile colours, from shared preferences with fixed defaults.
 */
public class PrefManager {

    private final SharedPreferences preferences;

    public PrefManager(Context context) {
        preferences = context.getSharedPreferences("panel_colors", Context.MODE_PRIVATE);
    }

    public int getDefaultColor() {
        // This is the same blue as the Wi-Fi default. getWallpaperColor also falls back to it when
        // the platform gives no wallpaper colour.
        return preferences.getInt("default_color", 0xFF1E88E5);
    }

    public int getWifiDefaultColor() {
        return preferences.getInt("wifi_default_color", 0xFF1E88E5);
    }

    public int getTorchDefaultColor() {
        return preferences.getInt("torch_default_color", 0xFFFFB300);
    }
}
