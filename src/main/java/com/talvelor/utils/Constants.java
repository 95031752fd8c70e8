/*
 * Static helpers that read and write the default shared preferences under keys that
 * StartActivity's switches also write directly. Other helpers check system state: whether the app
 * may write settings, whether this app's accessibility service is enabled, and whether auto-rotate
 * is on. Every call reads fresh values, so nothing is cached between calls.
 */
package com.talvelor.utils;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.talvelor.background.PrefManager;
import com.talvelor.services.MAccessibilityService;

/**
 * The app's settings and the system states that several parts read.
 */
public class Constants {

    public static final String NOTI_ENABLED = "noti_enabled";
    public static final String CONTROL_ENABLED = "control_enabled";
    public static final String USE_MATERIAL_COLOR = "use_material_color";
    /**
     * Private, so the flag changes only through setWallpaperUpdated.
     */
    private static final String WALLPAPER_UPDATED = "wallpaper_updated";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean checkSystemWritePermission(Context context) {
        // Before API 23 the write-settings permission is granted at install, so the check always
        // passes there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean getNotiEnabled(Context context) {
        // Both swipes default to on when the user has never touched their switch, and material
        // colour defaults to off.
        return preferences(context).getBoolean(NOTI_ENABLED, true);
    }

    public static boolean getControlEnabled(Context context) {
        return preferences(context).getBoolean(CONTROL_ENABLED, true);
    }

    public static boolean isUseMaterialColor(Context context) {
        return preferences(context).getBoolean(USE_MATERIAL_COLOR, false);
    }

    /**
     * The wallpaper's primary colour where the platform gives one (API 27+), else the default
     * tile colour.
     */
    public static int getWallpaperColor(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors colors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            // getWallpaperColors can return null, for example for a live wallpaper that offers no
            // colours. In that case the default tile colour is used.
            if (colors != null) return colors.getPrimaryColor().toArgb();
        }
        return new PrefManager(context).getDefaultColor();
    }

    public static void setWallpaperUpdated(Context context, boolean updated) {
        // apply updates the in-memory preferences at once, so isWallpaperUpdated in this process
        // sees the new value immediately.
        preferences(context).edit().putBoolean(WALLPAPER_UPDATED, updated).apply();
    }

    public static boolean isWallpaperUpdated(Context context) {
        return preferences(context).getBoolean(WALLPAPER_UPDATED, false);
    }

    public static boolean checkAccessibilityEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is a colon-separated list of package/class entries. A plain substring match
        // on the full class name decides the result, and a null setting reads as not enabled.
        return services != null && services.contains(context.getPackageName() + "/" + MAccessibilityService.class.getName());
    }

    public static boolean isRotationOn(Context context) {
        // The setting is 1 when auto-rotate is on. A missing setting reads as 0, that is off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
