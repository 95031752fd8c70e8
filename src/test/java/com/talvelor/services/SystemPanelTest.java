/*
 * Tests the hand-over path: after a toggle tile asks the system panel to expand, a window event
 * from the system UI package starts a search of the shown windows for a node whose description
 * matches the requested button name. The search clicks that node's clickable parent row, closes
 * system dialogs and shows the panel again. If no switch matches, the panel hides and the fallback
 * intent opens, or a toast appears when there is none. Each test starts from a connected service
 * with its panel open.
 */
package com.talvelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.talvelor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SystemPanelTest {

    private MAccessibilityService service;
    private AccessibilityNodeInfo row, label;

    @Before
    public void openPanel() {
        service = Harness.connect();
        Harness.open(service, true);
    }

    /** The system UI's window: a clickable row holding a label that is not clickable itself. */
    private void showSystemUi(String text) {
        row = AccessibilityNodeInfo.obtain();
        row.setClickable(true);
        label = AccessibilityNodeInfo.obtain();
        label.setContentDescription(text);
        shadowOf(row).addChild(label);
        Harness.showSystemUi(service, row);
    }

    private void windowEvent(String packageName) {
        Harness.windowEvent(service, packageName);
    }

    private boolean clicked() {
        return shadowOf(row).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void wifiTileClicksTheSwitchInTheSystemPanel() {
        service.statusBarView.findViewById(R.id.wifi_ll).performClick();
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS));
        showSystemUi("Wi-Fi,Connected");
        windowEvent("com.android.systemui");
        Harness.idle(600);
        // Not clicked at 600 but clicked by 630, and never on the label itself.
        assertFalse(clicked());
        Harness.idle(30);
        assertTrue(clicked());
        assertTrue(shadowOf(label).getPerformedActions().isEmpty());
        // The first broadcast after the click closes system dialogs, and the panel is visible
        // again.
        Intent close = shadowOf(service.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, close.getAction());
        assertEquals(View.VISIBLE, service.controlPanelView.getVisibility());
    }

    @Test
    public void anyCommaSeparatedSpellingMatchesIgnoringCase() {
        service.statusBarView.findViewById(R.id.airplane_ll).performClick();
        // The airplane tile's spellings include "flight", so "FLIGHT MODE" matches it ignoring
        // case.
        showSystemUi("FLIGHT MODE");
        windowEvent("com.android.systemui");
        Harness.idle(700);
        assertTrue(clicked());
    }

    @Test
    public void noMatchingSwitchHidesThePanelAndOpensTheFallback() {
        service.statusBarView.findViewById(R.id.wifi_ll).performClick();
        showSystemUi("Bluetooth");
        windowEvent("com.android.systemui");
        Harness.idle(700);
        assertFalse(clicked());
        assertEquals(View.INVISIBLE, service.controlPanelView.getVisibility());
        assertEquals(android.provider.Settings.Panel.ACTION_WIFI,
                shadowOf(service.getApplication()).getNextStartedActivity().getAction());

        // With no fallback intent, a failed search ends in the "No setting found" toast.
        service.launchIntent = null;
        service.expandSystemPanel();
        showSystemUi("Bluetooth");
        windowEvent("com.android.systemui");
        Harness.idle(700);
        assertEquals("No setting found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchRetriesUntilTheWindowShowsAndStops2sAfterTheEvent() {
        service.statusBarView.findViewById(R.id.wifi_ll).performClick();
        // The window appears 1000 after the event and is still found.
        windowEvent("com.android.systemui");
        Harness.idle(1000);
        showSystemUi("Wi-Fi");
        Harness.idle(60);
        assertTrue(clicked());

        service.expandSystemPanel();
        // Here the window appears 2100 after the event, past the 2 s search limit, so nothing is
        // clicked.
        shadowOf(service).setWindows(Collections.emptyList());
        windowEvent("com.android.systemui");
        Harness.idle(2100);
        showSystemUi("Wi-Fi");
        Harness.idle(200);
        assertFalse(clicked());
    }

    @Test
    public void aSecondToggleSoonAfterAClickStillClicks() {
        service.statusBarView.findViewById(R.id.wifi_ll).performClick();
        showSystemUi("Wi-Fi");
        windowEvent("com.android.systemui");
        Harness.idle(1500);
        assertTrue(clicked());

        // A second request shortly after a successful click is still handled.
        service.expandSystemPanel();
        showSystemUi("Wi-Fi");
        windowEvent("com.android.systemui");
        Harness.idle(700);
        assertTrue(clicked());
    }

    @Test
    public void otherPackagesAndEventsWithoutARequestClickNothing() {
        service.statusBarView.findViewById(R.id.wifi_ll).performClick();
        showSystemUi("Wi-Fi");
        // Events from other packages do not trigger the search.
        windowEvent("com.example.other");
        Harness.idle(700);
        assertFalse(clicked());

        // With no pending request, a system-UI event clicks nothing and shows no toast.
        service.performClick = false;
        windowEvent("com.android.systemui");
        Harness.idle(700);
        assertFalse(clicked());
        assertNull(ShadowToast.getLatestToast());
    }
}
