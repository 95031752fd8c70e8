package com.talvelor.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One installed quick-settings tile: its label, its icon and an intent to its app.
 */
public class TileInfo {
    public String label;
    public Drawable drawable;
    public Intent intent;

    /**
     * Stores the arguments as given, with no copies or null checks.
     */
    public TileInfo(String label, Drawable drawable, Intent intent) {
        this.label = label;
        this.drawable = drawable;
        this.intent = intent;
    }
}
