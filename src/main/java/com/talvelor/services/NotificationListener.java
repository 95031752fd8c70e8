package com.talvelor.services;

import com.talvelor.entity.Notification;

/**
 * Told when a row of the overlay's notification list is tapped.
 */
public interface NotificationListener {
    /**
     * Called after the row's content intent, if any, has been sent.
     */
    void onItemClicked(Notification notification);
}
