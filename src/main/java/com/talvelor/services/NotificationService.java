/*
 * Turns each StatusBarNotification into a flat Intent of primitive, text and PNG byte extras and
 * broadcasts it, for posts and removals alike. An isAdded flag tells the two apart. Icons and
 * pictures are rendered to PNG bytes, so the extras carry pixels rather than an Icon that may
 * refer to the posting app's resources. The action string is a fixed prefix with the package name
 * appended, and the receiver must register for exactly that string.
 */
package com.talvelor.services;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hands every posted and removed notification to the overlay, as the broadcast that
 * PanelViewOne's receiver passes to MAccessibilityService.updateNotificationList.
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Runs for every notification of every app while the listener is bound, so each post costs
        // up to three PNG encodes.
        sendBroadcast(toIntent(sbn, true));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // A removal carries the same full payload as a post. Only isAdded tells the receiver which
        // one it is.
        sendBroadcast(toIntent(sbn, false));
    }

    private Intent toIntent(StatusBarNotification sbn, boolean isAdded) {
        Notification n = sbn.getNotification();
        Bundle extras = n.extras;
        // Defaults to empty when no style is set. The template extra keeps only the text after the
        // last '$': "android.app.Notification$BigTextStyle" becomes "BigTextStyle". A name with no
        // '$' gives lastIndexOf -1, so the whole string is kept.
        String template = extras.getString(Notification.EXTRA_TEMPLATE, "");
        // setPackage limits delivery to this app's own receivers. The id goes out as text to match
        // the entity's String id, and a missing picture, small icon or large icon is sent as a
        // null byte array.
        Intent intent = new Intent("from_notification_service" + getPackageName())
                .setPackage(getPackageName())
                .putExtra("isAdded", isAdded)
                .putExtra("id", String.valueOf(sbn.getId()))
                .putExtra("key", sbn.getKey())
                .putExtra("group_key", sbn.getGroupKey())
                .putExtra("package", sbn.getPackageName())
                .putExtra("appName", getAppName(sbn.getPackageName()))
                .putExtra("tag", sbn.getTag())
                .putExtra("uId", sbn.getUid())
                .putExtra("postTime", sbn.getPostTime())
                .putExtra("isClearable", sbn.isClearable())
                .putExtra("isOngoing", sbn.isOngoing())
                .putExtra("isGroup", sbn.isGroup())
                .putExtra("isAppGroup", sbn.isAppGroup())
                .putExtra("isGroupConversation", extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION))
                .putExtra("template", template.substring(template.lastIndexOf('$') + 1))
                .putExtra("color", n.color)
                .putExtra("title", extras.getCharSequence(Notification.EXTRA_TITLE))
                .putExtra("text", extras.getCharSequence(Notification.EXTRA_TEXT))
                .putExtra("bigText", extras.getCharSequence(Notification.EXTRA_BIG_TEXT))
                .putExtra("titleBig", extras.getCharSequence(Notification.EXTRA_TITLE_BIG))
                .putExtra("subText", extras.getCharSequence(Notification.EXTRA_SUB_TEXT))
                .putExtra("summaryText", extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT))
                .putExtra("info_text", extras.getCharSequence(Notification.EXTRA_INFO_TEXT))
                .putExtra("substName", extras.getCharSequence("android.substName"))
                .putExtra("progress", extras.getInt(Notification.EXTRA_PROGRESS))
                .putExtra("progressMax", extras.getInt(Notification.EXTRA_PROGRESS_MAX))
                .putExtra("progressIndeterminate", extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE))
                .putExtra("showChronometer", extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
                .putExtra("pendingIntent", n.contentIntent)
                .putExtra("icon", toPng(n.getSmallIcon()))
                .putExtra("largeIcon", toPng(n.getLargeIcon()))
                .putExtra("picture", toPng((Bitmap) extras.getParcelable(Notification.EXTRA_PICTURE)));
        // A notification without actions has a null array, so the extra is left out and the
        // receiver's getParcelableArrayListExtra returns null.
        if (n.actions != null) {
            // The Intent API takes an ArrayList of Parcelables, so the array is copied into one.
            intent.putParcelableArrayListExtra("actions", new ArrayList<>(Arrays.asList(n.actions)));
        }
        return intent;
    }

    private String getAppName(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            // Falls back to the package name when the package cannot be found by this process, for
            // example after the app is uninstalled.
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Returns null for an absent icon or one that fails to load.
     */
    private byte[] toPng(Icon icon) {
        if (icon == null) return null;
        Drawable drawable = icon.loadDrawable(this);
        if (drawable == null) return null;
        // A bitmap-backed drawable is encoded directly at its own size, with no redraw.
        if (drawable instanceof BitmapDrawable) return toPng(((BitmapDrawable) drawable).getBitmap());
        // Vector and colour drawables report -1 when they have no intrinsic size. Clamping to 1
        // stops createBitmap from throwing, so -1 x -1 becomes a 1 x 1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1), height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before drawing, or the drawable paints into an empty rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return toPng(bitmap);
    }

    private byte[] toPng(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored. Transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
