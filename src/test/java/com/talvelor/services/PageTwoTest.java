/*
 * Tests for the second page of the panel: five on/off tiles, screen timeout, screenshot, shortcuts
 * to alarm, cast and camera, two app launchers, and eight slots filled from installed
 * quick-settings tile services. System state is set through shadows before open(), so the panel
 * reads it when it opens, and tap() idles 600 after each press so delayed work can run. Toggles
 * that the app does not switch itself hand over to the system panel. The service records a button
 * name and a fallback intent and performs the quick-settings global action, and handedOver()
 * checks all three. name() reduces an intent to its package, or to its action when it has none, so
 * launches can be compared as strings.
 */
package com.talvelor.services;

import static android.accessibilityservice.AccessibilityService.*;
import static android.provider.Settings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.talvelor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PageTwoTest {
    /**
     * Icon ids of the five on/off tiles. An on icon plays frames 0 to 16 and an off icon plays
     * frames 15 to 30.
     */
    static final int[] TOGGLES = {R.id.battery_saver_iv, R.id.dark_mode_iv, R.id.data_saver_iv, R.id.sync_iv, R.id.nfc_iv};
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver cr = app.getContentResolver();
    final PackageManager pm = app.getPackageManager();
    MAccessibilityService service;

    int timeout() {
        // Reads 0 when no timeout has been set.
        return Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    void timeout(int ms) {
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, ms);
    }

    void open() {
        service = Harness.connect();
        Harness.open(service, true);
    }

    View v(int id) {
        return service.statusBarView.findViewById(id);
    }

    /** Slot a-h as 0-7. */
    View slot(int i) {
        // Resolves the id by name. For example, i = 3 gives "system_title_d_ll".
        return v(app.getResources().getIdentifier("system_title_" + (char) ('a' + i) + "_ll", "id", app.getPackageName()));
    }

    void tap(int id) {
        Harness.press(v(id), 50);
        Harness.idle(600);
    }

    /**
     * The min frame must match exactly, and the max frame is compared after truncation to int.
     */
    void frames(int id, int min, int max) {
        LottieAnimationView l = (LottieAnimationView) v(id);
        assertEquals(min, l.getMinFrame(), 0);
        assertEquals(max, (int) l.getMaxFrame());
    }

    static String name(Intent i) {
        // A null intent gives null, so assertNull(started()) means nothing was launched.
        return i == null ? null : i.getPackage() != null ? i.getPackage() : i.getAction();
    }

    String started() {
        return name(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Registers pkg.Main with a MAIN/LAUNCHER filter, so the package has a launch intent that can
     * be resolved.
     */
    void launcher(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(c, f);
    }

    /** QS tiles in t.p0, t.p1, ... with launchers. */
    void tiles(String... labels) {
        for (int i = 0; i < labels.length; i++) {
            ComponentName c = new ComponentName("t.p" + i, "t.p" + i + ".Tile");
            // Each fake tile is a service labelled with the given text, with a QS_TILE filter, and
            // its package also gets a launcher.
            shadowOf(pm).addServiceIfNotPresent(c).nonLocalizedLabel = labels[i];
            shadowOf(pm).addIntentFilterForService(c, new IntentFilter("android.service.quicksettings.action.QS_TILE"));
            launcher("t.p" + i);
        }
    }

    /**
     * Button names are compared ignoring case. The count is the total number of quick-settings
     * actions since connect, not just the last one.
     */
    void handedOver(String label, String fallback, int actions) {
        assertTrue(service.buttonName, label.equalsIgnoreCase(service.buttonName));
        assertEquals(fallback, name(service.launchIntent));
        assertEquals(actions, Collections.frequency(shadowOf(service).getGlobalActionsPerformed(), GLOBAL_ACTION_QUICK_SETTINGS));
    }

    @Test
    public void tilesShowTheRealStatesWhenThePanelOpens() {
        // Turns every toggle's system state on and sets the timeout to 300000, all before open(),
        // so the icons are read on opening.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        app.getSystemService(UiModeManager.class).setNightMode(UiModeManager.MODE_NIGHT_YES);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        timeout(300000);
        open();
        for (int id : TOGGLES) frames(id, 0, 16);
        // A 300000 timeout shows frame 40 on the timeout icon.
        frames(R.id.screen_time_out_iv, 40, 40);
    }

    @Test
    public void tilesShowOffAndTheListedTimeoutNotAboveTheSetting() {
        // 45000 is not a listed step, and the icon shows frame 10 for it.
        timeout(45000);
        open();
        for (int id : TOGGLES) frames(id, 15, 30);
        frames(R.id.screen_time_out_iv, 10, 10);
    }

    @Test
    public void syncTapFlipsMasterSync() {
        open();
        tap(R.id.sync_ll);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        tap(R.id.sync_ll);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void timeoutTapStepsThroughTheListOnlyWithWritePermission() {
        timeout(120000);
        open();
        // The list steps from 120000 to 300000, and from 1800000 it wraps to 15000.
        tap(R.id.screen_time_out_ll);
        assertEquals(300000, timeout());
        timeout(1800000);
        tap(R.id.screen_time_out_ll);
        assertEquals(15000, timeout());
        // With WRITE_SETTINGS denied, a tap shows the error text and the timeout stays at 15000.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(R.id.screen_time_out_ll);
        assertEquals(View.VISIBLE, v(R.id.error_text).getVisibility());
        assertEquals(15000, timeout());
    }

    @Test
    public void screenshotTakesThePlatformScreenshotAndHidesThePanel() {
        open();
        tap(R.id.screenshot_ll);
        // The screenshot is the only global action performed, and the panel is made invisible.
        assertEquals(List.of(GLOBAL_ACTION_TAKE_SCREENSHOT), shadowOf(service).getGlobalActionsPerformed());
        assertEquals(View.INVISIBLE, v(R.id.panelParentView).getVisibility());
    }

    @Test
    public void alarmCastAndCameraOpenTheirScreensOrToast() {
        open();
        tap(R.id.alarm_clock_ll);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started());
        tap(R.id.screen_cast_ll);
        assertEquals(ACTION_CAST_SETTINGS, started());
        tap(R.id.still_camera_ll);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started());
        // Starting an activity now fails when nothing resolves it, so the alarm tap shows the
        // toast instead of a launch.
        shadowOf(app).checkActivities(true);
        tap(R.id.alarm_clock_ll);
        assertEquals("No setting found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppOpensWhenInstalledAndYouTubeToastsWhenNot() {
        launcher("com.whatsapp");
        open();
        tap(R.id.whatsapp_ll);
        assertEquals("com.whatsapp", started());
        // YouTube has no launcher here, so nothing starts and the app-not-found toast appears.
        tap(R.id.youtube_ll);
        assertNull(started());
        assertEquals("App not found!", ShadowToast.getTextOfLatestToast());
    }

    /** Each toggle only hands over; with no such switch in the system panel its screen opens. */
    @Test
    public void togglesHandOverToTheSystemPanel() {
        open();
        int[] ids = {R.id.battery_saver_ll, R.id.dark_mode_ll, R.id.data_saver_ll, R.id.nfc_ll};
        // Pairs of expected button name and fallback action. Battery saver has no fallback, so
        // null is expected.
        String[][] want = {{"battery saver", null}, {"dark theme", ACTION_DISPLAY_SETTINGS},
                {"data saver", ACTION_DATA_USAGE_SETTINGS}, {"nfc", ACTION_NFC_SETTINGS}};
        for (int i = 0; i < 4; i++) {
            tap(ids[i]);
            // The count is i + 1 because each tap adds one more quick-settings action.
            handedOver(want[i][0], want[i][1], i + 1);
            assertNull(started());
        }
        // A system-UI window with no matching switch, followed by its window event. After 700 the
        // last request's fallback, NFC settings, is opened as a new task.
        Harness.showSystemUi(service);
        Harness.windowEvent(service, service.systemUiPackage);
        Harness.idle(700);
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION_NFC_SETTINGS, fallback.getAction());
        assertNotEquals(0, fallback.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void longPressOpensEachTilesSettings() {
        open();
        // Held presses. The last three tiles have no settings screen, so nothing starts and null
        // is expected.
        int[] ids = {R.id.alarm_clock_ll, R.id.dark_mode_ll, R.id.data_saver_ll, R.id.screen_cast_ll, R.id.sync_ll,
                R.id.nfc_ll, R.id.screen_time_out_ll, R.id.battery_saver_ll, R.id.screenshot_ll, R.id.still_camera_ll};
        String[] want = {AlarmClock.ACTION_SHOW_ALARMS, ACTION_DISPLAY_SETTINGS, ACTION_DATA_USAGE_SETTINGS,
                ACTION_CAST_SETTINGS, ACTION_SYNC_SETTINGS, ACTION_NFC_SETTINGS, ACTION_DISPLAY_SETTINGS, null, null, null};
        for (int i = 0; i < ids.length; i++) {
            Harness.press(v(ids[i]), 1100);
            assertEquals(want[i], started());
        }
    }

    @Test
    public void slotsShowTheFirstEightTilesAndHandThemOver() {
        // Nine tiles for eight slots, so the ninth is not shown.
        tiles("Tile A", "Tile B", "Tile C", "Tile D", "Tile E", "Tile F", "Tile G", "Tile H", "Tile I");
        open();
        for (int i = 0; i < 8; i++) {
            ViewGroup s = (ViewGroup) slot(i);
            assertEquals(View.VISIBLE, s.getVisibility());
            assertEquals("Tile " + (char) ('A' + i), ((TextView) s.getChildAt(1)).getText().toString());
            // Child 0 shows the tile service's drawable and child 1 shows its label.
            assertSame(service.tiles.get(i).drawable, ((LottieAnimationView) s.getChildAt(0)).getDrawable());
        }
        tap(R.id.system_title_a_ll);
        // Slot a hands over with fallback t.p0, its package's launch intent, and slot d's
        // hand-over expects no fallback.
        handedOver("tile a", "t.p0", 1);
        tap(R.id.system_title_d_ll);
        handedOver("tile d", null, 2);
    }

    @Test
    public void unusedSlotsHide() {
        tiles("One", "Two");
        open();
        for (int i = 2; i < 8; i++) assertEquals(View.INVISIBLE, slot(i).getVisibility());
    }
}
