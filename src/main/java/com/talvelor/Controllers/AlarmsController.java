/*
 * Builds the intent that opens the device's list of alarms. The constructor keeps nothing from its
 * context.
 */
package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

public class AlarmsController {

    public AlarmsController(Context context) {
    }

    public Intent getIntent() {
        return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
    }
}
