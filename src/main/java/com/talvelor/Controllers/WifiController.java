/*
 * Builds the intent that opens the Wi-Fi settings screen. The constructor ignores its context.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class WifiController {

    public WifiController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }
}
