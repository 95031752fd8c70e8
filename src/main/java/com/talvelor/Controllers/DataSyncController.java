/*
 * Reads and sets the sync flag that covers all accounts at once, and links to the sync settings
 * screen. It keeps no state, so every call asks the platform afresh.
 */
package com.talvelor.Controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The master switch of account sync.
 */
public class DataSyncController {

    public DataSyncController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_SYNC_SETTINGS);
    }

    public boolean getState() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Changes a device-wide setting. The platform throws a SecurityException unless the app holds
     * the permission to write sync settings.
     */
    public void setSyncState(boolean on) {
        ContentResolver.setMasterSyncAutomatically(on);
    }
}
