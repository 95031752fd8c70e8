package com.talvelor.Controllers;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Steps the screen-off timeout through a fixed list. Each value has a marker of the same name in
 * the tile's animation.
 */
public class ScreenTimoutController {

    /**
     * Parallel to NAMES: TIMEOUTS[i] is in milliseconds and NAMES[i] is its label. Keep both the
     * same length and ascending.
     */
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000, 1800000};
    private static final String[] NAMES = {"15s", "30s", "1m", "2m", "5m", "10m", "30m"};
    private final Context context;

    public ScreenTimoutController(Context context) {
        this.context = context;
    }

    public Intent getIntent() {
        return new Intent(Settings.ACTION_DISPLAY_SETTINGS);
    }

    /**
     * The index of the largest listed value not above the current timeout, or 0.
     */
    private int getIndex() {
        // A missing setting reads as the shortest value, index 0.
        int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[0]);
        int index = 0;
        for (int i = 0; i < TIMEOUTS.length; i++) {
            // Because the list ascends, the last match is the largest. For example, 45000 gives
            // index 1, "30s".
            if (TIMEOUTS[i] <= timeout) index = i;
        }
        return index;
    }

    public String getTimeoutString() {
        return NAMES[getIndex()];
    }

    /**
     * Sets the next listed timeout, after the longest the shortest, and returns "old,new".
     */
    public String setTimeout() {
        int index = getIndex();
        // Wraps around: from index 6, "30m", the next is 0, "15s".
        int next = (index + 1) % TIMEOUTS.length;
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[next]);
        return NAMES[index] + "," + NAMES[next];
    }
}
