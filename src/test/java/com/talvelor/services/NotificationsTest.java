/*
 * Checks how notifications reach the panel's notification half. A NotificationService instance
 * receives hand-built posts and removals, and the assertions read both the RecyclerView rows and
 * the service's private notificationList. The tests cover row content, grouping, tapping,
 * swipe-to-dismiss, clear-all and the notification-settings button. Each test connects a fresh
 * service through Harness, so no system notification manager is involved.
 */
package com.talvelor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talvelor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * The three fields are set afresh by connect before each test; list is the notification
     * RecyclerView inside the panel.
     */
    private MAccessibilityService service;
    private NotificationService listener;
    private RecyclerView list;

    @Before
    public void connect() {
        service = Harness.connect();
        listener = Robolectric.setupService(NotificationService.class);
        list = service.statusBarView.findViewById(R.id.rv_notification_list);
    }

    /**
     * The content intent's action is "open." plus the title, which lets the tap test tell which
     * row was opened. The notification is ongoing exactly when clearable is false, and its post
     * time is 1000 plus id milliseconds.
     */
    private StatusBarNotification sbn(String pkg, int id, String tag, String group, Notification.Style style,
                                      String title, boolean clearable) {
        Notification.Builder builder = new Notification.Builder(service, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(title + " text")
                .setGroup(group).setStyle(style).setOngoing(!clearable)
                .setContentIntent(PendingIntent.getActivity(service, id, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE));
        return new StatusBarNotification(pkg, pkg, id, tag, Process.myUid(), 0, builder.build(),
                Process.myUserHandle(), null, 1000L + id);
    }

    private void post(StatusBarNotification sbn) {
        listener.onNotificationPosted(sbn);
        // Idling the main looper lets work posted by the listener reach the list before any
        // assertion runs.
        Harness.idle(0);
    }

    private List<com.talvelor.entity.Notification> shown() {
        // Reads the service's private list by reflection, so these assertions depend on that field
        // name.
        return ReflectionHelpers.getField(service, "notificationList");
    }

    @Test
    public void postedNotificationShowsInTheListAndRemovedOneLeavesIt() {
        StatusBarNotification mail = sbn(service.getPackageName(), 7, null, null, null, "Hello", true);
        post(mail);
        // false opens the left half, where notifications are shown.
        Harness.open(service, false);
        assertEquals(View.VISIBLE, service.statusBarView.findViewById(R.id.cancel_notification_iv).getVisibility());
        View row = list.getLayoutManager().findViewByPosition(0);
        // The notification is posted under this app's own package, so the row's app name is that
        // app's label.
        assertEquals("Control Center", ((TextView) row.findViewById(R.id.noti_app_name)).getText().toString());
        assertEquals("Hello", ((TextView) row.findViewById(R.id.noti_title)).getText().toString());
        assertEquals("Hello text", ((TextView) row.findViewById(R.id.noti_text)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.noti_icon)).getDrawable());

        listener.onNotificationRemoved(mail);
        Harness.idle(0);
        // After the removal, the clear-all icon becomes INVISIBLE rather than GONE.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, service.statusBarView.findViewById(R.id.cancel_notification_iv).getVisibility());
    }

    @Test
    public void membersOfAGroupAreKeptUnlessTheyReplaceTheEntry() {
        post(sbn("com.chat", 1, null, "g", null, "first", true));
        post(sbn("com.chat", 2, null, "g", null, "second", true));
        // Two posts in group "g" from one package make a single entry: the first one stays shown,
        // and its keyMap holds one key.
        assertEquals(1, shown().size());
        assertEquals("first", shown().get(0).tv_title.toString());
        assertEquals(1, shown().get(0).keyMap.size());

        // A member with InboxStyle takes over the entry, with its template recorded as the style's
        // simple class name. A member with a tag then takes it over again.
        post(sbn("com.chat", 3, null, "g", new Notification.InboxStyle(), "inbox", true));
        assertEquals("inbox", shown().get(0).tv_title.toString());
        assertEquals("InboxStyle", shown().get(0).template);
        post(sbn("com.chat", 4, "summary_tag", "g", null, "summary", true));
        assertEquals("summary", shown().get(0).tv_title.toString());

        // Two more packages each post two members of their own group. Each ends up as one entry
        // with an empty keyMap, which gives three entries in total.
        post(sbn("com.whatsapp", 5, null, "w", null, "w1", true));
        post(sbn("com.whatsapp", 6, null, "w", null, "w2", true));
        post(sbn("com.google.android.gm", 1, null, "m", null, "m1", true));
        post(sbn("com.google.android.gm", 0, null, "m", null, "m0", true));
        assertEquals(3, shown().size());
        assertTrue(shown().get(1).keyMap.isEmpty() && shown().get(2).keyMap.isEmpty());
    }

    @Test
    public void tappingARowOpensItAndHidesThePanel() {
        post(sbn("com.chat", 1, null, null, null, "tap", true));
        Harness.open(service, false);
        // Clicking the row sends its content intent; the test then idles 400 ms before checking.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Harness.idle(400);
        // The action "open.tap" shows that the tapped row's own intent was the one sent.
        assertEquals("open.tap", shadowOf(service.getApplication()).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, service.controlPanelView.getVisibility());
    }

    @Test
    public void swipedRowIsDismissed() {
        post(sbn("com.chat", 1, null, null, null, "a", true));
        post(sbn("com.chat", 2, null, null, null, "b", true));
        Harness.open(service, false);
        // ItemTouchHelper attaches itself as an item decoration. The test expects it at index 1,
        // pulls its callback from the private mCallback field and calls onSwiped directly instead
        // of simulating a gesture.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(1), "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Swiping the first row removes "a", which leaves only "b".
        assertEquals(1, shown().size());
        assertEquals("b", shown().get(0).tv_title.toString());
    }

    @Test
    public void clearAllKeepsOngoingOnesAndHidesItsIconWhenNoneRemain() {
        post(sbn("com.chat", 1, null, null, null, "a", true));
        post(sbn("com.chat", 2, null, null, null, "ongoing", false));
        Harness.open(service, false);
        View clearAll = service.statusBarView.findViewById(R.id.cancel_notification_iv);
        // Clear-all removes the clearable "a" and keeps the ongoing one. Because an entry remains,
        // the icon is still visible after 2100 ms.
        clearAll.performClick();
        assertEquals(1, shown().size());
        Harness.idle(2100);
        assertEquals(View.VISIBLE, clearAll.getVisibility());

        // Once the ongoing one is removed and a clearable "c" is posted, the next clear-all
        // empties the list and the icon hides.
        listener.onNotificationRemoved(sbn("com.chat", 2, null, null, null, "ongoing", false));
        post(sbn("com.chat", 3, null, null, null, "c", true));
        clearAll.performClick();
        Harness.idle(2100);
        assertEquals(View.INVISIBLE, clearAll.getVisibility());
    }

    @Test
    public void notificationSettingOpensNotificationAccess() {
        Harness.open(service, false);
        // The settings icon opens the notification-listener access screen, which is checked by its
        // action string.
        service.statusBarView.findViewById(R.id.notification_setting_iv).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(service.getApplication()).getNextStartedActivity().getAction());
    }
}
