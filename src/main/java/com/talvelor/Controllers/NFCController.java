/*
 * Reports whether NFC is switched on and builds the intent for the NFC settings screen.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

public class NFCController {

    private final Context context;

    public NFCController(Context context) {
        this.context = context;
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_NFC_SETTINGS);
    }

    public boolean getState() {
        // A device without NFC hardware gives a null adapter, so it reads as off instead of
        // throwing.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
