/*
 * Robolectric tests for the first page of panel tiles: brightness slider, auto-brightness,
 * rotation, ringer, Bluetooth, torch, the network tiles, location, and the settings and wallpaper
 * icons. Each test changes system state through shadows where needed, builds a fresh service with
 * start(), taps views found in the service's status-bar view, and then checks both the system
 * value that changed and the Lottie icon frame that shows it. start() writes a brightness of 120
 * before connecting, so the slider's starting position can be checked against a known value.
 * Permission tests deny or grant access before start(), so the panel sees that state when it
 * opens.
 */
package com.talvelor.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.*;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.R;
import com.talvelor.background.WallpapersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PageOneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Set only by start(), so every helper below needs start() to have run first.
     */
    private MAccessibilityService s;

    private void start() {
        // Written before the service connects, so a slider that reads 120 proves the panel loaded
        // the current brightness when it opened.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 120);
        s = Harness.connect();
        Harness.open(s, true);
    }

    private View v(int id) {
        return s.statusBarView.findViewById(id);
    }

    private void tap(int id) {
        Harness.press(v(id), 50);
    }

    /**
     * An on icon rests at min frame 0 and an off icon at 15, compared within 0.5.
     */
    private void icon(int id, boolean on) {
        Harness.idle(0);
        assertEquals(on ? 0f : 15f, ((LottieAnimationView) v(id)).getMinFrame(), 0.5f);
    }

    /**
     * Returns -1 for a value never written, so a -1 result shows a tile left the setting
     * untouched.
     */
    private int sys(String name) {
        return Settings.System.getInt(cr, name, -1);
    }

    /**
     * Takes the next activity the service started, so each call consumes one launch.
     */
    private String opened() {
        return shadowOf(s).getNextStartedActivity().getAction();
    }

    @Test
    public void brightnessRotationAndSound() {
        start();
        SeekBar bar = (SeekBar) v(R.id.brighness_seek_bar);
        assertEquals(120, bar.getProgress());
        // The slider value is written to SCREEN_BRIGHTNESS as it is: 500 in gives 500 out.
        bar.setProgress(500);
        assertEquals(500, sys(Settings.System.SCREEN_BRIGHTNESS));
        // Two passes: the first tap sets each mode to 1 with its icon on, and the second sets it
        // back to 0 with its icon off.
        for (int on : new int[] {1, 0}) {
            tap(R.id.auto_brightness_ll);
            assertEquals(on, sys(Settings.System.SCREEN_BRIGHTNESS_MODE));
            icon(R.id.auto_brightness_iv, on == 1);
            tap(R.id.rotate_ll);
            assertEquals(on, sys(Settings.System.ACCELEROMETER_ROTATION));
            icon(R.id.rotate_iv, on == 1);
        }
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Three taps step the ringer from vibrate (1) to silent (0) and back to normal (2). Only
        // normal shows the icon as on.
        for (int mode : new int[] {1, 0, 2}) { // vibrate, silent, normal
            tap(R.id.sound_ll);
            assertEquals(mode, audio.getRingerMode());
            icon(R.id.sound_iv, mode == 2);
        }
    }

    @Test
    public void withoutPermissionsTilesChangeNothing() {
        // Denying the WRITE_SETTINGS app-op makes Settings.System.canWrite false for this package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        start();
        SeekBar bar = (SeekBar) v(R.id.brighness_seek_bar);
        // Without write access the slider does not show the stored 120, and moving it to 700
        // leaves the setting at 120.
        assertNotEquals(120, bar.getProgress());
        bar.setProgress(700);
        assertEquals(120, sys(Settings.System.SCREEN_BRIGHTNESS));
        tap(R.id.rotate_ll);
        // A blocked rotation tap shows the error text and never writes the setting, which stays at
        // -1.
        assertTrue(v(R.id.error_text).isShown());
        assertEquals(-1, sys(Settings.System.ACCELEROMETER_ROTATION));
        tap(R.id.bluetooth_ll);
        // No BLUETOOTH_CONNECT grant here, so the tap only shows a toast and the adapter stays
        // off.
        assertEquals(s.getString(R.string.no_bluetooth_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void bluetoothAndTorch() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        CameraManager camera = app.getSystemService(CameraManager.class);
        // Registers camera "0" and the flash feature, so the torch tile has a device to switch.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        // The first pass turns Bluetooth and the torch on, and the second turns them off.
        for (boolean on : new boolean[] {true, false}) {
            tap(R.id.bluetooth_ll);
            assertEquals(on, BluetoothAdapter.getDefaultAdapter().isEnabled());
            tap(R.id.torch_ll);
            assertEquals(on, shadowOf(camera).getTorchMode("0"));
            icon(R.id.torch_iv, on);
        }
    }

    @Test
    public void wifiAirplaneDataHotspotOpenSystemPanel() {
        start();
        // Parallel arrays by tile: tile id, the comma-separated spellings the service will look
        // for in the system panel, and the fallback intent action.
        int[] tiles = {R.id.wifi_ll, R.id.airplane_ll, R.id.data_ll, R.id.hotspot_ll};
        String[] names = {"wi-fi", "airplane,aeroplane,flight", "mobile data", "hotspot"};
        String net = Settings.Panel.ACTION_INTERNET_CONNECTIVITY;
        String[] actions = {Settings.Panel.ACTION_WIFI, net, net, Intent.ACTION_MAIN};
        for (int i = 0; i < 4; i++) {
            // Cleared on each pass, so the assertion sees only the intent set by this tap.
            s.launchIntent = null;
            tap(tiles[i]);
            assertEquals(names[i], s.buttonName);
            assertEquals(actions[i], s.launchIntent.getAction());
            // Each tap adds one quick-settings global action, so the i-th recorded action belongs
            // to the i-th tile.
            assertEquals(s.GLOBAL_ACTION_QUICK_SETTINGS, (int) shadowOf(s).getGlobalActionsPerformed().get(i));
        }
        // After the loop, launchIntent holds the hotspot tile's fallback, which names the tether
        // settings class.
        assertEquals("com.android.settings.TetherSettings", s.launchIntent.getComponent().getClassName());
        TextView label = (TextView) v(R.id.wifi_tv2);
        assertEquals(s.getString(R.string.quick_settings_wifi_secondary_label_transient_off), label.getText());
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        tap(R.id.wifi_ll);
        // After Wi-Fi is turned off, a tap changes the secondary label from the transient-off text
        // to the connecting text.
        assertEquals(s.getString(R.string.quick_settings_connecting), label.getText());
        // Held for 1100 instead of 50, the press opens Wi-Fi settings and hides the panel.
        Harness.press(v(R.id.wifi_ll), 1100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, opened());
        assertFalse(v(R.id.panelParentView).isShown());
    }

    @Test
    public void locationSwitchesOrOpensSettings() {
        LocationManager location = app.getSystemService(LocationManager.class);
        start();
        // Without WRITE_SECURE_SETTINGS the tap cannot switch location, so it opens location
        // settings instead.
        tap(R.id.location_ll);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened());
        assertFalse(v(R.id.panelParentView).isShown());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Reopens the panel after the first tap hid it. With the permission granted, taps now
        // switch location directly.
        Harness.open(s, true);
        // The first tap turns location off, which shows it began on, and the second turns it back
        // on.
        for (boolean on : new boolean[] {false, true}) {
            tap(R.id.location_ll);
            assertEquals(on, location.isLocationEnabled());
            icon(R.id.location_iv, on);
        }
    }

    @Test
    public void settingsAndBackground() throws Exception {
        start();
        v(R.id.settings_iv).performClick();
        // Clicks on these icons are acted on only after a delay, so the test idles 300 before
        // checking the launch.
        Harness.idle(300);
        assertEquals(Settings.ACTION_SETTINGS, opened());
        Harness.open(s, true);
        v(R.id.background_iv).performClick();
        Harness.idle(300);
        Intent started = shadowOf(s).getNextStartedActivity();
        assertEquals(WallpapersActivity.class.getName(), started.getComponent().getClassName());
        // Builds the wallpaper activity from the exact intent the service sent. On setup it asks
        // for content with GET_CONTENT.
        Activity a = Robolectric.buildActivity(WallpapersActivity.class, started).setup().get();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 40x30 PNG and serves it at a fake content URI, as if the user had picked it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://x/1");
        shadowOf(cr).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The saved file has the same byte length as the PNG, so the picked stream is stored
        // without re-encoding.
        assertEquals(png.size(), new File(a.getDir("imageDir", 0), a.getString(R.string.backgroundImageName)).length());
        // Reopening the panel loads the saved image as the background, still 40x30.
        Harness.open(s, true);
        Bitmap bg = ((BitmapDrawable) ((ImageView) v(R.id.main_bg)).getDrawable()).getBitmap();
        assertEquals("40x30", bg.getWidth() + "x" + bg.getHeight());
    }

    @Test
    public void iconsFollowBroadcasts() {
        start();
        // Each block changes a setting and then sends the broadcast the service listens for, so
        // the icon must update from the broadcast.
        Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, 1);
        s.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        icon(R.id.airplane_iv, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        s.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        icon(R.id.bluetooth_iv, true);
        Settings.Secure.putInt(cr, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        s.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        icon(R.id.location_iv, false);
        // The STATE_CHANGE extra carries a NetworkInfo that is disconnected and then connected,
        // and the Wi-Fi icon follows its connected flag.
        for (boolean up : new boolean[] {false, true}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
            s.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
            icon(R.id.wifi_iv, up);
        }
    }
}
