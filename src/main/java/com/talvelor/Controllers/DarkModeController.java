/*
 * Reports whether night mode is forced on, gives the dark theme tile a label, and sends the user
 * to the display settings screen to change it.
 */
package com.talvelor.Controllers;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.talvelor.utils.Utils;

public class DarkModeController {

    private final Context context;

    public DarkModeController(Context context) {
        this.context = context;
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    }

    public boolean getState() {
        // Only MODE_NIGHT_YES counts as on, so automatic night mode reads as off even while the
        // screen is dark.
        return ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    public String getName() {
        // Unlike the battery saver label, this one falls back to fixed lower-case text rather than
        // null.
        return Utils.getSystemUiLabel(context, "quick_settings_ui_mode_night_label", "dark theme");
    }
}
