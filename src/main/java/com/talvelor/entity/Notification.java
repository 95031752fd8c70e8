/*
 * A plain data holder with public, mutable fields for one notification. The constructor takes
 * every field except keyMap by position, so adding a field means changing the signature and every
 * call. Nothing here checks or copies its inputs, so any reference field may be null.
 */
package com.talvelor.entity;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One entry of the overlay's notification list. Other members of its group are kept in keyMap,
 * by key.
 */
public class Notification {
    /**
     * The posting app's numeric id stored as text. An id is unique only within its package and
     * tag, so two apps can share one.
     */
    public String id;
    /**
     * CustomNotificationAdapter shows this bitmap as the row icon.
     */
    public Bitmap icon;
    public Bitmap senderIcon;
    /**
     * CustomNotificationAdapter shows this and tv_text as the row's title and body.
     */
    public CharSequence tv_title;
    public CharSequence tv_text;
    public int count;
    public String pack;
    public long postTime;
    /**
     * Sent when the row is tapped. It may be null, and the adapter checks for that before sending.
     */
    public PendingIntent pendingIntent;
    /**
     * The platform's action objects, held by reference to the caller's list.
     */
    public ArrayList<android.app.Notification.Action> actions;
    public CharSequence bigText;
    /**
     * Shown in the row above the title.
     */
    public String app_name;
    public boolean isClearable;
    public int color;
    public Bitmap picture;
    public String groupKey;
    /**
     * The key under which this entry is stored in a keyMap.
     */
    public String key;
    public boolean isGroupConversation;
    public boolean isAppGroup;
    public boolean isGroup;
    public boolean isOngoing;
    public String tag;
    public int uId;
    public String template;
    public CharSequence substName;
    public CharSequence subText;
    public CharSequence titleBig;
    public CharSequence info_text;
    /**
     * Holds the progress maximum. progress is meant to be read against it.
     */
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public CharSequence summaryText;
    public boolean showChronometer;
    /**
     * Starts empty for each entry. Because it is a HashMap, iteration does not follow insertion
     * order, and putting a repeated key replaces the earlier entry.
     */
    public HashMap<String, Notification> keyMap = new HashMap<>();

    /**
     * Assigns each argument to the field of the same name, in the order listed. Swapping two
     * arguments of the same type, such as the CharSequence fields, compiles without error but
     * stores the wrong values.
     */
    public Notification(String id, Bitmap icon, Bitmap senderIcon, CharSequence tv_title, CharSequence tv_text,
                        int count, String pack, long postTime, PendingIntent pendingIntent,
                        ArrayList<android.app.Notification.Action> actions, CharSequence bigText, String app_name,
                        boolean isClearable, int color, Bitmap picture, String groupKey, String key,
                        boolean isGroupConversation, boolean isAppGroup, boolean isGroup, boolean isOngoing,
                        String tag, int uId, String template, CharSequence substName, CharSequence subText,
                        CharSequence titleBig, CharSequence info_text, int progressMax, int progress,
                        boolean progressIndeterminate, CharSequence summaryText, boolean showChronometer) {
        this.id = id;
        this.icon = icon;
        this.senderIcon = senderIcon;
        this.tv_title = tv_title;
        this.tv_text = tv_text;
        this.count = count;
        this.pack = pack;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;
        this.actions = actions;
        this.bigText = bigText;
        this.app_name = app_name;
        this.isClearable = isClearable;
        this.color = color;
        this.picture = picture;
        this.groupKey = groupKey;
        this.key = key;
        this.isGroupConversation = isGroupConversation;
        this.isAppGroup = isAppGroup;
        this.isGroup = isGroup;
        this.isOngoing = isOngoing;
        this.tag = tag;
        this.uId = uId;
        this.template = template;
        this.substName = substName;
        this.subText = subText;
        this.titleBig = titleBig;
        this.info_text = info_text;
        this.progressMax = progressMax;
        this.progress = progress;
        this.progressIndeterminate = progressIndeterminate;
        this.summaryText = summaryText;
        this.showChronometer = showChronometer;
    }
}
