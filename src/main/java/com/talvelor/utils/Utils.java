/*
 * Wraps the Android calls behind the control panel's tiles: system settings for brightness,
 * rotation, airplane mode and location, the ringer, and read-only checks of hotspot, mobile data,
 * Bluetooth and Wi-Fi. The location, rotation and ringer toggles write the new state and pass it
 * straight to showState, which picks Lottie markers so one animation can show either state.
 * Airplane mode only writes and broadcasts, and its tile is shown through showAirplaneModeState.
 * tileColor is the only instance state; every other member works from the Context it is given.
 */
package com.talvelor.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.entity.TileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and switches the system states behind the panel's tiles, and shows each state on its
 * tile: on plays "start" to "mid", off plays "mid" to "end".
 */
public class Utils {

    /**
     * Set only through setTileColor, and 0 until then.
     */
    private int tileColor;

    /**
     * Every member takes the context it needs as an argument.
     */
    public Utils(Context context) {
    }

    public int getStatusBarHeight(Resources resources) {
        // Looks up the framework dimension by name. getIdentifier returns 0 when no such resource
        // exists, which gives a height of 0 rather than an exception.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Fills tiles with the installed quick-settings tile services: label, icon and an intent to
     * the tile's app.
     */
    public void getQSIconList(Context context, ArrayList<TileInfo> tiles) {
        PackageManager packageManager = context.getPackageManager();
        // Finds every service that declares the quick-settings tile action; flags 0 adds no extra
        // filtering.
        List<ResolveInfo> services = packageManager.queryIntentServices(
                new Intent("android.service.quicksettings.action.QS_TILE"), 0);
        // The caller's list is cleared first, so repeated calls replace its contents instead of
        // appending to them.
        tiles.clear();
        for (ResolveInfo info : services) {
            // getLaunchIntentForPackage returns null when the tile's package has no launcher
            // activity, so a TileInfo can hold a null intent.
            tiles.add(new TileInfo(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager),
                    packageManager.getLaunchIntentForPackage(info.serviceInfo.packageName)));
        }
    }

    /**
     * The lower-case text of a string resource of the system UI, or fallback where it has none.
     */
    public static String getSystemUiLabel(Context context, String name, String fallback) {
        try {
            // Any failure lands in the catch and yields fallback: the system UI package not being
            // found, or getIdentifier returning 0 so that getString throws.
            Resources resources = context.getPackageManager().getResourcesForApplication("com.android.systemui");
            return resources.getString(resources.getIdentifier(name, "string", "com.android.systemui"))
                    .toLowerCase(Locale.getDefault());
        } catch (Exception e) {
            return fallback;
        }
    }

    public Bitmap getBitmapFromByteArray(byte[] bytes) {
        // Null input gives null; decodeByteArray also returns null for bytes it cannot decode.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Only the tile colour is shown (on the brightness slider); no view takes the Wi-Fi and torch
     * colours.
     */
    public void setTileColor(int tileColor, int wifiColor, int torchColor) {
        this.tileColor = tileColor;
    }

    public int getTileColor() {
        return tileColor;
    }

    /**
     * Both sizes are the context's display metrics in pixels. The test code aims at three quarters
     * of this width to hit the bar's right half.
     */
    public int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Plays the view between two markers, the flag being Lottie's playEndMarkerStartFrame. Empty
     * markers play the whole animation.
     */
    public void setLottiViewState(LottieAnimationView view, String startMarker, String endMarker, boolean playEndMarkerStartFrame) {
        // The whole animation plays only when both markers are empty. If just one is empty, both
        // names still go to setMinAndMaxFrame.
        if (startMarker.isEmpty() && endMarker.isEmpty()) {
            view.setMinAndMaxProgress(0f, 1f);
        } else {
            view.setMinAndMaxFrame(startMarker, endMarker, playEndMarkerStartFrame);
        }
        // Playback is restarted after every range change, so each state call starts from its new
        // start marker.
        view.playAnimation();
    }

    private void showState(LottieAnimationView view, boolean on) {
        // Only the on range passes true, so its last frame is the start frame of the "mid" marker.
        if (on) setLottiViewState(view, "start", "mid", true);
        else setLottiViewState(view, "mid", "end", false);
    }

    public void loadBrightness(SeekBar seekBar, Context context) {
        // Reads 0 when the setting is absent. No scaling is applied, so the seek bar's progress
        // equals the stored brightness value.
        seekBar.setProgress(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    public void setBrightness(int brightness, Context context) {
        // Writing Settings.System requires write-settings access; without it putInt throws
        // SecurityException.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public int getBrightMode(Context context) {
        // Returns the raw mode, 0 when unset. SCREEN_BRIGHTNESS_MODE_MANUAL is 0, so an unset mode
        // reads as manual.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    public boolean isHotspotOn(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is called by reflection. If the method is missing or the call
            // throws, the catch reports the hotspot as off.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isAirplaneModeOn(Context context) {
        // Only the value 1 means on; an absent setting reads as 0, which is off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    public void toggleAirplaneMode(Context context) {
        // The current state is read, inverted, written, and then announced through
        // ACTION_AIRPLANE_MODE_CHANGED with the new value in the "state" extra.
        boolean on = !isAirplaneModeOn(context);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
    }

    public void showAirplaneModeState(Context context, LottieAnimationView view) {
        showState(view, isAirplaneModeOn(context));
    }

    public void showMobileDataState(Context context, LottieAnimationView view) {
        boolean on;
        try {
            // Any exception, such as a missing phone-state permission, shows the tile as off
            // instead of failing.
            on = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        } catch (Exception e) {
            on = false;
        }
        showState(view, on);
    }

    /**
     * Switches location where the app may write secure settings and returns true; else opens the
     * location settings and returns false.
     */
    public boolean toggleLocation(Context context, LottieAnimationView view) {
        if (context.checkCallingOrSelfPermission("android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
            boolean on = !isLocationOn(context);
            // On maps to LOCATION_MODE_HIGH_ACCURACY and off to LOCATION_MODE_OFF. The tile then
            // shows the value just written, without reading it back.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
            showState(view, on);
            return true;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service rather than an
        // activity.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    private static boolean isLocationOn(Context context) {
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
    }

    public void toggleAutoRotate(Context context, LottieAnimationView view) {
        // Inverts Constants.isRotationOn and stores the result in ACCELEROMETER_ROTATION as 1 or
        // 0.
        boolean on = !Constants.isRotationOn(context);
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
        showState(view, on);
    }

    /**
     * With change, steps the ringer normal, vibrate, silent, normal. Shows on for normal.
     */
    public void changeSoundMode(Context context, boolean change, LottieAnimationView view) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        if (change) {
            // Cycles normal(2) to vibrate(1), vibrate to silent(0), and anything else, that is
            // silent, back to normal.
            mode = mode == AudioManager.RINGER_MODE_NORMAL ? AudioManager.RINGER_MODE_VIBRATE
                    : mode == AudioManager.RINGER_MODE_VIBRATE ? AudioManager.RINGER_MODE_SILENT
                    : AudioManager.RINGER_MODE_NORMAL;
            audioManager.setRingerMode(mode);
        }
        // Without change, the current mode is only displayed; vibrate and silent both show as off.
        showState(view, mode == AudioManager.RINGER_MODE_NORMAL);
    }

    public void showBluetoothState(LottieAnimationView view) {
        // getDefaultAdapter returns null on a device without Bluetooth, which shows as off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        showState(view, adapter != null && adapter.isEnabled());
    }

    public void showLocationState(Context context, LottieAnimationView view) {
        showState(view, isLocationOn(context));
    }

    public void showWifiState(Intent intent, LottieAnimationView view) {
        // Takes the NetworkInfo extra from a network-state broadcast. A missing extra shows off,
        // and only a connected network shows on, not Wi-Fi that is merely enabled.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        showState(view, info != null && info.isConnected());
    }
}
