/*
 * Tells whether data saver restricts this app's background data, labels the tile with fixed
 * fallback text, and opens the data usage settings screen.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.talvelor.utils.Utils;

/**
 * Data saver: the system's restriction of background data.
 */
public class DataUsageController {

    private final Context context;

    public DataUsageController(Context context) {
        this.context = context;
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
    }

    public boolean getState() {
        // The platform reports the status for the calling app. When data saver is on but this app
        // is exempted, the status is WHITELISTED, so the tile reads off.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getRestrictBackgroundStatus()
                == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public String getName() {
        return Utils.getSystemUiLabel(context, "data_saver", "data saver");
    }
}
