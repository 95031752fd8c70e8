package com.talvelor.Controllers;

import android.content.Context;

/**
 * Screen recording has no tile of its own yet: the panel only constructs this.
 */
public class ScreenRecordController {

    /**
     * The context is not kept; the class holds no state.
     */
    public ScreenRecordController(Context context) {
    }
}
