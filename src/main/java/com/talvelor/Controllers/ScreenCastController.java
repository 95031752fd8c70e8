/*
 * Builds the intent for the system cast settings screen. The context passed in is not kept.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class ScreenCastController {

    public ScreenCastController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_CAST_SETTINGS);
    }
}
