package com.talvelor.Controllers;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Build;

import com.talvelor.services.MAccessibilityService;

public class ScreenShotController {

    public ScreenShotController(Context context) {
    }

    /**
     * Takes a screenshot through the platform's global action (API 28+); false where there is none.
     */
    public boolean takeScreenShot(MAccessibilityService service) {
        // The version check runs first, so older platforms return false without calling the
        // service. Also false when the system refuses the action.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
    }
}
