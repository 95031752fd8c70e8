package com.talvelor.Controllers;

import android.content.Context;

/**
 * Do not disturb has no tile of its own yet: the panel only constructs this.
 */
public class ZenModeController {

    /**
     * The context is not kept; the class holds no state.
     */
    public ZenModeController(Context context) {
    }
}
