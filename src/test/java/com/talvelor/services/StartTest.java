/*
 * Checks that connecting the service adds exactly one window view, the attached status bar, with a
 * height of 30 sp converted through scaledDensity and truncated to int.
 */
package com.talvelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void connectedServiceAttachesItsBarAt30sp() {
        MAccessibilityService service = Harness.connect();
        WindowManager manager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(manager)).getViews();
        assertEquals(1, views.size());
        assertTrue(views.get(0) == service.statusBarView && service.statusBarView.isAttachedToWindow());
        float sp = service.getResources().getDisplayMetrics().scaledDensity;
        // For example, a scaledDensity of 2.625 gives 78.75, which is stored as 78.
        assertEquals((int) (30 * sp), service.statusBarView.getLayoutParams().height);
    }
}
