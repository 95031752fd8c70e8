package com.talvelor.Controllers;

import android.content.Context;
import android.os.PowerManager;

import com.talvelor.utils.Utils;

public class BatterySaverController {

    private final Context context;

    public BatterySaverController(Context context) {
        this.context = context;
    }

    public boolean getState() {
        // Queries the power service on every call, so the state is never cached between reads.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    /**
     * The tile's lower-case label in the system UI, or null where it has none.
     */
    public String getName() {
        return Utils.getSystemUiLabel(context, "battery_detail_switch_title", null);
    }
}
