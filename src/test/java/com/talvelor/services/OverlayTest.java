/*
 * Drives the overlay service end to end: swipes on the bar window, taps and long presses on tiles,
 * the start activity's switches, panel colours, and the service's response to being disabled or
 * having its font scale changed. The helpers read views, visibilities, the window list held by the
 * shadow window manager, and the brightness bar's tint. A test sets the Wallpaper shadow's static
 * colors before opening the panel.
 */
package com.talvelor.services;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static android.view.View.*;
import static com.talvelor.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.res.*;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.talvelor.activites.StartActivity;
import com.talvelor.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

// Robolectric 4.18.1's WallpaperManager shadow fails to load on SDK 35 (it names the API 36
// WallpaperDescription): this one replaces it and gives wallpaper colours.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayTest.Wallpaper.class)
public class OverlayTest {

    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so that a test can set it before the service asks for it; null stands for no
         * wallpaper colours.
         */
        static WallpaperColors colors;

        @Implementation
        protected WallpaperColors getWallpaperColors(int which) {
            return colors;
        }
    }

    /**
     * JUnit creates a new instance for each test, so this initializer gives every test a freshly
     * connected service.
     */
    MAccessibilityService s = Harness.connect();

    <T extends View> T v(int id) {
        return s.statusBarView.findViewById(id);
    }

    /**
     * Asserts that each listed id has visibility want.
     */
    void is(int want, int... ids) {
        for (int id : ids) assertEquals(want, v(id).getVisibility());
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf(s.manager)).getViews();
    }

    /**
     * Also asserts that the bar is the only window, so a leftover second window fails here.
     */
    int height() {
        assertEquals(List.of(s.statusBarParentView), windows());
        return windows().get(0).getLayoutParams().height;
    }

    void swipe(boolean right, float dy) {
        // An x of three quarters of the width hits the right (controls) half and one quarter hits
        // the left; the 300 ms idle lets posted work run.
        Harness.swipe(s.statusBarParentView, s.utils.getWidth(s) * (right ? 3 : 1) / 4f, dy);
        Harness.idle(300);
    }

    static CompoundButton start(int id) {
        return Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(id);
    }

    int seekTint() {
        SeekBar bar = v(brighness_seek_bar);
        // Layer 1 of the progress LayerDrawable is a ClipDrawable. The tint of the drawable it
        // wraps is read from its gradient state by reflection, so a change to the seek bar's
        // drawable structure breaks this.
        Object d = ((ClipDrawable) ((LayerDrawable) bar.getProgressDrawable()).getDrawable(1)).getDrawable();
        return ((ColorStateList) getField(getField(d, "mGradientState"), "mTint")).getDefaultColor();
    }

    String me() {
        // The flattened component name, in the form stored in enabled_accessibility_services.
        return s.getPackageName() + "/" + MAccessibilityService.class.getName();
    }

    void enabled(String value) {
        // Idling after the write lets the service react within the same test.
        Settings.Secure.putString(s.getContentResolver(), "enabled_accessibility_services", value);
        Harness.idle(0);
    }

    float font(float scale) {
        var c = new Configuration(s.getResources().getConfiguration());
        c.fontScale = scale;
        // Returns the font scale the resources hold after the service has handled the change.
        s.onConfigurationChanged(c);
        return s.getResources().getConfiguration().fontScale;
    }

    @Test
    public void swipeDownOpensEachHalfAndSwipeUpShrinksTheBar() {
        // Right after the swipe the panel is still INVISIBLE; it shows only after 100 ms of looper
        // time.
        Harness.swipe(s.statusBarParentView, s.utils.getWidth(s) * 3 / 4f, 300);
        is(INVISIBLE, panelParentView);
        Harness.idle(100);
        is(VISIBLE, panelParentView, control_center_container);
        is(GONE, notification_container);
        // While the panel is open, the bar window fills the display height. Swiping up shrinks it
        // back to 30 scaled pixels, that is 30 times scaledDensity.
        assertEquals(s.utils.getHeight(s), height());
        swipe(true, -300);
        is(INVISIBLE, panelParentView);
        assertEquals((int) (30 * s.getResources().getDisplayMetrics().scaledDensity), height());
        swipe(false, 300);
        is(VISIBLE, panelParentView, notification_container);
        is(GONE, control_center_container);
    }

    @Test
    public void movesUpTo100pxAreTapsOrLongPresses() {
        // A 100 px move does not open the panel and 101 px does; a -100 px move then leaves it
        // open. Only moves of more than 100 px count as swipes.
        swipe(true, 100);
        is(INVISIBLE, panelParentView);
        swipe(true, 101);
        swipe(true, -100);
        is(VISIBLE, panelParentView);
        // sync_ll: a tap flips master sync, a long press opens sync settings and closes.
        View sync = v(sync_ll);
        boolean was = ContentResolver.getMasterSyncAutomatically();
        // A 900 ms press counts as a tap and flips master sync. An 1100 ms press is a long press:
        // it opens sync settings, leaves sync as it was and hides the panel.
        Harness.press(sync, 900);
        assertEquals(!was, ContentResolver.getMasterSyncAutomatically());
        assertNull(shadowOf(s).getNextStartedActivity());
        Harness.press(sync, 1100);
        assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
        assertEquals(!was, ContentResolver.getMasterSyncAutomatically());
        is(INVISIBLE, panelParentView);
    }

    @Test
    public void notiSwitchOffSendsLeftSwipeToSystemQuickSettings() {
        // With noti_switch turned off, a swipe on the left half performs
        // GLOBAL_ACTION_QUICK_SETTINGS instead of showing the panel.
        CompoundButton noti = start(noti_switch);
        noti.performClick();
        Harness.open(s, false);
        assertEquals(List.of(GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(s).getGlobalActionsPerformed());
        is(INVISIBLE, panelParentView);
        View screen = noti.getRootView();
        // The start activity's buttons open accessibility settings and the write-settings screen,
        // the latter scoped to this package through a package: URI.
        screen.findViewById(accessibility_btn).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
        screen.findViewById(write_settings_btn).performClick();
        var write = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        assertEquals(Uri.parse("package:" + s.getPackageName()), write.getData());
        Harness.open(s, true);
        // Controls are still on, so the right half opens; its app-settings icon starts
        // StartActivity and hides the panel.
        v(app_setting_iv).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        is(INVISIBLE, panelParentView);
    }

    @Test
    public void switchesShowTheirSettingAndOnlyAffectTheirHalf() {
        CompoundButton control = start(control_switch);
        // control_switch starts checked. Clicking it turns off only the right half, while the left
        // half still opens notifications.
        assertTrue(control.isChecked());
        control.performClick();
        Harness.open(s, true);
        assertEquals(List.of(GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(s).getGlobalActionsPerformed());
        is(INVISIBLE, panelParentView);
        Harness.open(s, false);
        is(VISIBLE, notification_container);
        swipe(true, -300);
        // A new activity reads the saved value back as unchecked. Switching it on again restores
        // the controls, and the global-action count stays at 1.
        control = start(control_switch);
        assertFalse(control.isChecked());
        control.performClick();
        Harness.open(s, true);
        is(VISIBLE, control_center_container);
        assertEquals(1, shadowOf(s).getGlobalActionsPerformed().size());
    }

    @Test
    public void savedControlsOffHoldsFromConnect() {
        // commit writes synchronously, so the reconnected service already reads controls as off.
        PreferenceManager.getDefaultSharedPreferences(s).edit().putBoolean(Constants.CONTROL_ENABLED, false).commit();
        s = Harness.connect();
        Harness.open(s, true);
        assertEquals(List.of(GLOBAL_ACTION_QUICK_SETTINGS), shadowOf(s).getGlobalActionsPerformed());
        is(INVISIBLE, panelParentView);
    }

    @Test
    public void panelTakesPrefManagerOrWallpaperColour() {
        // Red wallpaper and a saved green colour: by default the saved green wins. After
        // material_switch the second page's tiles and the seek bar take the wallpaper's red.
        Wallpaper.colors = new WallpaperColors(Color.valueOf(Color.RED), null, null);
        s.getSharedPreferences("panel_colors", 0).edit().putInt("default_color", Color.GREEN).commit();
        Harness.open(s, true);
        assertEquals(Color.GREEN, s.adapter.mPanelViewOne.utils.getTileColor());
        assertEquals(Color.GREEN, seekTint());
        swipe(true, -300);
        start(material_switch).performClick();
        Harness.open(s, true);
        assertEquals(Color.RED, s.adapter.mPanelViewTwo.utils.getTileColor());
        assertEquals(Color.RED, seekTint());
    }

    @Test
    public void withoutSavedOrWallpaperColoursTilesTakeTheDefault() {
        Wallpaper.colors = null;
        start(material_switch).performClick();
        Harness.open(s, true);
        // With neither colour available, the tint falls back to the fixed value 0xFF1E88E5.
        assertEquals(0xFF1E88E5, seekTint());
    }

    @Test
    public void turningTheServiceOffCleansUpAndDestroyRemovesTheBar() {
        // The enabled list holds another service plus this one. Expanding the system panel and
        // then a system-UI window event leave switchClickRunnable pending on the service's
        // handler.
        enabled("a.b/.C:" + me());
        s.expandSystemPanel();
        var event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.systemui");
        s.onAccessibilityEvent(event);
        Handler handler = getField(s, "handler");
        assertTrue(handler.hasCallbacks(s.switchClickRunnable));
        // Dropping this service from the list makes it remove that pending runnable and null out
        // accessibilityNodeUtil.
        enabled("a.b/.C");
        assertFalse(handler.hasCallbacks(s.switchClickRunnable));
        assertNull(getField(s, "accessibilityNodeUtil"));
        // Once disabled, a font scale of 2 comes back as 1.3, and onDestroy then removes the bar
        // window.
        assertEquals(1.3f, font(2f), 1e-4f);
        s.onDestroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void stillEnabledAndFontScale13LeaveTheServiceAlone() {
        // While the service is still listed it keeps accessibilityNodeUtil, and a font scale of
        // 1.3 comes back as 1.
        enabled(me());
        assertNotNull(getField(s, "accessibilityNodeUtil"));
        assertEquals(1f, font(1.3f), 1e-4f);
        Harness.open(s, true);
        s.onDestroy();
        assertTrue(windows().isEmpty());
    }
}
